// Stand-in for the AMap 3D map SDK's Polyline: the points of a line the map keeps (not drawn here).
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final List<LatLng> mPoints;

    public Polyline(PolylineOptions options) {
        mPoints = options.getPoints();
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }
}
