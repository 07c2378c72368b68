// Stand-in for PhotoDraweeView's OnScaleChangeListener: each pinch step's scale factor and focus point.
package me.relex.photodraweeview;

public interface OnScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
