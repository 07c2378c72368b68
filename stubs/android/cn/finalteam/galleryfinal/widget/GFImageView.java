// Stand-in for GalleryFinal's GFImageView: an ImageView that passes attach, detach, drawable checks
// and drawing to an OnImageViewListener, so an image loader (here Fresco's DraweeHolder) can drive it.
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GFImageView extends ImageView {

    private OnImageViewListener mListener;

    public interface OnImageViewListener {
        void onDetach();

        void onAttach();

        boolean verifyDrawable(Drawable drawable);

        void onDraw(Canvas canvas);
    }

    public GFImageView(Context context) {
        super(context);
    }

    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageViewListener(OnImageViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mListener != null) mListener.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mListener != null) mListener.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        if (mListener != null) mListener.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (mListener != null) mListener.onAttach();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return (mListener != null && mListener.verifyDrawable(who)) || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mListener != null) mListener.onDraw(canvas);
        super.onDraw(canvas);
    }
}
