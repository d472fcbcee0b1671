/*
 * Scales the high and low temperatures to the view's height, then draws a filled band between
 * them, the two lines over it, and for each inner point two ringed dots, two labels and a dot in
 * the bottom row. Columns are a seventh of the width, and point i sits at the centre of column i
 * minus one. The two arrays must be of equal length, as mLow is read with mHigh's indexes; until
 * both are set nothing is drawn.
 */
package com.rallanix.expand.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The 9-day trend under the seven week columns: the highs and the lows as two lines with their
 * numbers and the area between them. Points 0 and 8 (yesterday and the eighth day) lie half a
 * column beyond the first and the last column; a dot marks the bottom of each column.
 */
public class TrendChartView extends View {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBottomDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBottomDotTextColor = Color.WHITE;
    private int mChartTopMargin;
    private int mChartBottomMargin;
    private int mDotRadiu = 3;
    private int[] mHigh;
    private int[] mLow;

    public TrendChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(3);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPointTextSize(int size) {
        mTextPaint.setTextSize(size);
    }

    public float getPointTextSize() {
        return mTextPaint.getTextSize();
    }

    public void setAreaColor(int color) {
        mAreaPaint.setColor(color);
    }

    public void setBottomDotTextColor(int color) {
        mBottomDotTextColor = color;
    }

    public void setChartTopMargin(int margin) {
        mChartTopMargin = margin;
    }

    public void setChartBottomMargin(int margin) {
        mChartBottomMargin = margin;
    }

    public void setBottomDotColor(int color) {
        mBottomDotPaint.setColor(color);
    }

    public void setDotRadius(int radius) {
        mDotRadiu = radius;
    }

    public void setSourceData(int[] high, int[] low) {
        mHigh = high;
        mLow = low;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mHigh == null || mLow == null) {
            return;
        }
        int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE;
        for (int i = 0; i < mHigh.length; i++) {
            // max and min span both arrays: highs 20 to 30 with lows 10 to 18 give 30 and 10.
            max = Math.max(max, Math.max(mHigh[i], mLow[i]));
            min = Math.min(min, Math.min(mHigh[i], mLow[i]));
        }
        float column = getWidth() / 7f;
        // The bottom keeps four dot radii free for the dot row, which is drawn two radii above the
        // view's edge.
        float top = mChartTopMargin, bottom = getHeight() - mChartBottomMargin - mDotRadiu * 4;
        // Math.max keeps a flat run of equal values from dividing by zero. With top 20, bottom
        // 220, min 10 and max 30, a unit is 10 pixels, and a high of 25 lies at y 70.
        float unit = (bottom - top) / Math.max(1, max - min);
        float[] x = new float[mHigh.length], hy = new float[mHigh.length], ly = new float[mHigh.length];
        Path high = new Path(), low = new Path(), area = new Path();
        for (int i = 0; i < mHigh.length; i++) {
            // With a width of 700 a column is 100, so x runs -50, 50, 150 and on to 750 for point
            // 8.
            x[i] = (i - 0.5f) * column;
            hy[i] = bottom - (mHigh[i] - min) * unit;
            ly[i] = bottom - (mLow[i] - min) * unit;
            if (i == 0) {
                high.moveTo(x[i], hy[i]);
                low.moveTo(x[i], ly[i]);
                area.moveTo(x[i], hy[i]);
            } else {
                high.lineTo(x[i], hy[i]);
                low.lineTo(x[i], ly[i]);
                area.lineTo(x[i], hy[i]);
            }
        }
        // Walking the lows backwards after the highs forwards makes one outline around the band,
        // which close then seals.
        for (int i = mLow.length - 1; i >= 0; i--) {
            area.lineTo(x[i], ly[i]);
        }
        area.close();
        // The band is drawn first so the lines lie on top of it.
        canvas.drawPath(area, mAreaPaint);
        canvas.drawPath(high, mLinePaint);
        canvas.drawPath(low, mLinePaint);
        float text = mTextPaint.getTextSize();
        // The first and last points only shape the lines and the band; dots and labels go to the
        // inner ones.
        for (int i = 1; i < mHigh.length - 1; i++) {
            canvas.drawCircle(x[i], hy[i], mDotRadiu, mLinePaint);
            canvas.drawCircle(x[i], ly[i], mDotRadiu, mLinePaint);
            // The colour is set again on each pass because the one text paint alternates between
            // the two labels.
            mTextPaint.setColor(Color.WHITE);
            canvas.drawText(mHigh[i] + "°", x[i], hy[i] - text / 2, mTextPaint);
            mTextPaint.setColor(mBottomDotTextColor);
            canvas.drawText(mLow[i] + "°", x[i], ly[i] + text * 1.3f, mTextPaint);
            canvas.drawCircle(x[i], getHeight() - mDotRadiu * 2, mDotRadiu, mBottomDotPaint);
        }
    }
}
