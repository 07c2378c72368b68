// Stand-in for the AMap 3D map SDK's Polygon: the outline of a polygon the map keeps until it is
// removed (not drawn here).
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public final class Polygon {
    private final AMap mMap;
    private final List<LatLng> mPoints;

    public Polygon(AMap map, PolygonOptions options) {
        mMap = map;
        mPoints = options.getPoints();
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void remove() {
        mMap.removeShape(this);
    }
}
