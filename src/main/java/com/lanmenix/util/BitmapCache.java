/*
 * A single shared LRU cache whose entries are lists of maps, each holding a Bitmap under "Pic" and
 * a String under "PicId". Entry size is counted in bytes, so the capacity is a byte budget.
 */
package com.lanmenix.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapCache extends LruCache<String, ArrayList<HashMap<String, Object>>> {

    private BitmapCache(){
        // The capacity is one-eighth of the heap limit in bytes. For example, a maxMemory of 256
        // MB gives a 32 MB budget.
        super((int)(Runtime.getRuntime().maxMemory() / 8));
    }

    private static class SubjectHolder{
        static final BitmapCache SUBJECT = new BitmapCache();
    }

    public static BitmapCache getInstance(){
        return SubjectHolder.SUBJECT;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, ArrayList<HashMap<String, Object>> oldValue, ArrayList<HashMap<String, Object>> newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, ArrayList<HashMap<String, Object>> value) {
        int size = 0;
        for(HashMap<String, Object> hashMap : value){
            Bitmap bitmap = (Bitmap)hashMap.get("Pic");
            String picId = (String)hashMap.get("PicId");
            // Every map must hold a non-null Bitmap and a String under these keys, or this throws.
            // An empty list has size 0.
            size += bitmap.getByteCount() + picId.length();
        }
        return size;
    }
}
