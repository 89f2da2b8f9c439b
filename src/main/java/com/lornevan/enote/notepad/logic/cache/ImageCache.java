/*
 * Keeps thumbnails in an LRU memory cache bounded by the kilobyte total passed to the constructor,
 * evicting the least recently used once it is exceeded.
 */
package com.lornevan.enote.notepad.logic.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of page thumbnails, keyed by the thumbnail file path and sized in kilobytes.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> mMemoryCache;

    public ImageCache(int maxSizeKb) {
        mMemoryCache = new LruCache<String, Bitmap>(maxSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Weighs each bitmap in whole kilobytes, at least 1, so a 300-byte bitmap still
                // counts as 1 KB.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = mMemoryCache.get(key);
        // A recycled bitmap can no longer be drawn, so it is removed and the lookup reports a
        // miss.
        if (bitmap != null && bitmap.isRecycled()) {
            mMemoryCache.remove(key);
            return null;
        }
        return bitmap;
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        mMemoryCache.put(key, bitmap);
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }
}
