// Stand-in for the AMap 3D map SDK's TextureMapView: a plain FrameLayout that owns an AMap. It
// reports the map loaded after onCreate, keeps the camera across saved state, passes touches
// (taps on markers, info windows and the map) to the map, and applies bounds fits that wait for
// its size once it is laid out.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class TextureMapView extends FrameLayout {

    private static final String KEY_CAMERA = "com.amap.api.maps.camera";

    private final AMap mMap;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AMapOptions options) {
        super(context);
        mMap = new AMap(this, options != null ? options.getCamera() : null);
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState != null ? savedInstanceState.getDoubleArray(KEY_CAMERA) : null;
        if (camera != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
        mMap.load();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap.getCameraPosition();
        outState.putDoubleArray(KEY_CAMERA, new double[] {camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    /** Nothing is rendered, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing is rendered, so there is nothing to pause. */
    public void onPause() {
    }

    /** No tiles or caches are held, so there is nothing to release. */
    public void onLowMemory() {
    }

    public void onDestroy() {
        mMap.destroy();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(mMap::applyPendingUpdates);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mMap.onTouch(event);
    }
}
