/*
 * One process-wide Observable: notifyChanged flags a change, stores a one-shot callback and
 * notifies, then the callback runs once and all observers are removed, so each observer must
 * register again to hear the next change.
 */
package com.lanmenix.util;

import com.lanmenix.interfaces.OnChangeFinishedListener;

import java.util.Observable;

/**
 * 单例被观察者，通知所有观察者后清空观察者列表
 */
public class ActivityObservable extends Observable{

    private OnChangeFinishedListener mListener;

    private ActivityObservable(){}

    private static class SubjectHolder{
        static final ActivityObservable SUBJECT = new ActivityObservable();
    }
    public static ActivityObservable getInstance(){
        return SubjectHolder.SUBJECT;
    }

    /**
     * 标记为已改变并通知所有观察者
     * @param listener 通知完所有观察者后要执行的内容
     */
    public void notifyChanged(OnChangeFinishedListener listener){
        // Without this flag the inherited notifyObservers returns without calling any update.
        setChanged();
        mListener = listener;
        notifyObservers();
    }

    /**
     * 触发所有Observer的update方法，之后执行一次listener并移除所有观察者
     */
    @Override
    public void notifyObservers(){
        super.notifyObservers();
        if(mListener != null){
            mListener.onChangeFinished();
            mListener = null;
        }
        deleteObservers();
    }
}
