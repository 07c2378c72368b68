// Stand-in for GalleryFinal's GFImageView: the view an ImageLoader draws a gallery image into, with
// the listener the loader hands it. The stand-in gallery is the system picker, which draws its own
// images, so no GFImageView is made and the listener is not kept.
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GFImageView extends ImageView {

    public interface OnImageViewListener {
        void onDetach();

        void onAttach();

        boolean verifyDrawable(Drawable drawable);

        void onDraw(Canvas canvas);
    }

    public GFImageView(Context context) {
        super(context);
    }

    public void setOnImageViewListener(OnImageViewListener listener) {
    }
}
