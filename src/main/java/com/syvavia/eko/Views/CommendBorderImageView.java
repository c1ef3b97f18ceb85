/*
 * Rounded avatar image that can draw an outline in the GoldCommend color and a thumbs-up badge
 * over its top-right corner. init prepares the paint, corner radius and badge drawable once.
 * onSizeChanged recomputes the outline and badge rectangles from the view size, and onDraw paints
 * them over the image only while drawBorder is true.
 */
package com.syvavia.eko.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.syvavia.eko.R;
import com.syvavia.eko.Utils.Utilities;
import com.makeramen.RoundedImageView;

public class CommendBorderImageView extends RoundedImageView {

    /**
     * Passed through Utilities.dp before it is set as the stroke width.
     */
    private static final int STROKE_WIDTH_DP = 2;

    private boolean drawBorder = false;
    private RectF rectBounds;
    private Rect crownBounds;
    /**
     * Corner radius in pixels for the outline, read from the avatar_corner_rad dimension.
     */
    private int roundedRadius;
    private Paint borderPaint;
    private Drawable thumbsup;

    public CommendBorderImageView(Context context) {
        super(context);
        init();
    }

    public CommendBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommendBorderImageView(Context context,
            AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        rectBounds = new RectF();
        crownBounds = new Rect();
        roundedRadius = getContext().getResources().getDimensionPixelOffset(R.dimen.avatar_corner_rad);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Utilities.dp(STROKE_WIDTH_DP, getContext()));
        borderPaint.setColor(getContext().getResources().getColor(R.color.GoldCommend));
        thumbsup = getResources().getDrawable(R.drawable.avatar_thumbs_up_circle);
    }

    /**
     * Whether to show the border.
     *
     * @param drawBorder Show the border if this is true.
     */
    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The outline spans the whole view; a stroke is centred on its path, so half of its width
        // lies outside the view's edges.
        rectBounds.set(0, 0, w, h);
        int halfCrownSize = Utilities.dp(8, getContext());
        // The badge square is centred on the top-right corner and reaches past the view bounds:
        // with w = 100 and a half size of 16 it is (84, -16, 116, 16).
        crownBounds.set(w - halfCrownSize, -halfCrownSize, w + halfCrownSize, halfCrownSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the outline and badge appear on top of it.
        super.onDraw(canvas);
        if (drawBorder) {
            canvas.drawRoundRect(rectBounds, roundedRadius, roundedRadius, borderPaint);
            thumbsup.setBounds(crownBounds);
            thumbsup.draw(canvas);
        }
    }
}
