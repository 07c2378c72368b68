// Stand-in for the AMap 3D map SDK's AMapOptions: the camera a new map view starts with.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class AMapOptions {

    private CameraPosition mCamera;

    public AMapOptions camera(CameraPosition camera) {
        mCamera = camera;
        return this;
    }

    CameraPosition getCamera() {
        return mCamera;
    }
}
