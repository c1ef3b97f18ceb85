// Stand-in for the app's modified RoundedImageView (old package name): the served one plus setShouldAnimate.
package com.makeramen;

import android.content.Context;
import android.util.AttributeSet;

public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {
    private boolean shouldAnimate = true;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * False: images the image loader gives this view appear at once, without its fade-in, and a fade
     * already running stops.
     */
    public void setShouldAnimate(boolean shouldAnimate) {
        this.shouldAnimate = shouldAnimate;
        if (!shouldAnimate) {
            clearAnimation();
        }
    }

    public boolean shouldAnimate() {
        return shouldAnimate;
    }
}
