// Stand-in for the app's modified Universal Image Loader: shows a bitmap with a fade-in, chosen by its source.
package com.nostra13.universalimageloader.core.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;

public class FadeInBitmapDisplayer implements BitmapDisplayer {
    private final Context context;
    private final int durationMillis;
    private final boolean animateFromNetwork;
    private final boolean animateFromDisk;
    private final boolean animateFromMemory;

    public FadeInBitmapDisplayer(Context context, int durationMillis, boolean animateFromNetwork,
                                 boolean animateFromDisk, boolean animateFromMemory) {
        this.context = context;
        this.durationMillis = durationMillis;
        this.animateFromNetwork = animateFromNetwork;
        this.animateFromDisk = animateFromDisk;
        this.animateFromMemory = animateFromMemory;
    }

    @Override
    public void display(Bitmap bitmap, ImageView view, LoadedFrom loadedFrom) {
        view.setImageBitmap(bitmap);
        boolean animate = loadedFrom == LoadedFrom.NETWORK ? animateFromNetwork
                : loadedFrom == LoadedFrom.DISK ? animateFromDisk : animateFromMemory;
        // A RoundedImageView told not to animate shows the bitmap at once.
        if (animate && !(view instanceof RoundedImageView && !((RoundedImageView) view).shouldAnimate())) {
            // The stub fades with the platform's fade_in animation at the given duration, where
            // Universal Image Loader builds its own AlphaAnimation with a decelerate interpolator.
            Animation fade = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            fade.setDuration(durationMillis);
            view.startAnimation(fade);
        }
    }
}
