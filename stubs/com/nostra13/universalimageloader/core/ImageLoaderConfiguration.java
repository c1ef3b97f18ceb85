// Stand-in for the app's modified Universal Image Loader: the loader's settings, as DisplayOptions builds them.
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public final class ImageLoaderConfiguration {
    final Context context;
    final MemoryCache memoryCache;
    final DisplayImageOptions defaultOptions;
    final int maxImageWidth;
    final int maxImageHeight;

    private ImageLoaderConfiguration(Builder b) {
        context = b.context;
        memoryCache = b.memoryCache != null ? b.memoryCache : DefaultConfigurationFactory.createMemoryCache(0);
        defaultOptions = b.defaultOptions != null ? b.defaultOptions : new DisplayImageOptions.Builder().build();
        maxImageWidth = b.maxImageWidth;
        maxImageHeight = b.maxImageHeight;
    }

    public static class Builder {
        private final Context context;
        private MemoryCache memoryCache;
        private DisplayImageOptions defaultOptions;
        private int maxImageWidth;
        private int maxImageHeight;

        public Builder(Context context) {
            this.context = context == null ? null : context.getApplicationContext();
        }

        public Builder memoryCache(MemoryCache memoryCache) {
            this.memoryCache = memoryCache;
            return this;
        }

        // Nothing to act on: this loader keeps no disk cache.
        public Builder diskCacheSize(int maxBytes) {
            return this;
        }

        // Nothing to act on: this loader keeps no disk cache.
        public Builder diskCacheExtraOptions(int maxWidth, int maxHeight, BitmapProcessor processor) {
            return this;
        }

        /** Used when a call passes no options; null keeps options with every flag off. */
        public Builder defaultDisplayImageOptions(DisplayImageOptions options) {
            defaultOptions = options;
            return this;
        }

        /** The largest size an image is decoded to. */
        public Builder memoryCacheExtraOptions(int maxWidth, int maxHeight) {
            maxImageWidth = maxWidth;
            maxImageHeight = maxHeight;
            return this;
        }

        public ImageLoaderConfiguration build() {
            return new ImageLoaderConfiguration(this);
        }
    }
}
