/*
 * Process-wide Observable that turns setCallback into a one-shot broadcast: registered observers
 * are notified, the given CancelListener fires once, and then the listener and every observer are
 * dropped.
 */
package com.lanmenix.util;

import app.pay.CancelListener;

import java.util.Observable;

public class CallbackObservable extends Observable {

    private CancelListener callback;

    private CallbackObservable() {
    }

    public static CallbackObservable getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setCallback(CancelListener callback) {
        setChanged();
        this.callback = callback;
        notifyObservers();
    }

    @Override
    public void notifyObservers() {
        // Observers are notified only after setChanged, but the callback and observer removal run
        // on every call, so observers must register again before each broadcast.
        super.notifyObservers();
        if (callback != null) {
            callback.onCancel();
            callback = null;
        }
        deleteObservers();
    }

    /**
     * The holder defers creating the single instance until the first getInstance call.
     */
    private static class InstanceHolder {
        static final CallbackObservable INSTANCE = new CallbackObservable();
    }
}
