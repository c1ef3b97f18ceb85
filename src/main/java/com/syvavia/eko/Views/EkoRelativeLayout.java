/*
 * RelativeLayout that reads and sets its position as a fraction of its own size and reports size
 * changes to an optional resize listener.
 */
package com.syvavia.eko.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class EkoRelativeLayout extends RelativeLayout {

    /**
     * A concrete class with an empty onResize, so callers override only that method; it receives
     * the new width and height, then the old ones.
     */
    public static class EkoRelativeLayoutOnResizeListener {
        public void onResize(int x, int y, int oldX, int oldY) {}
    }

    public EkoRelativeLayoutOnResizeListener resizeListener;

    public EkoRelativeLayout(Context context) {
        super(context);
    }

    public EkoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EkoRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public float getXFraction() {
        // Position divided by width: x = 150 with width 300 gives 0.5, and a zero width returns 0
        // instead of dividing by zero.
        return getWidth() == 0 ? 0 : getX() / (float) getWidth();
    }

    public void setXFraction(float xFraction) {
        final int width = getWidth();
        // Inverse of getXFraction: 0.5 with width 300 sets x to 150; before the view has a width,
        // x is set to -9999 instead.
        setX(width > 0 ? (xFraction * getWidth()) : -9999);
    }

    public float getYFraction() {
        return getHeight() == 0 ? 0 : getY() / (float) getHeight();
    }

    public void setYFraction(float yFraction) {
        final int height = getHeight();
        // Same rule as setXFraction on the vertical axis, using the height.
        setY(height > 0 ? (yFraction * getHeight()) : -9999);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (resizeListener != null) {
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }

    public void setOnResizeListener(EkoRelativeLayoutOnResizeListener listener) {
        resizeListener = listener;
    }
}
