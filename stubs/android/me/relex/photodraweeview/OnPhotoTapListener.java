// Stand-in for PhotoDraweeView's OnPhotoTapListener: a tap on the image, x and y as fractions (0..1)
// of the shown image.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
