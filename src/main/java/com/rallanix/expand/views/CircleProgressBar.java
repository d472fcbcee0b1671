/*
 * Wraps a CircularProgressDrawable shown as this view's image: while the user pulls,
 * setCircleProgress sets the arc and arrow, and startRequest and finishRequest spin and stop it. A
 * flag records whether a request is under way, for callers to read before starting another.
 */
package com.rallanix.expand.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The pull-to-refresh circle: an arrow whose sweep follows the pull, spinning while a request
 * runs.
 */
public class CircleProgressBar extends ImageView {

    private final CircularProgressDrawable mProgress;

    private boolean mRequesting;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProgress = new CircularProgressDrawable(context);
        mProgress.setStyle(CircularProgressDrawable.DEFAULT);
        mProgress.setBackgroundColor(Color.WHITE);
        setImageDrawable(mProgress);
    }

    public void setColorSchemeColors(int... colors) {
        mProgress.setColorSchemeColors(colors);
    }

    public void showArrow(boolean show) {
        mProgress.setArrowEnabled(show);
    }

    public void setCircleProgress(float start, float end, float rotation) {
        mProgress.setStartEndTrim(start, end);
        mProgress.setProgressRotation(rotation);
        // The arrow grows with the arc's end but stops at full size: an end of 0.4 gives scale
        // 0.4, and 1.3 gives 1.
        mProgress.setArrowScale(Math.min(1f, end));
    }

    public boolean isRequesting() {
        return mRequesting;
    }

    public void startRequest() {
        mRequesting = true;
        mProgress.start();
    }

    public void finishRequest() {
        mRequesting = false;
        mProgress.stop();
    }
}
