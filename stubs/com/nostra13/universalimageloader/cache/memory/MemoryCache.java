// Stand-in for the app's modified Universal Image Loader: the memory cache of decoded bitmaps, by key.
package com.nostra13.universalimageloader.cache.memory;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps the most recently used bitmaps up to a total size in bytes; get and put are LruCache's.
 */
public class MemoryCache extends LruCache<String, Bitmap> {

    public MemoryCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
