package com.solriria.personal.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.solriria.personal.R;
import com.work.util.SizeUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the vehicles on an AMap map: items closer than the cluster radius (in screen pixels at
 * the current zoom) share one marker. A group of one is drawn as its vehicle, a larger group as a
 * circle with the count. Every marker's object is its Cluster. The grouping is redone when the
 * camera stops moving.
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener {

    private final AMap mAMap;
    private final Context mContext;
    private final int mClusterSize;
    /**
     * Keyed by IMEI: the fragment adds every vehicle again on each poll, which replaces the old item.
     */
    private final Map<String, ClusterItem> mClusterItems = new LinkedHashMap<>();
    private final List<Marker> mMarkers = new ArrayList<>();

    public ClusterOverlay(TextureMapView mapView, int clusterSize, Context context) {
        this.mAMap = mapView.getMap();
        this.mClusterSize = clusterSize;
        this.mContext = context;
        mAMap.setOnCameraChangeListener(this);
    }

    public void addClusterItem(ClusterItem item) {
        mClusterItems.put(item.getVehicle().getImei(), item);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        removeMarkers();
        // Metres covered by the cluster radius at the current zoom.
        double distance = mAMap.getScalePerPixel() * mClusterSize;
        List<Cluster> clusters = new ArrayList<>();
        for (ClusterItem item : mClusterItems.values()) {
            Cluster cluster = null;
            for (Cluster c : clusters) {
                if (AMapUtils.calculateLineDistance(item.getLatLng(), c.getCenter()) < distance) {
                    cluster = c;
                    break;
                }
            }
            if (cluster == null) {
                cluster = new Cluster(item.getLatLng());
                clusters.add(cluster);
            }
            cluster.addClusterItem(item);
        }
        for (Cluster cluster : clusters) {
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(cluster.getCenter())
                    .icon(BitmapDescriptorFactory.fromView(createView(cluster)));
            Marker marker = mAMap.addMarker(options);
            marker.setObject(cluster);
            mMarkers.add(marker);
        }
    }

    private View createView(Cluster cluster) {
        List<ClusterItem> items = cluster.getClusterItems();
        if (items.size() == 1) {
            return ClusterOverlayUtils.createSingleMarkerCar(mContext, items.get(0).getVehicle());
        }
        TextView count = new TextView(mContext);
        int size = SizeUtils.dp2px(mContext, 40);
        count.setWidth(size);
        count.setHeight(size);
        count.setGravity(Gravity.CENTER);
        count.setTextColor(Color.WHITE);
        count.setText(String.valueOf(items.size()));
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(ContextCompat.getColor(mContext, R.color.color_2da0f0));
        count.setBackground(background);
        return count;
    }

    private void removeMarkers() {
        for (Marker marker : mMarkers) {
            marker.remove();
        }
        mMarkers.clear();
    }

    public void onDestroy() {
        mAMap.setOnCameraChangeListener(null);
        removeMarkers();
        mClusterItems.clear();
    }
}
