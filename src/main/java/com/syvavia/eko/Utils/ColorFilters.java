/*
 * Builds PorterDuff SRC_ATOP color filters from the app's color resources and caches each one in a
 * static field on first request, so later calls return the same instance whatever Context they
 * pass. SRC_ATOP keeps the source's alpha and paints the color over its opaque pixels, which turns
 * an icon into a solid-color silhouette.
 */
package com.syvavia.eko.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.syvavia.eko.R;

public class ColorFilters
{
    /**
     * Each field stays null until its getter first runs, and from then on holds that filter for
     * the life of the process.
     */
    private static PorterDuffColorFilter white;
    private static PorterDuffColorFilter black;
    private static PorterDuffColorFilter primaryColor;
    private static PorterDuffColorFilter primaryColorDarker;
    private static PorterDuffColorFilter accentColor;

    public static ColorFilter White(Context context)
    {
        if(white == null){
            white = new PorterDuffColorFilter(context.getResources().getColor(R.color.White), PorterDuff.Mode.SRC_ATOP);
        }
        return white;
    }

    public static ColorFilter Black(Context context)
    {
        if(black == null){
            black = new PorterDuffColorFilter(context.getResources().getColor(R.color.Black), PorterDuff.Mode.SRC_ATOP);
        }
        return black;
    }

    public static ColorFilter PrimaryColor(Context context)
    {
        if(primaryColor == null){
            primaryColor = new PorterDuffColorFilter(context.getResources().getColor(R.color.AppPrimaryColor), PorterDuff.Mode.SRC_ATOP);
        }
        return primaryColor;
    }

    public static ColorFilter PrimaryColorDarker(Context context)
    {

        if(primaryColorDarker == null){
            float hsv[] = new float[3];
            Color.colorToHSV(context.getResources().getColor(R.color.AppPrimaryColor), hsv);
            // Only the HSV value is scaled, so hue and saturation are kept: a value of 0.8 becomes
            // 0.6.
            hsv[2] *= 0.75f; // value component
            primaryColorDarker = new PorterDuffColorFilter(Color.HSVToColor(hsv), PorterDuff.Mode.SRC_ATOP);
        }
        return primaryColorDarker;
    }

    public static ColorFilter AccentColor(Context context)
    {
        if(accentColor == null){
            accentColor = new PorterDuffColorFilter(context.getResources().getColor(R.color.AccentColor), PorterDuff.Mode.SRC_ATOP);
        }
        return accentColor;
    }

}
