// Stand-in for the app's modified Universal Image Loader: makes the memory cache for a configuration.
package com.nostra13.universalimageloader.core;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

public class DefaultConfigurationFactory {

    /**
     * A size of 0 or less gives an eighth of the heap the VM may use.
     */
    public static MemoryCache createMemoryCache(int memoryCacheSize) {
        if (memoryCacheSize <= 0) {
            memoryCacheSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        }
        return new MemoryCache(memoryCacheSize);
    }
}
