// Stand-in for the AMap 3D map SDK's PolylineOptions: the points, width and per-point colours of
// a (gradient) line.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

    private final List<LatLng> mPoints = new ArrayList<>();
    private final List<Integer> mColorValues = new ArrayList<>();
    private boolean mGradient;
    private float mWidth = 10f;

    public PolylineOptions add(LatLng point) {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions useGradient(boolean gradient) {
        mGradient = gradient;
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions colorValues(List<Integer> colors) {
        mColorValues.clear();
        mColorValues.addAll(colors);
        return this;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
