/*
 * onSizeChanged lets the layout handle the change first and then passes the new and old width and
 * height to the single listener, if one is set. Setting another listener replaces the earlier one.
 */
package com.syvavia.eko.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes, e.g. when the soft keyboard opens.
 */
public class ResizeListenerLinearLayout extends LinearLayout {

    public interface OnResizeListener {
        void onResize(int x, int y, int xOld, int yOld);
    }

    private OnResizeListener resizeListener;

    public ResizeListenerLinearLayout(Context context) {
        super(context);
    }

    public ResizeListenerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        resizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            // On the first layout the old width and height are 0.
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }
}
