// Stand-in for the AMap 3D map SDK's AMap: a plain map object. It keeps the markers, lines and shapes
// the app adds until they are removed or cleared, the camera (moved or animated by camera updates, zoom clamped
// to the limits, bounds fitted against the view size with Web-Mercator geometry), the map type,
// traffic and the my-location layer, and calls the app's listeners: map loaded, camera change and finish, marker
// click, info window (adapter and click), map click and map touch. Info windows are views placed
// over the map view above their marker.
package com.amap.api.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NIGHT = 3;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final long ANIMATION_MS = 250;
    private static final long FRAME_MS = 16;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final TextureMapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Object> mShapes = new ArrayList<>();
    /** Bounds fits waiting for the view to be laid out. */
    private final List<CameraUpdate> mPending = new ArrayList<>();
    private CameraPosition mCamera;
    private float mMaxZoom = MAX_ZOOM;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private boolean mMyLocationEnabled;
    private MyLocationStyle mMyLocationStyle;
    private Runnable mAnimation;
    private Marker mInfoMarker;
    private View mInfoView;
    private float mDownX;
    private float mDownY;

    private OnMarkerClickListener mMarkerClickListener;
    private OnMapLoadedListener mMapLoadedListener;
    private OnCameraChangeListener mCameraChangeListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMapTouchListener mMapTouchListener;
    private OnMapClickListener mMapClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    AMap(TextureMapView view, CameraPosition camera) {
        mView = view;
        mCamera = camera != null ? camera : new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return addShape(new Polyline(options));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return addShape(new Polygon(this, options));
    }

    public Circle addCircle(CircleOptions options) {
        return addShape(new Circle(this, options));
    }

    private <T> T addShape(T shape) {
        mShapes.add(shape);
        return shape;
    }

    /** The lines, polygons and circles on the map. */
    public List<Object> getShapes() {
        return mShapes;
    }

    public void removeShape(Object shape) {
        mShapes.remove(shape);
    }

    /**
     * Removes every marker, and the info window.
     */
    public void clear() {
        showInfoWindow(null);
        mMarkers.clear();
        mShapes.clear();
    }

    /**
     * The visible markers whose position is inside the view.
     */
    public List<Marker> getMapScreenMarkers() {
        Projection projection = getProjection();
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : mMarkers) {
            if (!marker.isVisible() || marker.getPosition() == null) continue;
            Point p = projection.toScreenLocation(marker.getPosition());
            if (p.x >= 0 && p.y >= 0 && p.x <= mView.getWidth() && p.y <= mView.getHeight()) {
                markers.add(marker);
            }
        }
        return markers;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight());
    }

    /**
     * Metres per pixel at the camera target.
     */
    public float getScalePerPixel() {
        return (float) (2 * Math.PI * 6378137d * Math.cos(Math.toRadians(mCamera.target.latitude)) / Projection.worldSize(mCamera.zoom));
    }

    /**
     * Jumps to the new camera; the camera listener hears of it on the main thread afterwards.
     */
    public void moveCamera(CameraUpdate update) {
        CameraPosition to = start(update);
        if (to == null) return;
        setCamera(to);
        mHandler.post(() -> {
            if (mCameraChangeListener != null) {
                mCameraChangeListener.onCameraChange(mCamera);
                mCameraChangeListener.onCameraChangeFinish(mCamera);
            }
        });
    }

    /**
     * Moves the camera to the new one over 250 ms in main-thread steps, reporting each step to
     * the camera listener and the end as finished. A new camera move stops it where it is.
     */
    public void animateCamera(CameraUpdate update) {
        CameraPosition to = start(update);
        if (to == null) return;
        CameraPosition from = mCamera;
        long start = SystemClock.uptimeMillis();
        mAnimation = new Runnable() {
            @Override
            public void run() {
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) ANIMATION_MS);
                setCamera(new CameraPosition(new LatLng(
                        from.target.latitude + (to.target.latitude - from.target.latitude) * t,
                        from.target.longitude + (to.target.longitude - from.target.longitude) * t),
                        from.zoom + (to.zoom - from.zoom) * t, to.tilt, to.bearing));
                if (t < 1f) {
                    mHandler.postDelayed(this, FRAME_MS);
                } else {
                    mAnimation = null;
                }
                if (mCameraChangeListener != null) {
                    mCameraChangeListener.onCameraChange(mCamera);
                    if (t >= 1f) {
                        mCameraChangeListener.onCameraChangeFinish(mCamera);
                    }
                }
            }
        };
        mHandler.post(mAnimation);
    }

    public void setMaxZoomLevel(float zoom) {
        mMaxZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (mCamera.zoom > mMaxZoom) {
            moveCamera(CameraUpdateFactory.zoomTo(mMaxZoom));
        }
    }

    /** No tiles are drawn here: the map type and the traffic layer are kept. */
    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /**
     * The approval number belongs to the served map content; this map serves none.
     */
    public String getMapContentApprovalNumber() {
        return null;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    /**
     * With the LOCATE style, enabling the layer moves the camera to the device location once.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        Location location = getMyLocation();
        if (location != null && mMyLocationStyle != null
                && mMyLocationStyle.getMyLocationType() == MyLocationStyle.LOCATION_TYPE_LOCATE) {
            moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        }
    }

    /**
     * While the layer is enabled and location is permitted: the newest last known location of
     * the enabled system providers, or null.
     */
    public Location getMyLocation() {
        Context context = mView.getContext();
        if (!mMyLocationEnabled
                || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mMapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mMapTouchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    // For Marker (in com.amap.api.maps.model).

    public void removeMarker(Marker marker) {
        if (marker == mInfoMarker) {
            showInfoWindow(null);
        }
        mMarkers.remove(marker);
    }

    /**
     * Makes the marker the last drawn and first hit.
     */
    public void bringToTop(Marker marker) {
        if (mMarkers.remove(marker)) {
            mMarkers.add(marker);
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker == mInfoMarker;
    }

    /**
     * Shows the marker's info window (replacing any other) from the adapter's window or contents,
     * or by default its title and snippet, if it has either; null hides it. Clicking the window
     * calls the info window click listener.
     */
    public void showInfoWindow(Marker marker) {
        if (mInfoView != null) {
            mView.removeView(mInfoView);
        }
        mInfoView = null;
        mInfoMarker = null;
        if (marker == null || marker.getPosition() == null) return;
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
        MarkerOptions options = marker.getOptions();
        if (view == null) {
            if (options.getTitle() == null && options.getSnippet() == null) return;
            TextView text = new TextView(mView.getContext());
            text.setText(options.getSnippet() == null ? options.getTitle()
                    : options.getTitle() == null ? options.getSnippet() : options.getTitle() + "\n" + options.getSnippet());
            view = text;
        }
        view.setOnClickListener(v -> {
            if (mInfoWindowClickListener != null) {
                mInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        mInfoMarker = marker;
        mInfoView = view;
        mView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    // For TextureMapView.

    /** Reports the map loaded on the main thread, after the caller has set its listeners. */
    void load() {
        mHandler.post(() -> {
            if (mMapLoadedListener != null) {
                mMapLoadedListener.onMapLoaded();
            }
        });
    }

    void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mAnimation = null;
        mPending.clear();
        clear();
    }

    void applyPendingUpdates() {
        List<CameraUpdate> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (CameraUpdate update : pending) {
            moveCamera(update);
        }
        placeInfoWindow();
    }

    /**
     * Every event goes to the touch listener. A tap hits the top visible marker under it (its
     * icon around the anchor): the marker click listener hears it and, unless it returns true, the
     * info window shows. A tap elsewhere hides the info window and reaches the map click listener.
     */
    boolean onTouch(MotionEvent event) {
        if (mMapTouchListener != null) {
            mMapTouchListener.onTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) < ViewConfiguration.get(mView.getContext()).getScaledTouchSlop()) {
            tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Marker marker : mMarkers) {
            MarkerOptions o = marker.getOptions();
            if (!o.isVisible() || o.getPosition() == null || o.getIcon() == null) continue;
            Point p = projection.toScreenLocation(o.getPosition());
            float left = p.x - o.getIcon().getWidth() * o.getAnchorU();
            float top = p.y - o.getIcon().getHeight() * o.getAnchorV();
            if (x >= left && x <= left + o.getIcon().getWidth() && y >= top && y <= top + o.getIcon().getHeight()) {
                hit = marker;
            }
        }
        if (hit != null) {
            if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(hit)) {
                showInfoWindow(hit);
            }
            return;
        }
        showInfoWindow(null);
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(projection.fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** Stops any animation; resolves the update, keeping a bounds fit that has to wait for later. */
    private CameraPosition start(CameraUpdate update) {
        stopAnimation();
        CameraPosition to = resolve(update);
        if (to == null) mPending.add(update);
        return to;
    }

    /**
     * The camera for an update, or null for a bounds fit while the view has no size yet.
     */
    private CameraPosition resolve(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : mCamera.target;
        double zoom = Float.isNaN(update.zoom) ? mCamera.zoom : update.zoom;
        if (update.bounds != null) {
            int width = mView.getWidth();
            int height = mView.getHeight();
            if (width == 0 || height == 0) return null;
            double west = Projection.x(update.bounds.southwest.longitude);
            double east = Projection.x(update.bounds.northeast.longitude);
            double north = Projection.y(update.bounds.northeast.latitude);
            double south = Projection.y(update.bounds.southwest.latitude);
            target = Projection.latLng((west + east) / 2, (north + south) / 2);
            // A single point fits at any zoom, so it gets the largest.
            double zoomX = Math.log(Math.max(1, width - 2 * update.padding) / (256d * (east - west))) / Math.log(2);
            double zoomY = Math.log(Math.max(1, height - 2 * update.padding) / (256d * (south - north))) / Math.log(2);
            zoom = Math.min(zoomX, zoomY);
        }
        return new CameraPosition(target, (float) Math.max(MIN_ZOOM, Math.min(mMaxZoom, zoom)), mCamera.tilt, mCamera.bearing);
    }

    private void stopAnimation() {
        if (mAnimation != null) {
            mHandler.removeCallbacks(mAnimation);
            mAnimation = null;
        }
    }

    private void setCamera(CameraPosition camera) {
        mCamera = camera;
        placeInfoWindow();
    }

    /** Centres the info window above its marker's icon. */
    private void placeInfoWindow() {
        if (mInfoView == null) return;
        Point p = getProjection().toScreenLocation(mInfoMarker.getPosition());
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mInfoView.measure(spec, spec);
        BitmapDescriptor icon = mInfoMarker.getOptions().getIcon();
        float top = p.y - (icon != null ? icon.getHeight() * mInfoMarker.getOptions().getAnchorV() : 0);
        mInfoView.setTranslationX(p.x - mInfoView.getMeasuredWidth() / 2f);
        mInfoView.setTranslationY(top - mInfoView.getMeasuredHeight());
    }
}
