/*
 * Lazily builds and caches shared default images: a user avatar placeholder in two sizes, plus a
 * cover photo and its thumbnail, which are tinted with the primary color unless the domain string
 * resource equals "partner.example". The two avatar getters share initPlaceholderUser, which fills
 * both fields at once, so whichever getter is called first also prepares the other. All the caches
 * are static, so the Context of the first call decides which resources are used.
 */
package com.syvavia.eko.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.syvavia.eko.R;

public final class DefaultPlaceholder
{
    private static final String TAG = "Placeholder_ADAPTER";
    private static Drawable placeholderUser;
    private static Drawable placeholderUserCroppedLarge;
    private static Drawable coverPhotoThumbnailCropped;
    private static BitmapDrawable coverPhoto;


    public static Drawable getPlaceholderUser(Context context)
    {
        if (placeholderUser == null)
        {
            initPlaceholderUser(context);
        }
        return placeholderUser;
    }

    public static Drawable getPlaceholderUserCroppedLarge(Context context)
    {
        if (placeholderUserCroppedLarge == null)
        {
            initPlaceholderUser(context);
        }
        return placeholderUserCroppedLarge;
    }

    private static void initPlaceholderUser(Context context)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false the bitmap is decoded at the resource's stored pixel size without
        // density scaling, so the only resize is the explicit one to the avatar dimension.
        options.inScaled = false;
        int size = context.getResources().getDimensionPixelSize(R.dimen.avatar_width_height);
        Bitmap placeholderUser = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_user, options);
        // Scales to a square of avatar_width_height pixels, with filtering on for a smoother
        // downscale.
        Bitmap scaledPlaceholderUser = Bitmap.createScaledBitmap(placeholderUser, size, size, true);
        DefaultPlaceholder.placeholderUser = new BitmapDrawable(context.getResources(), scaledPlaceholderUser);
        // The large rounded version is processed from the full-size decode, so the recycle must
        // come after this line. createScaledBitmap returns its source when the size already
        // matches, and that bitmap is then the cached placeholder's.
        placeholderUserCroppedLarge = new BitmapDrawable(context.getResources(), RoundedCornerProcessor.getInstance(context).process(placeholderUser));
        if (placeholderUser != scaledPlaceholderUser) {
            placeholderUser.recycle();
        }
    }

    public static Drawable getCoverPhotoThumbnail(Context context)
    {
        Drawable result;
        if (coverPhotoThumbnailCropped == null) {
            // The domain string picks the variant: an exact match uses the thumbnail as it is, and
            // any other value gets a primary-color tint baked into a new bitmap.
            boolean isTrueConnect = context.getResources().getString(R.string.domain).equals("partner.example");
            if(isTrueConnect) {
                coverPhotoThumbnailCropped = context.getResources().getDrawable(R.drawable.default_thumbnail);
            } else {
                coverPhotoThumbnailCropped = CustomNetworkAssetCreator.TintWithColorFilter(context, R.drawable.default_thumbnail, ColorFilters.PrimaryColor(context));
            }
            result = coverPhotoThumbnailCropped;
        }
        else
        {
            result = coverPhotoThumbnailCropped;
        }

        return result;
    }

    public static BitmapDrawable getCoverPhoto(Context context){
        if (coverPhoto == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            int size = context.getResources().getDimensionPixelSize(R.dimen.cover_photo_height);
            // A sample size of 1 decodes at full resolution; density scaling stays at its default
            // here, unlike the avatar decode.
            options.inSampleSize = 1;
            Bitmap dsBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_team_cover, options);
            // Width and height both come from cover_photo_height, so the result is square, and
            // filtering is off.
            Bitmap scPhoto = Bitmap.createScaledBitmap(dsBitmap, size, size, false);
            coverPhoto = new BitmapDrawable(context.getResources(), scPhoto);
            boolean isTrueConnect = context.getResources().getString(R.string.domain).equals("partner.example");
            if (!isTrueConnect) {
                // The tint here is a filter on the cached drawable rather than baked pixels, so
                // every holder of that shared instance sees it.
                coverPhoto.setColorFilter(ColorFilters.PrimaryColor(context));
            }
            if (dsBitmap != scPhoto) {
                dsBitmap.recycle();
            }
        }

        return coverPhoto;
    }
}
