// Stand-in for the app's modified Universal Image Loader: the options of one display or load.
package com.nostra13.universalimageloader.core;

import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public final class DisplayImageOptions {
    final int imageOnLoadingRes;
    final Drawable imageOnLoading;
    final Drawable imageForEmptyUri;
    final boolean cacheInMemory;
    final boolean resetViewBeforeLoading;
    final BitmapDisplayer displayer;
    final ImageScaleType imageScaleType;
    final boolean useRequestUrlAsMemoryKey;
    final boolean forceDownload;

    private DisplayImageOptions(Builder b) {
        imageOnLoadingRes = b.imageOnLoadingRes;
        imageOnLoading = b.imageOnLoading;
        imageForEmptyUri = b.imageForEmptyUri;
        cacheInMemory = b.cacheInMemory;
        resetViewBeforeLoading = b.resetViewBeforeLoading;
        displayer = b.displayer;
        imageScaleType = b.imageScaleType;
        useRequestUrlAsMemoryKey = b.useRequestUrlAsMemoryKey;
        forceDownload = b.forceDownload;
    }

    public static class Builder {
        private int imageOnLoadingRes;
        private Drawable imageOnLoading;
        private Drawable imageForEmptyUri;
        private boolean cacheInMemory;
        private boolean resetViewBeforeLoading;
        private BitmapDisplayer displayer;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        private boolean useRequestUrlAsMemoryKey;
        private boolean forceDownload;

        public Builder cloneFrom(DisplayImageOptions o) {
            imageOnLoadingRes = o.imageOnLoadingRes;
            imageOnLoading = o.imageOnLoading;
            imageForEmptyUri = o.imageForEmptyUri;
            cacheInMemory = o.cacheInMemory;
            resetViewBeforeLoading = o.resetViewBeforeLoading;
            displayer = o.displayer;
            imageScaleType = o.imageScaleType;
            useRequestUrlAsMemoryKey = o.useRequestUrlAsMemoryKey;
            forceDownload = o.forceDownload;
            return this;
        }

        /** Shown in the view while its image loads. */
        public Builder showImageOnLoading(int drawableRes) {
            imageOnLoadingRes = drawableRes;
            imageOnLoading = null;
            return this;
        }

        public Builder showImageOnLoading(Drawable drawable) {
            imageOnLoading = drawable;
            imageOnLoadingRes = 0;
            return this;
        }

        /** Shown for a null or empty URI. */
        public Builder showImageForEmptyUri(Drawable drawable) {
            imageForEmptyUri = drawable;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        // Nothing to act on: this loader keeps no disk cache.
        public Builder cacheOnDisk(boolean cacheOnDisk) {
            return this;
        }

        /** Clears the view before loading when no loading image is set. */
        public Builder resetViewBeforeLoading(boolean reset) {
            resetViewBeforeLoading = reset;
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        /** Keys the memory cache by the URI alone instead of the URI and the target size. */
        public Builder useRequestUrlAsMemoryKey(boolean useRequestUrl) {
            useRequestUrlAsMemoryKey = useRequestUrl;
            return this;
        }

        // Nothing to act on: the server here has one version of each file, not scaled ones.
        public Builder remoteScaleType(int remoteScaleType) {
            return this;
        }

        // Nothing to act on: a URL here names one full image, with no smaller variant to prefer it over.
        public Builder preferFullImageUrl(boolean preferFullImageUrl) {
            return this;
        }

        // Nothing to act on: the full image's key is the request URL, as no variants exist here.
        public Builder storeWithFullImageKey(boolean storeWithFullImageKey) {
            return this;
        }

        /** Fetches again from the source, not from the memory cache; the result is still cached. */
        public Builder forceDownload(boolean forceDownload) {
            this.forceDownload = forceDownload;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
