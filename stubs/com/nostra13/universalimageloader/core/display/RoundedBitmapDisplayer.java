// Stand-in for the app's modified Universal Image Loader: shows a bitmap with rounded corners.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.drawable.InsetDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

public class RoundedBitmapDisplayer implements BitmapDisplayer {
    private final int cornerRadiusPixels;
    private final int marginPixels;

    public RoundedBitmapDisplayer(int cornerRadiusPixels, int marginPixels) {
        this.cornerRadiusPixels = cornerRadiusPixels;
        this.marginPixels = marginPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageView view, LoadedFrom loadedFrom) {
        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
        rounded.setCornerRadius(cornerRadiusPixels);
        // The stub rounds with support-v4's RoundedBitmapDrawable and adds the margin as an inset
        // around it, where Universal Image Loader draws its own rounded drawable with the margin
        // inside.
        view.setImageDrawable(marginPixels > 0 ? new InsetDrawable(rounded, marginPixels) : rounded);
    }
}
