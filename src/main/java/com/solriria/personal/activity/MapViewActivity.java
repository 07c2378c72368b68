/*
 * Base for screens that show a map, using either the AMap or the Google Maps view, chosen by the
 * "default_maps" setting (true, meaning AMap, when unset). onInitView creates exactly one of the
 * two views and puts it at index 0 of the container, so views added later through addView sit
 * above the map. Each lifecycle forward and isAMap tells the engines apart by whether mMapView is
 * null. The AMap object is configured at once in onInitValue, while the Google map only becomes
 * available in onMapReady. The listener methods are empty defaults for subclasses to override.
 */
package com.solriria.personal.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.solriria.personal.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.work.util.SharedUtils;

/**
 * 公共地图页面
 */
public abstract class MapViewActivity extends BaseActivity implements AMap.OnMarkerClickListener,
        AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, AMap.CancelableCallback,
        AMap.OnInfoWindowClickListener, AMap.OnMapTouchListener, AMap.OnMapClickListener,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener,
        GoogleMap.CancelableCallback, GoogleMap.OnMarkerDragListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Set only in AMap mode; mGoogleMap is set only in Google mode and stays null until onMapReady
     * runs.
     */
    protected AMap mAMap;
    protected GoogleMap mGoogleMap;
    protected TextureMapView mMapView;
    private MapView mGoogleMapView;
    protected FrameLayout mContainer;

    @Override
    public int onCustomContentId() {
        return R.layout.activity_mapview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The else branch uses the Google view without a null check, so one of the two views has
        // to exist by the time super.onCreate returns.
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
        } else {
            mGoogleMapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mContainer = findViewById(R.id.container);
        // 默认情况下，使用高德地图
        boolean useAMap = SharedUtils.getBoolean("default_maps", true);
        FrameLayout.LayoutParams params = getMapParams();
        if (useAMap) {
            mMapView = new TextureMapView(this);
            // Index 0 places the map under the container's other children.
            mContainer.addView(mMapView, 0, params);
        } else {
            mGoogleMapView = new MapView(this);
            mContainer.addView(mGoogleMapView, 0, params);
        }
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        if (mMapView != null) {
            mAMap = mMapView.getMap();
            mAMap.setTrafficEnabled(false);
            // 隐藏缩放按钮
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            // 禁止倾斜和旋转
            mAMap.getUiSettings().setTiltGesturesEnabled(false);
            mAMap.getUiSettings().setRotateGesturesEnabled(false);
            mAMap.setOnMapLoadedListener(this);
            mAMap.setOnMarkerClickListener(this);
            mAMap.setOnCameraChangeListener(this);
            mAMap.setOnInfoWindowClickListener(this);
            mAMap.setOnMapTouchListener(this);
            mAMap.setOnMapClickListener(this);
        } else {
            // The Google map arrives through onMapReady, which sets the same options and listeners
            // as the AMap branch above.
            mGoogleMapView.getMapAsync(this);
        }
    }

    /**
     * Subclasses override this to change the map's size or margins; both engines use the same
     * parameters.
     */
    public FrameLayout.LayoutParams getMapParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        } else {
            mGoogleMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        } else {
            mGoogleMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        } else {
            mGoogleMapView.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        } else {
            mGoogleMapView.onLowMemory();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        } else {
            mGoogleMapView.onDestroy();
        }
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.mGoogleMap = googleMap;
        this.mGoogleMap.setTrafficEnabled(false);
        // 隐藏缩放按钮
        this.mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        // 禁止倾斜和旋转
        this.mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        this.mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        this.mGoogleMap.setOnMapLoadedCallback(this);
        this.mGoogleMap.setOnMarkerClickListener(this);
        this.mGoogleMap.setOnMarkerDragListener(this);
        this.mGoogleMap.setOnInfoWindowClickListener(this);
    }

    /**
     * Subclasses use this to pick which of mAMap or mGoogleMap to work with.
     */
    public boolean isAMap() {
        return mMapView != null;
    }

    protected void addView(View view) {
        if (view != null) {
            mContainer.addView(view);
        }
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        // Returning false lets the map's default marker behaviour run, such as moving the camera
        // and opening the info window.
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false has the same effect for AMap markers.
        return false;
    }

    @Override
    public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {

    }

    @Override
    public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {

    }

    /**
     * Called by both engines once the map has loaded; the default does nothing.
     */
    @Override
    public void onMapLoaded() {
    }

    /**
     * 地图移动监听
     */
    @Override
    public void onCameraChange(CameraPosition position) {
    }

    /**
     * 地图移动完成监听
     */
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
    }

    /**
     * 地图移动完成监听
     */
    @Override
    public void onFinish() {

    }

    /**
     * 地图移动取消监听
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
    }

    /**
     * Called for touches on the AMap view only; the Google map gets no touch listener here.
     */
    @Override
    public void onTouch(MotionEvent event) {

    }

    /**
     * Only the AMap view reports map taps to this method.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }
}
