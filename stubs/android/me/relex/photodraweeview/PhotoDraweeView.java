// Stand-in for PhotoDraweeView: a Fresco SimpleDraweeView showing its image fit-centre that zooms
// by pinch (1x to 3x) or double tap (1x / 2x), pans while zoomed, and reports taps on the image and
// scale changes. update(w, h) gives it the loaded image's size and resets the zoom.
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix mMatrix = new Matrix();
    private int mImageWidth;
    private int mImageHeight;
    private OnPhotoTapListener mTapListener;
    private OnScaleChangeListener mScaleListener;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoDraweeView(Context context) {
        super(context);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
                factor = target / getScale();
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixBounds();
                if (mScaleListener != null) mScaleListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (mTapListener != null && rect.contains(e.getX(), e.getY())) {
                    mTapListener.onPhotoTap(PhotoDraweeView.this, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap here toggles between 1x and 2x and jumps at once, whereas the
                // library steps through a middle scale and the maximum before going back to 1x,
                // and animates each change.
                float factor = (getScale() > MIN_SCALE ? MIN_SCALE : 2f) / getScale();
                mMatrix.postScale(factor, factor, e.getX(), e.getY());
                fixBounds();
                if (mScaleListener != null) mScaleListener.onScaleChange(factor, e.getX(), e.getY());
                return true;
            }

            // Panning follows the finger only while it moves. There is no fling, unlike the
            // library, which keeps a zoomed image gliding after a quick swipe.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mMatrix.postTranslate(-dx, -dy);
                fixBounds();
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mTapListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        mScaleListener = listener;
    }

    public void update(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        mMatrix.reset();
        invalidate();
    }

    private float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    // The image's fit-centre rectangle (the whole view while its size is unknown) after zoom and pan.
    private RectF getDisplayRect() {
        float w = getWidth(), h = getHeight();
        RectF rect = new RectF(0, 0, w, h);
        if (mImageWidth > 0 && mImageHeight > 0) {
            float s = Math.min(w / mImageWidth, h / mImageHeight);
            float iw = mImageWidth * s, ih = mImageHeight * s;
            rect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
        }
        mMatrix.mapRect(rect);
        return rect;
    }

    // Keeps the zoomed image covering the view where it can, and centred where it is smaller.
    private void fixBounds() {
        RectF rect = getDisplayRect();
        float dx = 0, dy = 0;
        if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2 - rect.left;
        else if (rect.left > 0) dx = -rect.left;
        else if (rect.right < getWidth()) dx = getWidth() - rect.right;
        if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2 - rect.top;
        else if (rect.top > 0) dy = -rect.top;
        else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;
        mMatrix.postTranslate(dx, dy);
        invalidate();
    }

    /**
     * A zoomed image here keeps every drag until it is back at 1x, whereas the library hands the
     * drag to a paging parent once the zoomed image reaches its edge.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While zoomed, the drag belongs to this view and not to a paging parent.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
