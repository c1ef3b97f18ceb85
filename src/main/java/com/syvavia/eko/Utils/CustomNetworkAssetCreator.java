/*
 * Produces tinted and state-dependent drawables for navigation tabs, selection overlays and dots.
 * TintWithColorFilter is the core step: it redraws a bitmap resource through a color filter. The
 * tab and check-mark builders feed it filters from ColorFilters, then stack the results with
 * LayerDrawable or switch between them with StateListDrawable. Each call builds new drawables, and
 * nothing here is cached.
 */
package com.syvavia.eko.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.syvavia.eko.R;

public class CustomNetworkAssetCreator {

    /**
     * Returns a fresh BitmapDrawable on each call with the source's width and height; the tint is
     * baked into the pixels, so the result needs no filter of its own.
     */
    public static Drawable TintWithColorFilter(Context context, int id, ColorFilter colorFilter)
    {
        //1. initialize the source image
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), id);

        //2. create an empty bitmap of the same size to paint on
        Bitmap alteredBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        //3. create a canvas where we can paint
        Canvas canvas = new Canvas(alteredBitmap);

        //4. create a clean paint with the given color filter
        Paint paint = new Paint();
        paint.setColorFilter(colorFilter);

        //5. paint the source image on the canvas through the filter
        canvas.drawBitmap(source, 0, 0, paint);

        //6. wrap the tinted bitmap in a drawable
        return new BitmapDrawable(context.getResources(), alteredBitmap);
    }

    public static StateListDrawable GenerateSelectedStateList(Context context) {
        Drawable alphaPrimaryColor = context.getResources().getDrawable(R.drawable.bg_primary_color);
        Drawable whiteRect = context.getResources().getDrawable(R.drawable.bg_white_rect);
        // Layers draw in array order, so the primary-color drawable lies on top of the white
        // rectangle.
        LayerDrawable selected = new LayerDrawable(new Drawable [] {whiteRect, alphaPrimaryColor});

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_pressed}, selected);
        drawable.addState(new int[] {android.R.attr.state_focused}, selected);
        // Alpha 35 of 255 makes the overlay about 14% opaque. No empty-state entry is added, so in
        // states other than pressed or focused the list draws nothing.
        drawable.setAlpha(35);

        return drawable;
    }

    public static StateListDrawable GenerateNavTabDrawable(Context context, int id, int idForSelectedState) {
        Drawable tintPrimary = TintWithColorFilter(context, id, ColorFilters.PrimaryColor(context));
        Drawable white = context.getResources().getDrawable(idForSelectedState);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {android.R.attr.state_selected}, tintPrimary);
        // The empty state set matches any state, and StateListDrawable uses the first matching
        // entry, so this fallback must be added after the selected entry or it would hide it.
        drawable.addState(new int [] {}, white);
        // Both fades last 200 milliseconds, so the icon fades between its two looks when selection
        // toggles.
        drawable.setExitFadeDuration(200);
        drawable.setEnterFadeDuration(200);
        return drawable;
    }

    public static StateListDrawable GenerateHomeNavTabDrawable(Context context, int id, int idForSelectedState) {
        Drawable tintPrimary = TintWithColorFilter(context, id, ColorFilters.PrimaryColor(context));
        Drawable drawablePrimaryStripe = context.getResources().getDrawable(R.drawable.ic_nav_home_stripe);
        Drawable drawableWhite = context.getResources().getDrawable(idForSelectedState);
        LayerDrawable primaryWithLine = new LayerDrawable(new Drawable[] {drawablePrimaryStripe, tintPrimary});
        // The same stripe instance is the bottom layer of both states, so only the icon above it
        // changes between selected and unselected.
        LayerDrawable whiteWithLine = new LayerDrawable(new Drawable[] {drawablePrimaryStripe, drawableWhite});

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, primaryWithLine);
        drawable.addState(new int[]{}, whiteWithLine);
        drawable.setExitFadeDuration(200);
        drawable.setEnterFadeDuration(200);
        return drawable;
    }

    public static LayerDrawable GenerateSelectedCircle(Context context) {
        Drawable checkWithColor = TintWithColorFilter(context, R.drawable.ic_gallery_check, ColorFilters.AccentColor(context));
        Drawable whiteCircle = context.getResources().getDrawable(R.drawable.ic_selected_circle);
        // The accent-tinted check is drawn above the circle and inset on every side by the value
        // Utilities.dp(1, context) returns.
        return new LayerDrawable(new Drawable[] { whiteCircle, new InsetDrawable(checkWithColor, Utilities.dp(1, context))});
    }

    public static Drawable GenerateDarkerDot(Context context) {
        Drawable dot = context.getResources().getDrawable(R.drawable.ic_dot_primary_color);
        // The filter is set on the drawable itself rather than baked into a bitmap, unlike
        // TintWithColorFilter.
        dot.setColorFilter(ColorFilters.PrimaryColorDarker(context));
        return dot;
    }

    public static Drawable GenerateWhiteAlphaDot(Context context) {
        Drawable dot = context.getResources().getDrawable(R.drawable.ic_dot_white);
        // 255 * 0.3 is 76.5, and the cast truncates it to 76, which is about 30% opacity.
        dot.setAlpha((int)(255 * 0.3));
        return dot;
    }


}
