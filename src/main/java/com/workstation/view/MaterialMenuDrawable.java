/*
 * Draws the icon as stroked straight lines. The current state picks a coordinate table, and draw
 * scales each four-number segment into a square centred in the bounds. The square is 24dp unless
 * the bounds are smaller, and lines are 2dp wide with round caps. Changing the state, alpha or
 * colour filter calls invalidateSelf so the drawable's callback redraws.
 */
package com.workstation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Line icon drawn in a centred square: a left arrow (ARROW) or a cross (X).
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        ARROW, X
    }

    // Line segments per state as x1, y1, x2, y2 in fractions of the icon square.
    private static final float[] ARROW = {0.22f, 0.5f, 0.8f, 0.5f, 0.22f, 0.5f, 0.47f, 0.25f, 0.22f, 0.5f, 0.47f, 0.75f};
    private static final float[] X = {0.25f, 0.25f, 0.75f, 0.75f, 0.25f, 0.75f, 0.75f, 0.25f};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mIconSize;
    /**
     * A new drawable shows the cross until setIconState is called.
     */
    private IconState mState = IconState.X;

    public MaterialMenuDrawable(Context context, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        // Intrinsic size in pixels, for example 24 × 2.0 = 48 on a density-2 screen.
        mIconSize = Math.round(24 * density);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2 * density);
    }

    public void setIconState(IconState state) {
        mState = state;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        // The icon can shrink to fit its bounds but never grows. For example, bounds of 100×40
        // with a 48 px icon give size = min(48, 40) = 40.
        float size = Math.min(mIconSize, Math.min(b.width(), b.height()));
        // Continuing the example, left is centerX − 20 and top is centerY − 20, so the square sits
        // in the middle of the bounds.
        float left = b.exactCenterX() - size / 2;
        float top = b.exactCenterY() - size / 2;
        float[] lines = mState == IconState.ARROW ? ARROW : X;
        // Each step reads four floats as one segment: ARROW yields three lines and X yields two.
        for (int i = 0; i < lines.length; i += 4) {
            canvas.drawLine(left + lines[i] * size, top + lines[i + 1] * size,
                    left + lines[i + 2] * size, top + lines[i + 3] * size, mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return mIconSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIconSize;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only the lines are painted and everything else stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
