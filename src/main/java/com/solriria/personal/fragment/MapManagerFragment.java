/*
 * Shows the user's vehicles on a live map drawn either by an AMap TextureMapView or by a Google
 * Maps MapView, chosen from a stored preference when the view is set up and added as the bottom
 * child of the map layout. Polling runs through one static Handler with this fragment as its
 * Runnable: handlerData posts run, run calls requestVehicle, and results come back through the
 * MapDrawerMenuDataListener callback onVehiclesData that the drawer menu is given. A successful
 * result goes through addCar and then handlerRequest, which posts the next run after the stored
 * interval. onPause closes mHandlerRequestData and drops the queued run, and onResume reopens it
 * and polls at once. addCar keeps one marker per IMEI in a HashMap per SDK or hands vehicles to a
 * cluster layer, and marker taps, cluster taps, search results and the drawer all end in
 * showVehicleInfo.
 */
package com.solriria.personal.fragment;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.activity.MainActivity;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.activity.VehicleAddActivity;
import com.solriria.personal.adapter.MapVehicleSearchAdapter;
import com.solriria.personal.dialog.ConfirmDialog;
import com.solriria.personal.dialog.ContactServiceDialog;
import com.solriria.personal.dialog.EditorDialog;
import com.solriria.personal.dialog.MapFenceDialog;
import com.solriria.personal.dialog.MapVehicleGuideDialog;
import com.solriria.personal.dialog.MapVehicleInfoDialog;
import com.solriria.personal.factory.DrawerLayoutLeftMenu;
import com.solriria.personal.factory.PopMenuHelper;
import com.solriria.personal.inter.MapDrawerMenuDataListener;
import com.solriria.personal.overlay.Cluster;
import com.solriria.personal.overlay.ClusterItem;
import com.solriria.personal.overlay.ClusterOverlay;
import com.solriria.personal.overlay.ClusterOverlayUtils;
import com.solriria.personal.overlay.ClusterRenderer;
import com.solriria.personal.task.SearchModelTask;
import com.solriria.personal.utils.Constants;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetAllLngLatsGroupResp;
import com.work.api.open.model.GetAllLngLatsReq;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.KeyboardUtils;
import com.work.util.SLog;
import com.work.util.SharedUtils;
import com.work.util.SizeUtils;
import com.work.util.ToastUtil;
import com.workstation.permission.PermissionsResultAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens to both map SDKs at once: AMap and Google both call the single onMapLoaded method, and
 * each SDK has its own onMarkerClick overload, so the isAMaps flag inside each method decides
 * which map a call belongs to. The run method is the poll step posted on mHandler.
 */
