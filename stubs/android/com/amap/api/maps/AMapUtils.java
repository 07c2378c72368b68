// Stand-in for the AMap 3D map SDK's AMapUtils: great-circle distance between two points.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * Haversine distance in metres.
     */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = Math.sin((lat2 - lat1) / 2);
        double dLng = Math.sin(Math.toRadians(b.longitude - a.longitude) / 2);
        double h = dLat * dLat + Math.cos(lat1) * Math.cos(lat2) * dLng * dLng;
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1d, Math.sqrt(h))));
    }
}
