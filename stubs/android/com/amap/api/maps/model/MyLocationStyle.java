// Stand-in for the AMap 3D map SDK's MyLocationStyle: how the map shows the device location.
// LOCATION_TYPE_LOCATE moves the camera to the location once when the layer is enabled.
package com.amap.api.maps.model;

public class MyLocationStyle {

    public static final int LOCATION_TYPE_SHOW = 0;
    public static final int LOCATION_TYPE_LOCATE = 1;

    private int mType = LOCATION_TYPE_LOCATE;

    /** The location is not drawn here, so the colours change nothing. */
    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        mType = type;
        return this;
    }

    public int getMyLocationType() {
        return mType;
    }
}
