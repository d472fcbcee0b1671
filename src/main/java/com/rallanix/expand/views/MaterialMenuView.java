/*
 * Shows a MaterialMenuDrawable as its whole content and passes offset changes on to it.
 */
package com.rallanix.expand.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A button drawing a MaterialMenuDrawable inside its padding.
 */
public class MaterialMenuView extends View {

    private final MaterialMenuDrawable mDrawable = new MaterialMenuDrawable();

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this view as callback, and verifyDrawable accepting the drawable, its
        // invalidateSelf calls reach this view and redraw it.
        mDrawable.setCallback(this);
    }

    public MaterialMenuDrawable getDrawable() {
        return mDrawable;
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float offset) {
        mDrawable.setTransformationOffset(state, offset);
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are reset on every draw, so a size or padding change needs no extra step.
        mDrawable.setBounds(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mDrawable.draw(canvas);
    }
}
