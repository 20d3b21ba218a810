/*
 * Keeps decoded bitmaps keyed by string in an LRU cache capped at one eighth of the VM's maximum
 * memory, measured in kilobytes.
 */
package com.fendavan.sdk.http;

import android.graphics.Bitmap;
import android.util.LruCache;

public class InMemoryImageCache {

    private LruCache<String, Bitmap> mMemoryCache;
    private int maxSize;
    private int cacheSize;

    private static final String TAG = InMemoryImageCache.class.getSimpleName();

    public InMemoryImageCache() {
        maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // For example, a 262144 KB heap limit gives a 32768 KB cache, and the least recently used
        // bitmaps are evicted beyond that.
        cacheSize = maxSize / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void addInCache(String key, Bitmap bitmap) {
        // An existing entry is kept and never replaced.
        if (getFromCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getFromCache(String key) {
        return mMemoryCache.get(key);
    }
}
