/*
 * Process-wide LRU cache of image lists keyed by string, each list item a map whose "Pic" entry is
 * a Bitmap and whose "PicId" entry is a String. Its budget is one eighth of the maximum heap,
 * counted by sizeOf as bitmap bytes plus ID characters.
 */
package com.lanmenix.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageListCache extends LruCache<String, ArrayList<HashMap<String, Object>>> {

    private ImageListCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public static ImageListCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, ArrayList<HashMap<String, Object>> oldValue, ArrayList<HashMap<String, Object>> newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, ArrayList<HashMap<String, Object>> value) {
        // Example: two 100x100 ARGB_8888 bitmaps of 40000 bytes each with 8-character IDs count as
        // 80016. The size is taken when an entry is put, so later changes to a cached list are not
        // recounted.
        int size = 0;
        for (HashMap<String, Object> picValue : value) {
            Bitmap bitmap = (Bitmap) picValue.get("Pic");
            String picId = (String) picValue.get("PicId");
            if (bitmap != null) {
                size += bitmap.getByteCount();
            }
            if (picId != null) {
                size += picId.length();
            }
        }
        return size;
    }

    private static class InstanceHolder {
        static final ImageListCache INSTANCE = new ImageListCache();
    }

}
