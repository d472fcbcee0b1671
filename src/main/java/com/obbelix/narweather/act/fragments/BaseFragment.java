/*
 * Base of MainAct's pages. setMainActivity stores the activity and the screen height that
 * subclasses use, so it has to run before a page builds its view. Subclasses assign mRootView in
 * onCreateView, and only after that can setRootViewBackgroundColor paint it. onChange is an empty
 * hook for subclasses, and onBackPressed returns to the main page unless a subclass overrides it.
 */
package com.obbelix.narweather.act.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.obbelix.narweather.act.MainAct;
import com.obbelix.narweather.utils.MUtils;

/**
 * A page of MainAct.
 */
public class BaseFragment extends Fragment {

    protected MainAct mActivity;

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    protected ViewGroup mRootView;

    /**
     * The screen height.
     */
    protected int mHeight;

    protected String mStringTag;

    public void setMainActivity(MainAct activity) {
        mActivity = activity;
        // Height in pixels of the display size MUtils reports.
        mHeight = MUtils.getDisplaySize(activity).heightPixels;
    }

    public void setStringTag(String tag) {
        mStringTag = tag;
    }

    /**
     * A settings or user change, passed on by MainAct.
     */
    public void onChange(boolean selfChange, Uri uri) {
    }

    public void onBackPressed() {
        mActivity.showMainFragment();
    }

    /**
     * Paints the page; animate fades from the colour it has now.
     */
    public void setRootViewBackgroundColor(int color, boolean animate) {
        // Calls made before onCreateView has set mRootView are ignored.
        if (mRootView == null) {
            return;
        }
        Drawable background = mRootView.getBackground();
        // Only a ColorDrawable has a start colour to fade from. Any other background, or animate
        // false, gets the new colour at once.
        if (animate && background instanceof ColorDrawable) {
            // ArgbEvaluator blends each colour channel over 500 ms, and the listener repaints the
            // page on every frame.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    ((ColorDrawable) background).getColor(), color).setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mRootView.setBackgroundColor((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            mRootView.setBackgroundColor(color);
        }
    }
}
