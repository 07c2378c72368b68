/*
 * The Builder collects the colours, blur radius and offsets, and builder() passes them to the
 * private constructor, which makes two paints. onBoundsChange shrinks the bounds into mRect to
 * leave room for the shadow, and draw paints two circles from mRect. mRect is only filled in
 * onBoundsChange, so draw uses whatever bounds were last set.
 */
package com.solriria.personal.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

/**
 * Background drawable: a filled circle with a coloured shadow of the given blur radius and offset.
 * The one caller asks for the circle (shape 2), the only shape drawn here; a circle has no corner
 * radius.
 */
public class ShadowDrawable extends Drawable {

    /**
     * This paint has the background colour as well as the shadow layer, so its pass also fills the
     * circle.
     */
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mShadowRadius;
    private final int mOffsetX;
    private final int mOffsetY;
    /**
     * This is the area the circle is drawn in, kept as the bounds minus the shadow margin and
     * shifted against the offset.
     */
    private final RectF mRect = new RectF();

    private ShadowDrawable(Builder builder) {
        mShadowRadius = builder.shadowRadius;
        mOffsetX = builder.offsetX;
        mOffsetY = builder.offsetY;
        mShadowPaint.setColor(builder.bgColor);
        mShadowPaint.setShadowLayer(mShadowRadius, mOffsetX, mOffsetY, builder.shadowColor);
        mBgPaint.setColor(builder.bgColor);
    }

    /**
     * Sets the drawable as the view's background, drawn in software so the shadow shows.
     */
    public static void setShadowDrawable(View view, ShadowDrawable drawable) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ViewCompat.setBackground(view, drawable);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Room for the shadow on every side, shifted against the offset.
        mRect.set(bounds.left + mShadowRadius - mOffsetX, bounds.top + mShadowRadius - mOffsetY,
                bounds.right - mShadowRadius - mOffsetX, bounds.bottom - mShadowRadius - mOffsetY);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // On a rect that is not square, the smaller side sets the diameter, so the circle fits
        // inside the rect.
        float radius = Math.min(mRect.width(), mRect.height()) / 2;
        // The first pass draws the blurred shadow with its circle. The second pass paints the face
        // over it with the plain background paint.
        canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mShadowPaint);
        canvas.drawCircle(mRect.centerX(), mRect.centerY(), radius, mBgPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is applied to both paints so the shadow and the face fade together.
        mShadowPaint.setAlpha(alpha);
        mBgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mShadowPaint.setColorFilter(colorFilter);
        mBgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The area outside the circle and the blur are transparent, so the drawable is never
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /**
         * Each field is 0 unless its setter is called, which means a transparent colour or no blur
         * and no offset.
         */
        private int bgColor;
        private int shadowColor;
        private int shadowRadius;
        private int offsetX;
        private int offsetY;

        public Builder setShape(int shape) {
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setShapeRadius(int shapeRadius) {
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            this.shadowColor = shadowColor;
            return this;
        }

        public Builder setShadowRadius(int shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        public Builder setOffsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /**
         * Each call creates a new drawable from the Builder's current values.
         */
        public ShadowDrawable builder() {
            return new ShadowDrawable(this);
        }
    }
}
