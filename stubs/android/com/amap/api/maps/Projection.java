// Stand-in for the AMap 3D map SDK's Projection: Web-Mercator conversion between coordinates and
// pixels of the map view for the camera at the time it was taken (256-pixel world at zoom 0, no
// tilt or rotation).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {

    private final double mCenterX;
    private final double mCenterY;
    private final double mScale;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCenterX = x(camera.target.longitude);
        mCenterY = y(camera.target.latitude);
        mScale = worldSize(camera.zoom);
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(mWidth / 2d + (x(latLng.longitude) - mCenterX) * mScale),
                (int) Math.round(mHeight / 2d + (y(latLng.latitude) - mCenterY) * mScale));
    }

    public LatLng fromScreenLocation(Point point) {
        return latLng(mCenterX + (point.x - mWidth / 2d) / mScale, mCenterY + (point.y - mHeight / 2d) / mScale);
    }

    /** The width of the whole world in pixels at this zoom. */
    static double worldSize(float zoom) {
        return 256d * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world width, west edge 0. */
    static double x(double longitude) {
        return (longitude + 180d) / 360d;
    }

    /** Latitude as a Mercator fraction of the world height, north edge 0. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5d - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360d - 180d);
    }
}
