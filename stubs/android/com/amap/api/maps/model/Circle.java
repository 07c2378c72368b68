// Stand-in for the AMap 3D map SDK's Circle: a circle kept on the map until removed.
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
        mMap.removeOverlay(this);
    }
}
