/*
 * Wraps an LruCache keyed by url whose budget and entry weights are both in kilobytes. Null urls
 * or bitmaps are ignored on put, and a null url gives null on get.
 */
package com.ralrano.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Decoded bitmaps by url, within an eighth of the heap; the least recently used go first. */
public class MemoryCache {

    private final LruCache<String, Bitmap> cache;

    public MemoryCache() {
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 1024x1024 ARGB_8888 bitmap weighs 4096 * 1024 / 1024 = 4096 KB; one under 1 KB
                // weighs 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public Bitmap get(String url) {
        return url == null ? null : cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }

    public void clearAll() {
        cache.evictAll();
    }
}
