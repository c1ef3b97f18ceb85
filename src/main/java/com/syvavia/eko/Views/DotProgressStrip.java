/*
 * Row of four small dots that marks the current page of a ViewPager: the selected dot gets the
 * lighter drawable and the others the darker one. setViewPager installs an internal PageListener
 * on the pager. That listener redraws the dots when a page is selected and when scrolling settles,
 * and it forwards every callback to the optional delegate set through setOnPageChangeListener.
 */
package com.syvavia.eko.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvavia.eko.Utils.CustomNetworkAssetCreator;
import com.syvavia.eko.Utils.Utilities;

public class DotProgressStrip extends LinearLayout {

    /**
     * The dot count is fixed and not taken from the pager's adapter; a selected position of 4 or
     * more lights no dot, because no index matches it.
     */
    private static final int NUMBER_DOTS = 4;

    private Drawable darkerDot;
    private Drawable lighterDot;
    private ImageView[] dots;

    private ViewPager pager;

    /**
     * A single listener instance owned by the strip; it reads pager and delegatePageListener at
     * callback time, so the delegate can be set before or after setViewPager.
     */
    private final PageListener pageListener = new PageListener();
    public ViewPager.OnPageChangeListener delegatePageListener;

    public DotProgressStrip(Context context) {
        super(context);
        addDots(context);
    }

    public DotProgressStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDots(context);
    }

    public DotProgressStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addDots(context);
    }

    private void addDots(Context context) {

        darkerDot = CustomNetworkAssetCreator.GenerateDarkerDot(context);
        lighterDot = CustomNetworkAssetCreator.GenerateWhiteAlphaDot(context);


        dots = new ImageView[NUMBER_DOTS];

        ImageView dot;
        for(int i = 0; i < dots.length; ++i){

            dot = new ImageView(context);

            // Each dot gets a fixed size and horizontal margins, both passed through Utilities.dp.
            LayoutParams params = new LayoutParams(Utilities.dp(4, context), Utilities.dp(4, context));
            params.setMargins(Utilities.dp(5, context), 0, Utilities.dp(5, context), 0);

            dot.setLayoutParams(params);
            dot.setImageDrawable(darkerDot);

            addView(dot);
            dots[i] = dot;
        }

        // The first dot is lit before any pager is attached.
        drawSelectedPosition(0);

    }

    private void drawSelectedPosition(int position) {
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = dots[i];
            dot.setImageDrawable(i == position ? lighterDot : darkerDot);
        }

        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;

        // The pager must already have an adapter, or this throws.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // This replaces any listener set earlier on the pager, so other code that needs page
        // events gets them through setOnPageChangeListener on this strip.
        pager.setOnPageChangeListener(pageListener);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Resyncs with the pager's current item once scrolling stops, which also covers a
            // swipe that settles back onto the same page, where onPageSelected does not fire.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                drawSelectedPosition(pager.getCurrentItem());
            }

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
            // The delegate is called before the dots are redrawn.
            drawSelectedPosition(position);
        }

    }

}