public class MapManagerFragment extends BaseFragment implements AMap.OnMarkerClickListener,
        AMap.OnMapLoadedListener,
        Runnable,
        View.OnFocusChangeListener,
        TextWatcher, BaseQuickAdapter.OnItemClickListener, OnMapReadyCallback,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMarkerClickListener,
        ClusterManager.OnClusterItemClickListener<ClusterItem>,
        MapDrawerMenuDataListener {

    /**
     * Preference key for the map choice; true, the default, makes onInitView build the AMap view
     * and false builds the Google view.
     */
    public static final String DEFAULT_AMAP = "default_maps";
    /**
     * Location permissions requested at most once through the confirm dialog in onInitView.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Latest vehicle list from a successful onVehiclesData; addCar draws it and onTextChanged
     * searches it. Stays null until the first success.
     */
    private List<OpenVehicle> mVehicles;
    private TextureMapView mMapView;
    private ImageView mSetting;
    private ImageView mRefresh;
    private EditText mSearch;
    private RecyclerView mRecyclerView;
    private MapVehicleSearchAdapter mAdapter;
    private PopMenuHelper mMenu;
    private EditorDialog mMapRefresh;
    /**
     * Individual AMap markers keyed by IMEI, filled by flashCar only when clustering is off;
     * addCar looks markers up here to keep, slide or replace them instead of redrawing all, and
     * clearMaps empties it.
     */
    private HashMap<String, com.amap.api.maps.model.Marker> mVehicleMarkerArray;
    private MapFenceDialog mMapFence;
    private View mAddVehicle;
    private MapVehicleInfoDialog mVehicleInfo;
    /**
     * AMap cluster layer, built lazily by addCar in cluster mode and destroyed and set to null by
     * clearMaps, onCarMarkerChangeFinish and when drawing happens on Google.
     */
    private ClusterOverlay mClusterOverlay;
    private static final String CLUSTER_OVERLAY = "cluster_overlay";
    /**
     * Whether vehicles are clustered; loaded from CLUSTER_OVERLAY, toggled and stored in
     * showSetting, and set false without being stored when mock data is loaded.
     */
    private boolean isClusterOverlay = false;
    private MyLocationStyle myLocationStyle;
    private static final String ROAD_CONDITION = "road_condition";
    private boolean isRoadCondition = false;
    private static final String MAP_TYPE = "map_type";
    /**
     * Map type as stored under MAP_TYPE: 1 standard, 2 satellite (hybrid on Google), 3 night; read
     * in onInitView before the map is created.
     */
    private int mMapType = 1;//地图模式
    private TextView mMapNumber;//合规
    private View mVehicleAllLatLng;
    /**
     * Camera bounds for AMap. While null, the next addCar fits the camera to the vehicles it
     * places; once set, later polls leave the camera framing alone. clearMaps and the cluster
     * toggle reset it to null.
     */
    private LatLngBounds mBounds;
    private DrawerLayoutLeftMenu mLeftMenu;
    public AMap mAMap;
    private FrameLayout.LayoutParams mMapParams;
    private FrameLayout mMapLayout;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private MapView mGoogleMapView;
    public GoogleMap mGoogleMap;
    /**
     * Same role as mBounds, for the Google map.
     */
    private com.google.android.gms.maps.model.LatLngBounds mGoogleBounds;
    /**
     * True when the AMap view is in use; read from DEFAULT_AMAP and tested throughout to choose
     * which SDK objects to touch.
     */
    private boolean isAMaps = true;
    /**
     * Google cluster manager, created by addCar in Google cluster mode; while it exists it
     * receives the map's camera-idle and marker-click events.
     */
    private ClusterManager<ClusterItem> mGoogleClusterOverlay;
    private HashMap<String, com.google.android.gms.maps.model.Marker> mVehicleGoogleMarkerArray;
    /**
     * Preference key for the poll interval in milliseconds; handlerRequest reads it before each
     * reschedule, so a new value applies from the next poll.
     */
    private static final String GET_ALL_LNG_LAT_TIMER = "getAllLnglatsTimer";
    /**
     * Shown as 5 in the refresh-interval dialog, which divides the stored milliseconds by 1000.
     */
    private static final long GET_ALL_LNG_LAT_TIMER_DEFAULT = 5 * 1000;//默认5秒
    /**
     * Static, so one Handler is shared by every instance of this fragment; handlerData creates it
     * on demand, onDestroyView sets it to null, and resetMockData does nothing while it is null.
     */
    private static Handler mHandler;
    /**
     * Gate read by run: onPause sets it false so a run already queued only removes callbacks
     * instead of polling; onResume sets it back to true.
     */
    private boolean mHandlerRequestData = true;
    private View mBadge;
    /**
     * Makes showGuide run at most once per fragment instance when addCar finds mock data.
     */
    private boolean showVehicleGuide = true;
    private MapVehicleGuideDialog mVehicleGuideDialog;
    /**
     * Layout shown through showGpsContacts while mock data is on screen and hidden otherwise; a
     * tap opens ContactServiceDialog.
     */
    private View mMapsGpsLayout;

    /**
     * Finds views and reads stored preferences before building the map, because changeToAMap reads
     * mMapType, isRoadCondition and isClusterOverlay while configuring the new map, and onMapReady
     * reads them later for Google. Afterwards it may offer to request location access.
     */
    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mAddVehicle = findViewById(R.id.add_vehicle);
        mBadge = findViewById(R.id.badge);
        mMapNumber = findViewById(R.id.map_number);
        mVehicleAllLatLng = findViewById(R.id.vehicle_all_lnglats);
        isRoadCondition = SharedUtils.getBoolean(ROAD_CONDITION, false);
        mMapType = SharedUtils.getInt(MAP_TYPE, 1);
        mMapsGpsLayout = findViewById(R.id.map_gps_layout);
        mMapLayout = findViewById(R.id.map_layout);
        mMapParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSetting = findViewById(R.id.setting);
        mRefresh = findViewById(R.id.refresh);
        mSearch = findViewById(R.id.search);
        mRecyclerView = findViewById(R.id.recycler_view);
        // The SDK choice and cluster mode must be known before the branch below creates the map
        // view.
        isAMaps = SharedUtils.getBoolean(DEFAULT_AMAP, true);
        isClusterOverlay = SharedUtils.getBoolean(CLUSTER_OVERLAY, false);

        if (isAMaps) {
            changeToAMap();
        } else {
            changeToGoogleMaps();
        }

        // The flag is stored false before the dialog is shown, so the explanation dialog is not
        // shown on later launches, whether the user agrees or rejects.
        if (SharedUtils.getBoolean("location_permission", true)) {
            if (!hasPermission(PERMISSIONS)) {
                SharedUtils.putData("location_permission", false);
                new ConfirmDialog()
                        .setContent(mActivity.getString(R.string.text_location_permission))
                        .setOnConfirmListener(v -> onPermissionChecker(PERMISSIONS, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                // Once granted, onMapLoaded runs again: on AMap it switches the
                                // location layer on, and on either map it posts a poll at once.
                                MapManagerFragment.this.onMapLoaded();
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        }))
                        .setConfirmTextResId(R.string.label_agree)
                        .setCancelTextResId(R.string.label_reject)
                        .show(getChildFragmentManager(), "location_tips");
            }
        }

    }


    /**
     * Creates the two marker maps, sets up the search result list with an adapter holding no data,
     * and routes view clicks to onClick, search text to onTextChanged and search focus to
     * onFocusChange.
     */
    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        mVehicleMarkerArray = new HashMap<>();
        mVehicleGoogleMarkerArray = new HashMap<>();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new MapVehicleSearchAdapter(null);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mActivity)
                .colorResId(R.color.background_color)
                .build());
        mAddVehicle.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
        mVehicleAllLatLng.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mSearch.addTextChangedListener(this);
        mSearch.setOnFocusChangeListener(this);
        mMapsGpsLayout.setOnClickListener(this);
        findViewById(R.id.open_service).setOnClickListener(this);
    }

    /**
     * Forwards state saving to whichever map view exists; the Google view call is wrapped so any
     * exception it throws is caught and ignored, as in the other lifecycle forwards below.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }

        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onSaveInstanceState(outState);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Forwards resume to the map views, reopens the poll gate and, through resetMockData, polls
     * again at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }

        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onResume();
            } catch (Exception e) {

            }
        }

        SLog.w("map onResume...");
        mHandlerRequestData = true;
        resetMockData();
    }

    /**
     * Acts only once mHandler exists, that is after the first handlerData call and before
     * onDestroyView: it empties the drawer tree and fences, leaves mock mode through mockSetting
     * and posts an immediate poll. The soft keyboard for the search box is hidden in every case.
     */
    public void resetMockData() {
        if (mHandler != null) {
            if (mLeftMenu != null) {
                mLeftMenu.cleanTreeView();
            }

            if (mMapFence != null) {
                mMapFence.removeAll();
            }
            mockSetting();
            handlerData(0);
        }

        KeyboardUtils.hideSoftInput(mSearch);
    }

    /**
     * Closes the poll gate and removes the queued run, so no requests are made while the fragment
     * is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }

        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onPause();
            } catch (Exception e) {

            }
        }

        SLog.w("map onPause...");
        mHandlerRequestData = false;
        removeHandler();
    }

    /**
     * Releases both map views when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }

        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onDestroy();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Passes low-memory notices on to each live map view.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }

        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onLowMemory();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Brings the map in line with mVehicles. It tears down the other SDK's cluster layer, prepares
     * this SDK's bounds builder and cluster layer, then for each vehicle keeps, slides or replaces
     * its marker, or adds a cluster item, and adds newly placed vehicles to the bounds. Afterwards
     * it fits or centres the camera and refreshes the open info card. A null or empty list returns
     * at once and leaves existing markers as they are.
     */
    private void addCar() {
        if (mVehicles == null || mVehicles.isEmpty()) return;
        boolean isBounds = true;
        LatLngBounds.Builder builder = null;
        com.google.android.gms.maps.model.LatLngBounds.Builder googleBuilder = null;
        if (isAMaps) {
            // Drawing on AMap, so any Google cluster manager left from before is emptied and
            // dropped.
            if (mGoogleClusterOverlay != null) {
                mGoogleClusterOverlay.clearItems();
                mGoogleClusterOverlay = null;
            }
            //判断是否已有地图边界
            isBounds = mBounds != null ? false : true;
            // isBounds above is true only when no AMap bounds exist yet, and only then is this
            // builder's result used to move the camera.
            builder = new LatLngBounds.Builder();
            // The AMap cluster layer is built once, with a 100 dp size argument, and reused across
            // polls.
            if (isClusterOverlay && mClusterOverlay == null) {
                mClusterOverlay = new ClusterOverlay(mMapView, SizeUtils.dp2px(mActivity, 100f), mActivity.getApplicationContext());
            }
        } else {
            // Drawing on Google, so the AMap cluster layer is destroyed.
            if (mClusterOverlay != null) {
                mClusterOverlay.onDestroy();
                mClusterOverlay = null;
            }
            //判断是否已有地图边界
            isBounds = mGoogleBounds != null ? false : true;
            googleBuilder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
            // In cluster mode the manager is created once and only emptied on later polls; it
            // becomes the camera-idle and marker-click listener so it can re-cluster after camera
            // moves and pass item taps to onClusterItemClick. Without clustering, marker clicks go
            // straight to this fragment's onMarkerClick.
            if (isClusterOverlay) {
                if (mGoogleClusterOverlay == null) {
                    mGoogleClusterOverlay = new ClusterManager<>(mActivity, mGoogleMap);
                    mGoogleClusterOverlay.setAnimation(false);
                    mGoogleClusterOverlay.setRenderer(new ClusterRenderer(mActivity, mGoogleMap, mGoogleClusterOverlay));
                    mGoogleClusterOverlay.setOnClusterItemClickListener(this);
                    mGoogleMap.setOnCameraIdleListener(mGoogleClusterOverlay);
                    mGoogleMap.setOnMarkerClickListener(mGoogleClusterOverlay);
                } else {
                    mGoogleClusterOverlay.clearItems();
                }
            } else {
                mGoogleMap.setOnMarkerClickListener(this);
            }
        }

        // Captures the vehicle in the open info card so the loop can find its fresh record,
        // matched by vehicle ID; if several entries share that ID the last one wins.
        OpenVehicle shownVehicle = null;
        if (mVehicleInfo != null && mVehicleInfo.isShow()) {
            shownVehicle = mVehicleInfo.getOpenVehicle();
        }

        OpenVehicle currentV = null;
        for (OpenVehicle vehicle : mVehicles) {
            currentV = shownVehicle != null && shownVehicle.getVehicleId().equals(vehicle.getVehicleId()) ? vehicle : currentV;
            int gpsStatus = vehicle.getGpsStatus();
            String vehicleIcon = vehicle.getVehicleIcon();
            double lat = vehicle.getLat();
            double lng = vehicle.getLng();

            LatLng mapPosition = null;
            com.google.android.gms.maps.model.LatLng googleMapPosition = null;
            // 判断当前卡片是否显示在地图中-是否存在-
            // 是否发生和上次地位位置和类型相同
            if (isAMaps) {
                // The AMap position is needed below both for a new marker and for the bounds.
                mapPosition = new LatLng(lat, lng);
                // In cluster mode this lookup is skipped and the vehicle goes straight to the
                // cluster layer below.
                if (!isClusterOverlay) {
                    com.amap.api.maps.model.Marker marker = mVehicleMarkerArray.get(vehicle.getImei());
                    //旧的点位仍旧存在
                    if (marker != null) {
                        // The icon is refreshed on every poll, before deciding whether the marker
                        // itself can stay.
                        marker.setIcon(BitmapDescriptorFactory.fromView(createCarView(vehicle)));
                        OpenVehicle old = (OpenVehicle) marker.getObject();
                        if (old != null) {
                            double oldLat = old.getLat();
                            double oldLng = old.getLng();
                            int oldGpsStatus = old.getGpsStatus();
                            int oldDirection = old.getDirection();
                            int oldIsDoing = old.getIsDoing();
                            String oldVehicleIcon = old.getVehicleIcon();
                            // Three outcomes for an existing marker. Unchanged position, GPS
                            // status, isDoing value, icon, direction, and plate and name (not
                            // compared when the new value is empty) keep the marker and only swap
                            // in the new record. GPS status 2 with the same isDoing value slides
                            // the marker to the new spot. Anything else removes it so a fresh one
                            // is created below. Example: old 30.0000,120.0000, new
                            // 30.0005,120.0000, status 2, isDoing unchanged gives a slide; the
                            // same move with status 1 gives a new marker.
                            if (oldLat == lat && oldLng == lng && oldGpsStatus == gpsStatus && oldIsDoing == vehicle.getIsDoing() &&
                                    oldVehicleIcon.equals(vehicleIcon) && oldDirection == vehicle.getDirection() &&
                                    (TextUtils.isEmpty(vehicle.getPlateNo()) || vehicle.getPlateNo().equals(old.getPlateNo())) &&
                                    (TextUtils.isEmpty(vehicle.getVehicleName()) || vehicle.getVehicleName().equals(old.getVehicleName()))) {
                                marker.setObject(vehicle);
                                continue;
                            } else if (gpsStatus == 2 && oldIsDoing == vehicle.getIsDoing()) {
                                marker.setObject(vehicle);
                                moveHandler(marker, lat, lng);
                                continue;
                            } else {
                                // The marker leaves the map here; flashCar then stores its
                                // replacement under the same IMEI, overwriting this entry.
                                marker.remove();
                                marker.destroy();
                            }
                        }
                    }
                }
            } else {
                // The Google path consults its marker map regardless of cluster mode, with the
                // same three outcomes as the AMap path.
                googleMapPosition = new com.google.android.gms.maps.model.LatLng(lat, lng);
                com.google.android.gms.maps.model.Marker marker = mVehicleGoogleMarkerArray.get(vehicle.getImei());
                //旧的点位仍旧存在
                if (marker != null) {
                    // Google marker icons take a Bitmap, so the car view is rendered to one first.
                    marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(ClusterOverlayUtils.viewToBitmap(mActivity, createCarView(vehicle))));
                    OpenVehicle old = (OpenVehicle) marker.getTag();
                    if (old != null) {
                        double oldLat = old.getLat();
                        double oldLng = old.getLng();
                        int oldGpsStatus = old.getGpsStatus();
                        int oldDirection = old.getDirection();
                        int oldIsDoing = old.getIsDoing();
                        String oldVehicleIcon = old.getVehicleIcon();
                        if (oldLat == lat && oldLng == lng && oldGpsStatus == gpsStatus && oldIsDoing == vehicle.getIsDoing() &&
                                oldVehicleIcon.equals(vehicleIcon) && oldDirection == vehicle.getDirection() &&
                                (TextUtils.isEmpty(vehicle.getPlateNo()) || vehicle.getPlateNo().equals(old.getPlateNo())) &&
                                (TextUtils.isEmpty(vehicle.getVehicleName()) || vehicle.getVehicleName().equals(old.getVehicleName()))) {
                            marker.setTag(vehicle);
                            continue;
                        } else if (gpsStatus == 2 && oldIsDoing == vehicle.getIsDoing()) {
                            marker.setTag(vehicle);
                            moveHandler(marker, lat, lng);
                            continue;
                        } else {
                            marker.remove();
                        }
                    }
                }
            }

            // Vehicles hidden through the drawer filter are left out of the cluster layer
            // altogether, whereas individual markers are always created and hidden later through
            // onCarMarkerVisible.
            if (isClusterOverlay) {
                //已被左侧菜单过滤的车辆
                if (mLeftMenu != null && mLeftMenu.getFilterVehicles() != null && mLeftMenu.getFilterVehicles().contains(vehicle.getImei())) {
                    continue;
                }
                ClusterItem overlayItem = new ClusterItem(vehicle);

                if (isAMaps) {
                    mClusterOverlay.addClusterItem(overlayItem);
                    // Keeps the camera on the vehicle whose info card is open.
                    changeMapCenter(vehicle, overlayItem.getLatLng());
                } else {
                    mGoogleClusterOverlay.addItem(overlayItem);
                }
            } else {
                // Creates a marker for a vehicle that had none or whose marker was just removed.
                flashCar(createCarView(vehicle), vehicle, mapPosition, googleMapPosition);
            }

            //判断边界
            if (isAMaps) {
                // Only vehicles that reach this point enter the bounds; those skipped by a
                // continue above, whether unchanged, sliding or filtered, do not.
                if (builder != null) {
                    builder.include(mapPosition);
                }
            } else {
                if (googleMapPosition != null) {
                    googleBuilder.include(googleMapPosition);
                }
            }
        }

        if (isAMaps) {
            if (mClusterOverlay != null) {
                mClusterOverlay.onCameraChangeFinish(null);
            }
            if (isBounds) {
                // The device location joins the bounds only when both coordinates are above zero;
                // for example 31.2,121.5 is included but -33.9,151.2 is not.
                Location myLocation = mAMap.getMyLocation();
                if (myLocation != null && builder != null) {
                    double latitude = myLocation.getLatitude();
                    double longitude = myLocation.getLongitude();
                    if (latitude > 0 && longitude > 0) {
                        builder.include(new LatLng(latitude, longitude));
                    }
                    mBounds = builder.build();
                } else if (builder != null) {
                    mBounds = builder.build();
                }
                // The fit uses 200 px padding and is skipped while an info card is open, so the
                // camera stays on that vehicle. It is posted to the view so it runs on a later
                // main-thread pass rather than inside this call.
                if (mBounds != null && (mVehicleInfo == null || !mVehicleInfo.isShow())) {
                    mMapView.post(() -> mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBounds, 200)));
                }
            }
            // Centres on the single visible marker when there is exactly one: the loop keeps the
            // first visible marker, and on a second it resets to null and stops. With three
            // visible markers nothing moves; with one, the camera recentres on it.
            com.amap.api.maps.model.Marker markerOne = null;
            for (com.amap.api.maps.model.Marker marker : mVehicleMarkerArray.values()) {
                if (!marker.isVisible()) continue;
                if (markerOne != null) {
                    markerOne = null;
                    break;
                } else {
                    markerOne = marker;
                }
            }
            if (markerOne != null) {
                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(markerOne.getPosition()));
            }
        } else {
            if (mGoogleClusterOverlay != null) {
                // Re-runs clustering once all items for this poll have been added.
                mGoogleClusterOverlay.cluster();
            }
            // Fits the Google camera to the new vehicles at once, then, if location permission is
            // held, fetches the last known device location asynchronously and fits again with it
            // included. A null location leaves the first fit in place.
            if (isBounds && googleBuilder != null) {
                mGoogleBounds = googleBuilder.build();
                mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(mGoogleBounds, 200));
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    final com.google.android.gms.maps.model.LatLngBounds.Builder finalGoogleBuilder = googleBuilder;
                    mFusedLocationProviderClient.getLastLocation()
                            .addOnSuccessListener(mActivity, location -> {
                                if (location != null) {
                                    finalGoogleBuilder.include(new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()));
                                    mGoogleBounds = finalGoogleBuilder.build();
                                    mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(mGoogleBounds, 200));
                                }
                            });
                }
            }

            // Same single-visible-marker rule as the AMap branch above.
            com.google.android.gms.maps.model.Marker markerOne = null;
            for (com.google.android.gms.maps.model.Marker marker : mVehicleGoogleMarkerArray.values()) {
                if (!marker.isVisible()) continue;
                if (markerOne != null) {
                    markerOne = null;
                    break;
                } else {
                    markerOne = marker;
                }
            }
            if (markerOne != null) {
                mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(markerOne.getPosition()));
            }
        }

        // Refreshes the open card with the record found in the loop; if that vehicle is no longer
        // in the list the card keeps its old data.
        if (mVehicleInfo != null && mVehicleInfo.isShow()) {
            if (currentV != null) {
                mVehicleInfo.setOpenVehicle(currentV);
                mVehicleInfo.updateOpenVehicleInfo();
            }
        }

        // In mock mode the badge and add-vehicle button are shown and the guide dialog appears
        // once; otherwise both views are hidden.
        if (mLeftMenu != null) {
            if (mLeftMenu.isMockData()) {
                if (showVehicleGuide) {
                    showGuide();
                    showVehicleGuide = false;
                }
                mBadge.setVisibility(View.VISIBLE);
                mAddVehicle.setVisibility(View.VISIBLE);
            } else {
                mBadge.setVisibility(View.GONE);
                mAddVehicle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the guide dialog once, non-cancelable, and shows it on every call, from addCar's
     * mock branch or the add-vehicle button.
     */
    private void showGuide() {
        if (mVehicleGuideDialog == null) {
            mVehicleGuideDialog = new MapVehicleGuideDialog()
                    .setBaseFragment(this);
            mVehicleGuideDialog.setCancelable(false);
        }
        mVehicleGuideDialog.show(getChildFragmentManager(), "map_vehicle_guide");
    }

    /**
     * 小车平滑移动到新的火星坐标（lat，lng）
     *
     * @param carMarker
     * @param lat
     * @param lng
     */
    private void moveHandler(final Object carMarker, final double lat, final double lng) {
        // Slides an AMap or Google marker from its current position to lat,lng over about one
        // second. The start comes from the marker and the record from its attached object or tag;
        // nothing moves when either latitude is zero or the position is unchanged, and steps under
        // 0.0001 degrees on both axes are applied in one jump.
        LatLng endLatLng = null;
        LatLng startLatLng = null;
        com.google.android.gms.maps.model.LatLng googleEndLatLng = null;
        com.google.android.gms.maps.model.LatLng googleStartLatLng = null;
        //车机数据
        OpenVehicle vehicle = null;

        // The marker's type decides which SDK's positions are filled; any other object leaves them
        // all null, and the zero-latitude check below ends the call.
        if (carMarker instanceof com.amap.api.maps.model.Marker) {
            //车辆上一次停留的位置
            startLatLng = ((com.amap.api.maps.model.Marker) carMarker).getPosition();
            vehicle = (OpenVehicle) ((com.amap.api.maps.model.Marker) carMarker).getObject();
            //车辆变更的位置信息
            endLatLng = new LatLng(lat, lng);
        } else if (carMarker instanceof Marker) {
            //车辆上一次停留的位置
            googleStartLatLng = ((Marker) carMarker).getPosition();
            vehicle = (OpenVehicle) ((Marker) carMarker).getTag();
            //车辆变更的位置信息
            googleEndLatLng = new com.google.android.gms.maps.model.LatLng(lat, lng);
        }

        //上个坐标值
        double startLat = 0d;
        double startLng = 0d;
        // Only one of the two start points is non-null, so these blocks take whichever SDK the
        // marker belongs to.
        if (startLatLng != null) {
            startLat = startLatLng.latitude;
            startLng = startLatLng.longitude;
        }
        if (googleStartLatLng != null) {
            startLat = googleStartLatLng.latitude;
            startLng = googleStartLatLng.longitude;
        }
        //原始位置-当前位置
        double latadd = 0d, lngadd = 0d;
        if (endLatLng != null) {
            latadd = endLatLng.latitude - startLat;
            lngadd = endLatLng.longitude - startLng;
        }
        if (googleEndLatLng != null) {
            latadd = googleEndLatLng.latitude - startLat;
            lngadd = googleEndLatLng.longitude - startLng;
        }
        //1.位置信息不存在
        //2.或者坐标为零-异常情况
        //3.经度和纬度均未变化
        if (startLat == 0d || lat == 0d || (latadd == 0d && lngadd == 0d)) {
            // Returns for a start latitude of zero, a target latitude of zero, or no movement on
            // either axis.
            return;
        }

        //极小距离的移动直接定位
        if (Math.abs(latadd) < 0.0001 && Math.abs(lngadd) < 0.0001) {
            // Example: a change of 0.00005 in latitude and 0.00003 in longitude is under 0.0001 on
            // both axes, so the marker is set directly without animation.
            if (carMarker instanceof com.amap.api.maps.model.Marker) {
                endLatLng = new LatLng(lat, lng);
                ((com.amap.api.maps.model.Marker) carMarker).setPosition(endLatLng);
            } else {
                googleEndLatLng = new com.google.android.gms.maps.model.LatLng(lat, lng);
                ((Marker) carMarker).setPosition(googleEndLatLng);
            }

            return;
        }

        // Frame timing uses uptimeMillis, which is not affected by wall-clock changes.
        final long startTime = SystemClock.uptimeMillis();
        final float duration = 1000f;//1秒移动结束
        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        // Each call owns a new Handler on the calling thread's looper and its own frame loop.
        Handler handler = new Handler();
        double finalStartLat = startLat;
        double finalStartLng = startLng;
        OpenVehicle finalVehicle = vehicle;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    long elapsed = SystemClock.uptimeMillis() - startTime;
                    // t is the fraction of the 1000 ms that has passed; the interpolator eases it
                    // so the marker speeds up and then slows. Example: start latitude 30.0000, end
                    // 30.0010, after 500 ms t is 0.5, v is 0.5 and the marker sits at 30.0005.
                    float t = elapsed / duration;
                    float v = interpolator.getInterpolation(t);
                    double maplat = finalStartLat * (1 - v) + lat * v;
                    double maplng = finalStartLng * (1 - v) + lng * v;

                    if (carMarker instanceof com.amap.api.maps.model.Marker) {
                        LatLng latLngNew = new LatLng(maplat, maplng);
                        // On AMap a frame moves the marker only when the step is more than one
                        // metre, and each applied step also recentres the camera if this vehicle's
                        // card is open. Google frames always set the position.
                        float distance = AMapUtils.calculateLineDistance(((com.amap.api.maps.model.Marker) carMarker).getPosition(), latLngNew);
                        if (distance > 1) {
                            ((com.amap.api.maps.model.Marker) carMarker).setPosition(latLngNew);
                            changeMapCenter(finalVehicle, latLngNew);
                        }
                    } else {
                        com.google.android.gms.maps.model.LatLng googleLatLngNew = new com.google.android.gms.maps.model.LatLng(maplat, maplng);
                        ((Marker) carMarker).setPosition(googleLatLngNew);
                    }

                    // Frames repeat every 10 ms; the first frame that sees t of at least 1 is the
                    // last.
                    if (t < 1) {
                        handler.postDelayed(this, 10);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace(System.err);
                }
            }
        });
    }

    /**
     * Moves the AMap camera to latLng only when the info card is open for the vehicle with the
     * same IMEI; another vehicle, a null vehicle or a closed card returns at once. Both callers in
     * this class are on AMap paths.
     */
    void changeMapCenter(OpenVehicle vehicle, LatLng latLng) {
        //当前展示的车辆信息
        if (mVehicleInfo == null || !mVehicleInfo.isShow() || vehicle == null
                || !mVehicleInfo.getOpenVehicle().getImei().equals(vehicle.getImei())) {
            return;
        }

        // In cluster mode the move is animated and posted to the view; otherwise it jumps at once,
        // as happens on every moveHandler frame.
        if (isClusterOverlay) {
            mMapView.post(() -> mAMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng)));
        } else {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
    }

    /**
     * Adds a new marker for one vehicle on the active SDK, attaches the vehicle as its object or
     * tag, and stores it under the IMEI, replacing any earlier entry for that IMEI. Does nothing
     * while the matching map object is null. On Google a null marker is still stored, and addCar
     * then treats that IMEI as having no marker.
     */
    private void flashCar(View view, OpenVehicle vehicle, LatLng mapPosition, com.google.android.gms.maps.model.LatLng googleMapPosition) {
        if (isAMaps) {
            if (mAMap != null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory.fromView(view));
                markerOptions.position(mapPosition);
                com.amap.api.maps.model.Marker marker = mAMap.addMarker(markerOptions);
                marker.setObject(vehicle);
                mVehicleMarkerArray.put(vehicle.getImei(), marker);
            }
        } else {
            if (mGoogleMap != null) {
                Bitmap bitmap = ClusterOverlayUtils.viewToBitmap(mActivity, view);
                com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
                options.position(googleMapPosition);
                options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
                com.google.android.gms.maps.model.Marker marker = mGoogleMap.addMarker(options);
                if (marker != null) {
                    marker.setTag(vehicle);
                }

                mVehicleGoogleMarkerArray.put(vehicle.getImei(), marker);
            }
        }

    }

    /**
     * 渲染小车视图
     *
     * @param vehicle
     */
    private View createCarView(OpenVehicle vehicle) {
        // Builds the car icon view for one vehicle; addCar and flashCar turn it into AMap or
        // Google marker icons.
        return ClusterOverlayUtils.createSingleMarkerCar(mActivity, vehicle);
    }

    /**
     * 获取监控列表
     */
    private void requestVehicle() {
        // The first call only constructs the drawer menu and registers this fragment as its
        // MapDrawerMenuDataListener; later calls ask it for data with requestData. Nothing here
        // reschedules polling, so the loop continues only when onVehiclesData reaches
        // handlerRequest. Exceptions are caught and ignored, and a missing drawer layout leaves
        // mLeftMenu null.
        try {
            //请求左侧菜单
            if (mLeftMenu == null) {
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                if (drawerLayout != null) {
                    mLeftMenu = new DrawerLayoutLeftMenu(this, drawerLayout);
                    mLeftMenu.setMapDrawerMenuDataListener(this);
                }
            } else {
                mLeftMenu.requestData();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Both map SDKs call this same method. On AMap it sets up the location marker with a
     * transparent accuracy circle, enables it and zooms to level 17; on either map it then posts a
     * poll immediately.
     */
    @Override
    public void onMapLoaded() {
        SLog.e("onMapLoaded...");
        if (isAMaps) {
            myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            myLocationStyle.strokeColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的边框颜色的方法。
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置定位蓝点精度圆圈的填充颜色的方法。
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            mAMap.setMyLocationStyle(myLocationStyle);
            mAMap.setMyLocationEnabled(true);
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(17f));
        }

        handlerData(0);
    }

    /**
     * 取消模拟数据
     */
    public void mockSetting() {
        // Leaves mock mode: when the drawer is showing mock data, the map, the drawer tree and the
        // mock flag are all cleared. With no menu or with real data it does nothing.
        if (mLeftMenu != null && mLeftMenu.isMockData()) {
            clearMaps();
            mLeftMenu.cleanTreeView();
            mLeftMenu.setMockData(false);
        }
    }

    /**
     * Schedules one poll after delayMillis. A poll already queued for this fragment is removed
     * first, so at most one is pending: calling handlerData(0) while a 5000 ms poll waits cancels
     * it and polls at once.
     */
    public void handlerData(long delayMillis) {
        if (mHandler == null) {
            mHandler = new Handler();
        } else {
            mHandler.removeCallbacks(this);
        }
        mHandler.postDelayed(this, delayMillis);
    }

    /**
     * Drops a queued poll, if any; the handler itself is kept.
     */
    public void removeHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
        }
    }

    /**
     * When the gate is closed, as after onPause, a run that was already queued removes further
     * runs instead of requesting data.
     */
    @Override
    public void run() {
        if (mHandlerRequestData) {
            requestVehicle();
        } else {
            removeHandler();
        }
    }

    /**
     * In cluster mode the marker's object is a Cluster: a tap on a group of several vehicles zooms
     * to fit them with 100 dp padding, and a single-item cluster opens that vehicle's card.
     * Otherwise the object is the vehicle itself. Returning false leaves the SDK's default click
     * handling active.
     */
    @Override
    public boolean onMarkerClick(com.amap.api.maps.model.Marker marker) {
        if (isClusterOverlay) {
            Cluster cluster = (Cluster) marker.getObject();
            if (cluster != null) {
                List<ClusterItem> list = cluster.getClusterItems();
                if (list.size() > 1) {
                    mMapView.post(() -> {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (ClusterItem item : list) {
                            builder.include(item.getLatLng());
                        }
                        LatLngBounds latLngBounds = builder.build();
                        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, SizeUtils.dp2px(mActivity, 100f)));
                    });
                } else {
                    showVehicleInfo(list.get(0).getVehicle());
                }
            }
        } else {
            showVehicleInfo((OpenVehicle) marker.getObject());
        }

        return false;
    }

    /**
     * Google marker taps arrive here when clustering is off; the tag set by flashCar is the
     * vehicle, and a null tag is ignored by showVehicleInfo.
     */
    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        showVehicleInfo((OpenVehicle) marker.getTag());
        return false;
    }

    /**
     * Opens or refreshes the info card for a vehicle and zooms to it, to 21 on AMap and 20 on
     * Google. Clearing the search text also empties the result list through onTextChanged. The
     * dialog is shown only when it is neither shown nor added, so it is never added twice;
     * otherwise its contents are refreshed. It reads mLeftMenu, so the drawer menu must exist by
     * then.
     */
    private void showVehicleInfo(OpenVehicle vehicle) {
        if (vehicle == null) return;
        KeyboardUtils.hideSoftInput(mSearch);
        mSearch.setText(null);
        if (mVehicleInfo == null) {
            mVehicleInfo = new MapVehicleInfoDialog()
                    .setFragment(this);
        }
        mVehicleInfo.setOpenVehicle(vehicle);
        mVehicleInfo.setMockData(mLeftMenu.isMockData());
        if (!mVehicleInfo.isShow() && !mVehicleInfo.isAdded()) {
            mVehicleInfo.show(getChildFragmentManager(), "vehicle_info");
        } else {
            mVehicleInfo.updateOpenVehicleInfo();
        }

        if (isAMaps) {
            LatLng point = new LatLng(vehicle.getLat(), vehicle.getLng());
            //改变地图的缩放比
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 21f));
        } else {
            com.google.android.gms.maps.model.LatLng point = new com.google.android.gms.maps.model.LatLng(vehicle.getLat(), vehicle.getLng());
            mGoogleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(point, 20f));
        }
    }

    /**
     * 关闭车辆信息弹窗
     */
    public boolean dismissVehicleInfo() {
        // Returns true when an open card was dismissed and false when none was open.
        if (mVehicleInfo != null && mVehicleInfo.isShow()) {
            mVehicleInfo.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Builds the settings popup once and reuses it. After each show the cluster, traffic and map
     * type titles are rewritten from the current flags, which can change between calls.
     */
    private void showSetting() {
        if (mMenu == null) {
            mMenu = new PopMenuHelper(R.menu.map_setting, mSetting, item -> {
                switch (item.getItemId()) {
                    case R.id.cluster:
                        // Resetting both bounds makes the next addCar refit the camera to the new
                        // layout.
                        mGoogleBounds = null;
                        mBounds = null;
                        // The cluster toggle is stored, the map is cleared, and data is fetched
                        // again, either by creating the drawer menu if missing or by clearing its
                        // tree and refreshing.
                        isClusterOverlay = !isClusterOverlay;
                        SharedUtils.putData(CLUSTER_OVERLAY, isClusterOverlay);
                        clearMaps();
                        if (mLeftMenu == null) {
                            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                            mLeftMenu = new DrawerLayoutLeftMenu(this, drawerLayout);
                            mLeftMenu.setMapDrawerMenuDataListener(this);
                        } else {
                            mLeftMenu.cleanTreeView();
                            refresh();
                        }
                        if (mAMap != null) {
                            if (isClusterOverlay) {
                                // Clustered mode allows zoom up to 30 and split markers cap it at
                                // 18; changeToAMap applies the same limits when the map is built.
                                mAMap.setMaxZoomLevel(30);
                                Solriria.getSession().activityLog("监控", "聚合显示");
                            } else {
                                mAMap.setMaxZoomLevel(18);
                                Solriria.getSession().activityLog("监控", "分开显示");
                            }
                        }
                        break;
                    case R.id.road_condition:
                        // Traffic is toggled, stored and applied to whichever map object exists.
                        isRoadCondition = !isRoadCondition;
                        SharedUtils.putData(ROAD_CONDITION, isRoadCondition);
                        if (isAMaps && mAMap != null) {
                            mAMap.setTrafficEnabled(isRoadCondition);
                        } else if (mGoogleMap != null) {
                            mGoogleMap.setTrafficEnabled(isRoadCondition);
                        }
                        Solriria.getSession().activityLog("监控", "路况");
                        break;
                    case R.id.map_type_1:
                        // Each map type choice stores its number, which onMapReady and
                        // changeToAMap read back; on Google, type 2 becomes hybrid and type 3 is
                        // the normal type with a night style.
                        SharedUtils.putData(MAP_TYPE, 1);
                        mMapType = 1;
                        //google
                        if (isAMaps) {
                            mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
                        } else {
                            mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mActivity, R.raw.google_default_style));
                            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        Solriria.getSession().activityLog("监控", "标准地图");
                        break;
                    case R.id.map_type_2:
                        SharedUtils.putData(MAP_TYPE, 2);
                        mMapType = 2;
                        //google
                        if (isAMaps) {
                            mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                        } else {
                            mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mActivity, R.raw.google_default_style));
                            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }
                        Solriria.getSession().activityLog("监控", "卫星地图");
                        break;
                    case R.id.map_type_3:
                        SharedUtils.putData(MAP_TYPE, 3);
                        mMapType = 3;
                        //google
                        if (isAMaps) {
                            mAMap.setMapType(AMap.MAP_TYPE_NIGHT);
                        } else {
                            mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mActivity, R.raw.google_night_style));
                            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                        Solriria.getSession().activityLog("监控", "夜间地图");
                        break;
                    case R.id.refresh_setting:
                        if (mMapRefresh == null) {
                            mMapRefresh = new EditorDialog();
                            mMapRefresh.setOnConfirmListener(v -> {
                                String time = mMapRefresh.value();
                                if (TextUtils.isEmpty(time)) {
                                    ToastUtil.error(mActivity, mMapRefresh.getEditorHintResId());
                                    return;
                                }
                                // The dialog takes seconds and the value is stored in
                                // milliseconds. Example: 3 becomes 3000 and is saved; 0 becomes 0,
                                // below 1000, and is rejected with a toast. A poll already queued
                                // keeps its delay; handlerRequest reads the new value when it next
                                // reschedules.
                                long timerData = Long.parseLong(time) * 1000;
                                if (timerData < 1000) {
                                    ToastUtil.error(mActivity, R.string.toast_map_editor_min_time);
                                    return;
                                }

                                SharedUtils.putData(GET_ALL_LNG_LAT_TIMER, timerData);
                                mMapRefresh.dismiss();
                                ToastUtil.success(mActivity, R.string.toast_setting_success);
                            });
                        }
                        // Prefills the dialog with the stored interval in seconds, or 5 when
                        // nothing is stored.
                        long timer = SharedUtils.getLong(GET_ALL_LNG_LAT_TIMER, GET_ALL_LNG_LAT_TIMER_DEFAULT);
                        mMapRefresh.setDefaultValue(String.valueOf(timer / 1000));
                        mMapRefresh.show(mActivity.getSupportFragmentManager(), "refresh");
                        Solriria.getSession().activityLog("监控", "刷新设置");
                        break;
                    case R.id.fence:
                        if (mMapFence == null) {
                            // The fence dialog is created once and given this fragment;
                            // resetMockData and onActivityResult also use it.
                            mMapFence = new MapFenceDialog();
                            mMapFence.setMapManagerFragment(this);
                        }
                        mMapFence.show(getChildFragmentManager(), "map_fence");
                        Solriria.getSession().activityLog("监控", "电子围栏");
                        break;
                    case R.id.helper:
                        WebHighActivity.startWebView(getContext(), "https://help.example/");
                        Solriria.getSession().activityLog("监控", "帮助中心");
                        break;
                }
                return false;
            });
        }
        mMenu.showMenu(mActivity);
        mMenu.getMenu().getMenu().findItem(R.id.cluster).setTitle(isClusterOverlay ? R.string.label_cluster_split : R.string.label_cluster_merge);
        mMenu.getMenu().getMenu().findItem(R.id.road_condition).setTitle(isRoadCondition ? R.string.label_map_road_condition_close : R.string.label_map_road_condition_open);
        MenuItem mapType = mMenu.getMenu().getMenu().findItem(R.id.map_type);
        switch (mMapType) {
            case 1:
                mapType.setTitle(R.string.label_map_type_1);
                break;
            case 2:
                mapType.setTitle(R.string.label_map_type_2);
                break;
            case 3:
                mapType.setTitle(R.string.label_map_type_3);
                break;
        }
    }

    /**
     * 清理地图元素
     */
    public void clearMaps() {
        // Removes everything drawn on both maps and forgets both bounds, both marker maps and both
        // cluster layers, so the next addCar starts from scratch, refits the camera and builds
        // whatever cluster layer it needs.
        if (mAMap != null) {
            mAMap.clear();
        }
        mBounds = null;
        if (mGoogleMap != null) {
            mGoogleMap.clear();
        }
        mGoogleBounds = null;
        if (mVehicleMarkerArray != null) {
            mVehicleMarkerArray.clear();
        }
        if (mVehicleGoogleMarkerArray != null) {
            mVehicleGoogleMarkerArray.clear();
        }
        if (mClusterOverlay != null) {
            mClusterOverlay.onDestroy();
            mClusterOverlay = null;
        }

        if (mGoogleClusterOverlay != null) {
            mGoogleClusterOverlay.clearItems();
            mGoogleClusterOverlay = null;
        }
    }

    private void changeToGoogleMaps() {
        // Starts the Google view from the AMap camera's target and zoom with no tilt or bearing,
        // or with defaults when there is no AMap camera.
        if (mAMap != null && mAMap.getCameraPosition() != null) {
            float zoomLevel = mAMap.getCameraPosition().zoom;
            double geoLat = mAMap.getCameraPosition().target.latitude;
            double geoLng = mAMap.getCameraPosition().target.longitude;
            mGoogleMapView = new MapView(mActivity, new GoogleMapOptions().camera(new com.google.android.gms.maps.model.CameraPosition(new com.google.android.gms.maps.model.LatLng(geoLat, geoLng), zoomLevel, 0f, 0f)));
        } else {
            mGoogleMapView = new com.google.android.gms.maps.MapView(mActivity);
        }

        // The view is created in code, so its onCreate and onResume are called here directly.
        mGoogleMapView.onCreate(null);
        mGoogleMapView.onResume();
        // Index 0 places the map beneath the other children of the map layout.
        mMapLayout.addView(mGoogleMapView, 0, mMapParams);
        // The GoogleMap arrives later through onMapReady; until then mGoogleMap may still be null.
        mGoogleMapView.getMapAsync(this);
        if (mFusedLocationProviderClient == null) {
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mActivity);
        }
        if (mMapView != null) {
            // The AMap view is kept for 500 ms, so the two views overlap briefly, and is then
            // hidden, removed and destroyed.
            mGoogleMapView.postDelayed(() -> {
                mMapView.setVisibility(View.GONE);
                mMapLayout.removeView(mMapView);
                if (mMapView != null) {
                    mMapView.onDestroy();
                    mMapView = null;
                }
            }, 500);
        }
    }

    /**
     * Applies the stored traffic flag and map type to the new Google map, turns off the zoom
     * buttons, tilt, rotation and my-location button, and registers this fragment for map-loaded
     * and marker-click events. The location layer is enabled only if fine location permission is
     * already held.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setTrafficEnabled(isRoadCondition);


        switch (mMapType) {
            case 1:
                //google
                mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mActivity, R.raw.google_default_style));
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 2:
                mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mActivity, R.raw.google_default_style));
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case 3:
                mGoogleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mActivity, R.raw.google_night_style));
                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
        }

        //默认缩放控件
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        //3D
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
        mGoogleMap.setOnMapLoadedCallback(this);
        mGoogleMap.setOnMarkerClickListener(this);
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * 切换高德地图
     */
    private void changeToAMap() {
        // Mirror of changeToGoogleMaps: the AMap view starts from the Google camera when one
        // exists, is created and resumed directly, and is placed at index 0 of the map layout.
        if (mGoogleMap != null) {
            float zoomLevel = mGoogleMap.getCameraPosition().zoom;
            double geoLat = mGoogleMap.getCameraPosition().target.latitude;
            double geoLng = mGoogleMap.getCameraPosition().target.longitude;
            mMapView = new TextureMapView(mActivity, new AMapOptions().camera(new com.amap.api.maps.model.CameraPosition(new LatLng(geoLat, geoLng), zoomLevel, 0f, 0f)));
        } else {
            mMapView = new TextureMapView(mActivity);
        }

        mMapView.onCreate(null);
        mMapView.onResume();
        mMapLayout.addView(mMapView, 0, mMapParams);

        // Unlike Google, the AMap map object is available at once, so type, traffic, controls,
        // zoom limit and listeners are set right away. The stored type number goes to setMapType
        // as it is, whereas showSetting passes the AMap type constants.
        mAMap = mMapView.getMap();
        //设置地图模式
        mAMap.setMapType(mMapType);
        //路况
        mAMap.setTrafficEnabled(isRoadCondition);

        //高德默认控件
        mAMap.getUiSettings().setZoomControlsEnabled(true);
        //指南针
        mAMap.getUiSettings().setCompassEnabled(true);
        //控制手势交互
        mAMap.getUiSettings().setAllGesturesEnabled(true);
        if (isClusterOverlay) {
            mAMap.setMaxZoomLevel(30);
        } else {
            mAMap.setMaxZoomLevel(18);
        }
        //地图内容许可字号
        mMapNumber.setText(mAMap.getMapContentApprovalNumber());
        //地图监听器
        mAMap.setOnMarkerClickListener(this);
        // onMapLoaded posts the first poll once AMap finishes loading.
        mAMap.setOnMapLoadedListener(this);


        if (mGoogleMapView != null) {
            // An existing Google view fades out over 500 ms; only when the fade ends is it
            // removed, destroyed and set to null.
            mGoogleMapView.animate().alpha(0).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mGoogleMapView.setVisibility(View.GONE);
                    mMapLayout.removeView(mGoogleMapView);
                    mGoogleMapView.onDestroy();
                    mGoogleMapView = null;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Handles the toolbar and overlay buttons. Refresh clears the drawer tree before polling
     * again; tapping the search box closes any open card; the list button opens the drawer,
     * creating it on first use; add-vehicle shows the guide; the GPS layout opens the contact
     * dialog and the service button opens a web page.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting:
                showSetting();
                Solriria.getSession().activityLog("监控", "设置");
                break;
            case R.id.refresh:
                if (mLeftMenu != null) {
                    mLeftMenu.cleanTreeView();
                }
                refresh();
                Solriria.getSession().activityLog("监控", "刷新");
                break;
            case R.id.search:
                dismissVehicleInfo();
                break;
            case R.id.vehicle_all_lnglats:
                if (mLeftMenu == null) {
                    //链接左侧菜单
                    DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                    mLeftMenu = new DrawerLayoutLeftMenu(this, drawerLayout);
                    mLeftMenu.setMapDrawerMenuDataListener(this);
                }
                mLeftMenu.open();
                dismissVehicleInfo();
                Solriria.getSession().activityLog("监控", "监控列表");
                break;
            case R.id.add_vehicle:
                showGuide();
                break;
            case R.id.map_gps_layout:
                ContactServiceDialog.open(mActivity);
                break;
            case R.id.open_service:
                WebHighActivity.startWebView(mActivity, "https://service.example/#/module/chat-ai/chat-ai?title=false");
                break;
        }
    }

    /**
     * Closes the card and polls at once. The refresh button is disabled for one second afterwards,
     * so repeated taps within that second do not trigger more polls.
     */
    public void refresh() {
        dismissVehicleInfo();
        handlerData(0);
        mRefresh.setEnabled(false);
        mRefresh.postDelayed(() -> mRefresh.setEnabled(true), 1000);
    }

    /**
     * Gaining focus in the search box closes any open info card; losing focus changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            dismissVehicleInfo();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text, or no vehicles loaded yet, just clears the results.
        if (TextUtils.isEmpty(s) || mVehicles == null || mVehicles.isEmpty()) {
            mAdapter.clear();
            return;
        }
        SearchModelTask<OpenVehicle> task = new SearchModelTask<OpenVehicle>(mVehicles, mAdapter, new SearchModelTask.OnSearchModelDoInBackgroundListener<OpenVehicle>() {
            @Override
            public List<OpenVehicle> doInBackground(List<OpenVehicle> models, String keywords) {
                // The keyword is upper-cased and matched with contains, so typing "ab" finds a
                // plate such as "XAB12", but a field stored as "abc" does not match.
                String word = keywords.toUpperCase();
                List<OpenVehicle> vehicles = new ArrayList<>();
                for (OpenVehicle v : mVehicles) {
                    // Expects plate number, driver name and driver phone to be non-null on every
                    // vehicle; the vehicle name is checked for emptiness first.
                    if (v.getPlateNo().contains(word) ||
                            v.getDriverName().contains(word) ||
                            v.getDriverPhone().contains(word) ||
                            (!TextUtils.isEmpty(v.getVehicleName()) && v.getVehicleName().contains(word))) {
                        vehicles.add(v);
                    }
                }
                return vehicles;
            }
        });
        // The trimmed text is searched on a background task that was given mAdapter for its
        // results.
        task.execute(new String[]{s.toString().trim()});
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * A tapped search result opens its card, which also clears the search text.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        showVehicleInfo(mAdapter.getItem(position));
    }

    /**
     * Makes the GPS contact layout visible while the host activity is attached and the layout is
     * not already shown.
     */
    private void showGpsContacts() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && !mMapsGpsLayout.isShown()) {
            mMapsGpsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 监听到车辆监控数据
     *
     * @param response      响应
     * @param requestWork   请求内容
     * @param responseWork  响应内容
     */
    @Override
    public void onVehiclesData(List<OpenVehicle> response, RequestWork requestWork, ResponseWork responseWork) {
        // Receives the result of a drawer data request. Mock data shows the GPS contact layout and
        // real data hides it. A success stores the list, redraws and schedules the next poll.
        if (mLeftMenu != null && mLeftMenu.isMockData()) {
            showGpsContacts();
        } else {
            mMapsGpsLayout.setVisibility(View.GONE);
        }
        if (responseWork.isSuccess()) {
            mVehicles = response;
            addVehicleData();
        } else if (responseWork instanceof GetAllLngLatsGroupResp) {
            // On a failed group-position response the AMap location style moves from the LOCATE
            // type set in onMapLoaded to LOCATION_TYPE_SHOW.
            if (myLocationStyle != null && mAMap != null) {
                myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
                mAMap.setMyLocationStyle(myLocationStyle);
            }

            //空数据-创建一个模拟数据数据让用户参考
            if (((GetAllLngLatsGroupResp) responseWork).getCode() == 104 && requestWork instanceof GetAllLngLatsReq &&
                    TextUtils.isEmpty(((GetAllLngLatsReq) requestWork).getStatus())) {
                // Code 104 for a request with no status filter switches to mock mode: the map is
                // cleared, clustering is turned off without being stored, and the menu is asked
                // for data again. Any other failed group response just schedules the next poll;
                // other failed responses schedule nothing, so polling waits for refresh, onResume
                // or onMapLoaded.
                clearMaps();
                isClusterOverlay = false;
                mLeftMenu.setMockData(true);
                requestVehicle();
            } else {
                handlerRequest();
            }
        }
    }

    /**
     * Drawer taps on a vehicle open its card.
     */
    @Override
    public void onClickVehicle(OpenVehicle vehicle) {
        showVehicleInfo(vehicle);
    }

    /**
     * Shows or hides the individual marker for one vehicle, found by IMEI; an empty IMEI, an empty
     * marker map or an unknown IMEI is ignored. On AMap this applies only when clustering is off.
     */
    @Override
    public void onCarMarkerVisible(OpenVehicle vehicle, boolean visible) {
        String imei = vehicle.getImei();
        if (TextUtils.isEmpty(imei)) return;

        if (isAMaps) {
            if (!isClusterOverlay && mVehicleMarkerArray != null && !mVehicleMarkerArray.isEmpty()) {
                com.amap.api.maps.model.Marker marker = mVehicleMarkerArray.get(imei);
                if (marker != null) {
                    marker.setVisible(visible);
                }
            }
        } else {
            if (mVehicleGoogleMarkerArray != null && !mVehicleGoogleMarkerArray.isEmpty()) {
                com.google.android.gms.maps.model.Marker marker = mVehicleGoogleMarkerArray.get(imei);
                if (marker != null) {
                    marker.setVisible(visible);
                }
            }
        }

    }

    /**
     * In cluster mode the drawer filter is applied only when items are added, so the cluster layer
     * is dropped and a fresh poll rebuilds it from the filtered set.
     */
    @Override
    public void onCarMarkerChangeFinish() {
        if (isClusterOverlay) {
            if (mClusterOverlay != null) {
                mClusterOverlay.onDestroy();
                mClusterOverlay = null;
            }
            refresh();
        }
    }

    /**
     * Draws the latest list, then schedules the next poll.
     */
    private void addVehicleData() {
        addCar();
        handlerRequest();
    }

    /**
     * Reschedules only while the host MainActivity reports this fragment as current, so polling
     * stops while another fragment is shown. The delay is read from storage on every call.
     */
    private void handlerRequest() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && mainActivity.getCurrentFragment() == this) {
            handlerData(SharedUtils.getLong(GET_ALL_LNG_LAT_TIMER, GET_ALL_LNG_LAT_TIMER_DEFAULT));
        }
    }

    /**
     * Destroys the AMap cluster layer and drops the shared static handler; a later handlerData
     * creates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mClusterOverlay != null) {
            mClusterOverlay.onDestroy();
        }

        if (mHandler != null) {
            mHandler = null;
        }
    }

    /**
     * Returning true marks the tap as handled here.
     */
    @Override
    public boolean onClusterItemClick(ClusterItem clusterItem) {
        showVehicleInfo(clusterItem.getVehicle());
        return true;
    }

    /**
     * A ReloadCode result of type changeFence closes the fence dialog if shown and passes it the
     * changed id. Otherwise a SCAN_CODE result hands the scanned IMEI to the guide dialog, if one
     * exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Constants.ReloadCode) {
            if (data != null) {
                String type = data.getStringExtra("type");
                if ("changeFence".equals(type)) {
                    if (mMapFence != null) {
                        if (mMapFence.isShow()) {
                            mMapFence.dismiss();
                        }
                        mMapFence.onChange(data.getStringExtra("id"));
                    }
                }
            }
        } else {
            switch (requestCode) {
                case VehicleAddActivity.SCAN_CODE:
                    if (data != null) {
                        String imei = data.getStringExtra("ScanQRCodeActivity");
                        if (mVehicleGuideDialog != null) {
                            mVehicleGuideDialog.setImei(imei);
                        }
                    }
                    break;
            }
        }

    }
}
