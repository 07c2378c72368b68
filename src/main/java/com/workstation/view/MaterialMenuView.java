/*
 * Shows the icon drawable inside a view. Measuring asks for the drawable's intrinsic size plus
 * padding, a size change sets the drawable's bounds to the padded area, and onDraw paints it
 * there. Registering the view as the drawable's callback, together with verifyDrawable, lets
 * invalidateSelf from setState redraw the view.
 */
package com.workstation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.solriria.personal.R;

/**
 * A view showing a MaterialMenuDrawable in @color/color_333333.
 */
public class MaterialMenuView extends View {
    private final MaterialMenuDrawable mDrawable;

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colour is resolved once, at construction.
        mDrawable = new MaterialMenuDrawable(context, ContextCompat.getColor(context, R.color.color_333333));
        mDrawable.setCallback(this);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        mDrawable.setIconState(state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = mDrawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
        int h = mDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size unless the spec is EXACTLY, or AT_MOST with a smaller
        // limit.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 48×48 view with 4 px padding gets bounds (4, 4, 44, 44), so the drawable
        // draws a 40 px square.
        mDrawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // View.invalidateDrawable triggers a redraw only for drawables this method accepts.
        return who == mDrawable || super.verifyDrawable(who);
    }
}
