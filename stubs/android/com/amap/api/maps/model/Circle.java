// Stand-in for the AMap 3D map SDK's Circle: the centre and radius of a circle the map keeps until
// it is removed (not drawn here).
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Circle {

    private final AMap mMap;
    private final LatLng mCenter;
    private final double mRadius;

    public Circle(AMap map, CircleOptions options) {
        mMap = map;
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
        mMap.removeShape(this);
    }
}
