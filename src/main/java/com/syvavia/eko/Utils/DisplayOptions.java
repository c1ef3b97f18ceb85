/*
 * Holds the Universal Image Loader display presets and the loader configuration. defaultOptions
 * builds the base preset with memory and disk caching, view reset and a 200 ms fade displayer.
 * Every other preset clones it and overrides only placeholders, memory keys, URL preference or
 * scale type. Each preset is built on first request and kept in a static field, so all callers
 * share one instance. imageLoaderConfiguration builds a new configuration on each call, with a
 * disk cap and 600x600 size limits.
 */
package com.syvavia.eko.Utils;

import android.content.Context;

import com.syvavia.App.Eko;
import com.syvavia.eko.R;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public final class DisplayOptions
{
    /**
     * 200 * 1024 * 1024 is 209,715,200 bytes, and it is passed as the loader configuration's disk
     * cache size.
     */
    private static final int MAX_DISK_CACHE_SIZE = 200 * 1024 * 1024; //in bytes

    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions userChatRowOptions;
    private static DisplayImageOptions groupRowOptions;
    private static DisplayImageOptions pictureRoundedOptions;
    private static DisplayImageOptions imagePreviewOptions;
    private static DisplayImageOptions imageGalleryThumbnailOptions;
    private static DisplayImageOptions coverPhotoOptions;
    private static DisplayImageOptions notificationOptions;
    private static DisplayImageOptions stickerOptions;

    public static DisplayImageOptions userChatRow()
    {
        if (userChatRowOptions == null)
        {
            // Takes its context from Eko.applicationContext rather than a parameter, so the avatar
            // placeholder comes from the application's resources; the same cached drawable is
            // shown both while loading and for empty URIs.
            userChatRowOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions())
                    .showImageOnLoading(DefaultPlaceholder.getPlaceholderUser(Eko.applicationContext))
                    .showImageForEmptyUri(DefaultPlaceholder.getPlaceholderUser(Eko.applicationContext))
                    .build();
        }
        return userChatRowOptions;
    }

    /**
     * The context is used only on the first call, to build the cover-thumbnail placeholder shown
     * for an empty URI; later calls return the cached preset and ignore it.
     */
    public static DisplayImageOptions groupRowOptions(Context context)
    {
        if (groupRowOptions == null)
        {
            groupRowOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions())
                    .showImageOnLoading(R.drawable.bg_very_light_gray_circle)
                    .showImageForEmptyUri(DefaultPlaceholder.getCoverPhotoThumbnail(context))
                    .build();
        }
        return groupRowOptions;
    }

    public static DisplayImageOptions pictureRoundedOptions()
    {
        if (pictureRoundedOptions == null)
        {
            pictureRoundedOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions())
                    .showImageOnLoading(R.drawable.bg_very_light_gray_rounded)
                    .build();
        }
        return pictureRoundedOptions;
    }

    public static DisplayImageOptions imagePreviewOptions()
    {
        if(imagePreviewOptions == null) {
            // The gallery thumbnail preset below sets exactly the same options, but it is built
            // and cached as a separate instance.
            imagePreviewOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions())
                    .showImageOnLoading(R.drawable.bg_very_light_gray)
                    .useRequestUrlAsMemoryKey(true)
                    .build();
        }
        return imagePreviewOptions;
    }

    public static DisplayImageOptions getImageGalleryThumbnailOptions() {
        if(imageGalleryThumbnailOptions == null) {
            imageGalleryThumbnailOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions())
                    .showImageOnLoading(R.drawable.bg_very_light_gray)
                    .useRequestUrlAsMemoryKey(true)
                    .build();
        }
        return imageGalleryThumbnailOptions;
    }

    public static DisplayImageOptions coverPhotoOptions()
    {
        if(coverPhotoOptions == null) {
            coverPhotoOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions())
                    .showImageOnLoading(R.drawable.bg_very_light_gray)
                    .remoteScaleType(4)
                    .useRequestUrlAsMemoryKey(true)
                    .build();
        }
        return coverPhotoOptions;
    }

    public static DisplayImageOptions stickerOptions()
    {
        if(stickerOptions == null) {
            // Besides preferring the full image URL, this preset differs from the base only in its
            // displayer: the same 200 ms fade, but with the fourth argument false instead of true.
            stickerOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions())
                    .displayer(new FadeInBitmapDisplayer(Eko.applicationContext, 200, true, false, false))
                    .preferFullImageUrl(true)
                    .build();
        }
        return stickerOptions;
    }

    /**
     * Every other preset getter calls this before cloning, so building any preset also builds the
     * base one.
     */
    public static DisplayImageOptions defaultOptions()
    {
        if (defaultOptions == null)
        {
            // IN_SAMPLE_POWER_OF_2 lets the loader shrink large images during decode by a
            // power-of-two sample size, which is cheap but can leave the bitmap larger than the
            // view.
            defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(Eko.applicationContext, 200, true, true, false))
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .build();
        }
        return defaultOptions;
    }

    public static DisplayImageOptions notificationOptions()
    {
        if (notificationOptions == null) {
            // Notification images turn off preferFullImageUrl, which the sticker preset turns on,
            // and use the same remote scale type as the cover preset.
            notificationOptions = new DisplayImageOptions.Builder().cloneFrom(defaultOptions())
                    .storeWithFullImageKey(true)
                    .preferFullImageUrl(false)
                    .remoteScaleType(4)
                    .useRequestUrlAsMemoryKey(true)
                    .build();
        }
        return notificationOptions;
    }

    public static ImageLoaderConfiguration imageLoaderConfiguration(Context context)
    {
        // In the loader, decoded bitmaps kept in memory and files written to the disk cache are
        // limited to 600 by 600 pixels; the null third argument means no extra processing is
        // applied before saving to disk.
        return new ImageLoaderConfiguration
                .Builder(context)
                .memoryCache(DefaultConfigurationFactory.createMemoryCache(0))
                .diskCacheSize(MAX_DISK_CACHE_SIZE)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCacheExtraOptions(600, 600)
                .diskCacheExtraOptions(600, 600, null)
                .build();
    }

}
