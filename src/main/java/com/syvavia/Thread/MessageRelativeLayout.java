package com.syvavia.Thread;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.syvavia.eko.Utils.Utilities;

/**
 * The area of one of my messages. A long press runs the callback (the message's actions), a tap
 * stays the list row's tap, and while pressed the area is shaded in the bubble's shape: rounded,
 * with a square bottom-right corner under the tail of a run's last bubble. A right offset limits
 * the area to that many pixels from the right edge, for a row-wide container around a sticker;
 * touches left of it are left to the list.
 */
public class MessageRelativeLayout extends RelativeLayout {

    private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pressedPath = new Path();
    private final float radius;
    private boolean isBottomStack;
    private int rightOffset;

    public MessageRelativeLayout(Context context) {
        this(context, null);
    }

    public MessageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = Utilities.dp(12, context);
        pressedPaint.setColor(0x33000000);
    }

    public void setIsBottomStack(boolean isBottomStack) {
        this.isBottomStack = isBottomStack;
        invalidate();
    }

    public void setRightOffset(int rightOffset) {
        this.rightOffset = rightOffset;
        invalidate();
    }

    public void setCallback(final Runnable callback) {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                callback.run();
                return true;
            }
        });
    }

    private int areaLeft() {
        return rightOffset > 0 ? Math.max(0, getWidth() - rightOffset) : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getX() < areaLeft()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * This view takes the touch for its long press, so a tap is handed on to the list as the
     * row's click (a picture then opens as it would from the row).
     */
    @Override
    public boolean performClick() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof AdapterView)) {
            parent = parent.getParent();
        }
        if (parent == null) {
            return super.performClick();
        }
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(this);
        return position != AdapterView.INVALID_POSITION
                && list.performItemClick(this, position, list.getItemIdAtPosition(position));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isPressed()) {
            float tail = isBottomStack ? 0 : radius;
            pressedPath.reset();
            pressedPath.addRoundRect(new RectF(areaLeft(), 0, getWidth(), getHeight()),
                    new float[]{radius, radius, radius, radius, tail, tail, radius, radius}, Path.Direction.CW);
            canvas.drawPath(pressedPath, pressedPaint);
        }
    }
}
