// Stand-in for the AMap 3D map SDK's Circle: the centre and radius of a circle on the map. Nothing
// is drawn here, so there is nothing to take away on remove.
package com.amap.api.maps.model;

public final class Circle {

    private final LatLng mCenter;
    private final double mRadius;

    public Circle(CircleOptions options) {
        mCenter = options.getCenter();
        mRadius = options.getRadius();
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public double getRadius() {
        return mRadius;
    }

    public void remove() {
    }
}
