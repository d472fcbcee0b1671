/*
 * Draws the menu icon by hand from one offset: the three bars are laid out, the whole figure is
 * rotated half a turn per unit of offset, and the outer bars fold in toward the middle bar's right
 * end. setIconState jumps to either end, while setTransformationOffset sets any step between and
 * requests a redraw.
 */
package com.rallanix.expand.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Three bars that turn into an arrow as the offset goes from 0 to 1, and back into bars at 2.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW
    }

    public enum AnimationState {
        BURGER_ARROW
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mOffset;

    public MaterialMenuDrawable() {
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setIconState(IconState state) {
        setTransformationOffset(AnimationState.BURGER_ARROW, state == IconState.ARROW ? 1 : 0);
    }

    public void setTransformationOffset(AnimationState state, float offset) {
        // Offsets above 1 are folded back, so 1.5 draws like 0.5 and 2 like 0, the bars again.
        mOffset = offset > 1 ? 2 - offset : offset;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width(), h = b.height();
        mPaint.setStrokeWidth(h / 10);
        canvas.save();
        // Translating first lets the rest work in the bounds' own coordinates with the rotation
        // pivot at their centre; restore undoes both for the caller's canvas.
        canvas.translate(b.left, b.top);
        canvas.rotate(180 * mOffset, w / 2, h / 2);
        float third = h / 3;
        float x0 = w / 8, x1 = w * 7 / 8;
        // the middle bar stays; the outer bars close onto its right end as the arrow's head
        float start = lerp(x0, (x0 + x1) / 2, mOffset);
        canvas.drawLine(x0, h / 2, x1, h / 2, mPaint);
        // At offset 0.5 in 80 by 60 bounds this bar runs from x 25 to 70, and its right end has
        // moved from y 10 to 20.
        canvas.drawLine(start, h / 2 - third, x1, lerp(h / 2 - third, h / 2, mOffset), mPaint);
        canvas.drawLine(start, h / 2 + third, x1, lerp(h / 2 + third, h / 2, mOffset), mPaint);
        canvas.restore();
    }

    private static float lerp(float from, float to, float t) {
        return from + (to - from) * t;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
