/*
 * Draws a filled circle centred in its bounds with one anti-aliased paint whose colour callers
 * set.
 */
package com.rallanix.expand.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle in the middle of its bounds: the dots of the menu and the main page.
 */
public class CircleBackground extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setPaintColor(int color) {
        mPaint.setColor(color);
        // Asks the host to redraw, since changing the paint alone does not.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side, so in 40 by 20 bounds the circle has radius 10 and
        // touches only the top and bottom edges.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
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
