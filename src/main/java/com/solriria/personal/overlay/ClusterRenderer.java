/*
 * Draws vehicle cluster items on a GoogleMap through the maps-utils clustering library. A lone
 * item is drawn as a snapshot of the view from ClusterOverlayUtils, and any group of two or more
 * gets the library's default cluster icon. The constructor registers this renderer as the
 * manager's cluster-click listener, and a click moves the camera to fit every item in that
 * cluster.
 */
package com.solriria.personal.overlay;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

public class ClusterRenderer extends DefaultClusterRenderer<ClusterItem> implements ClusterManager.OnClusterClickListener<ClusterItem> {

    private final Context mContext;
    private final GoogleMap mGoogleMap;

    public ClusterRenderer(Context context, GoogleMap googleMap, ClusterManager<ClusterItem> clusterManager) {
        super(context, googleMap, clusterManager);
        this.mContext = context;
        clusterManager.setOnClusterClickListener(this);
        this.mGoogleMap = googleMap;
    }

    @Override
    protected void onBeforeClusterItemRendered(ClusterItem carClusterItem, MarkerOptions markerOptions) {
        try {
            // If building the icon throws, the exception is dropped and the options keep their
            // existing icon, so the item is still placed.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(ClusterOverlayUtils.viewToBitmap(mContext, ClusterOverlayUtils.createSingleMarkerCar(mContext, carClusterItem.getVehicle()))));
        } catch (Exception e) {

        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<ClusterItem> cluster, MarkerOptions markerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<ClusterItem> cluster) {
        // Any group of two or more items is drawn as a cluster; e.g. two vehicles close together
        // show one count bubble.
        return cluster.getSize() > 1;
    }

    @Override
    public boolean onClusterClick(Cluster<ClusterItem> cluster) {
        // A cluster has at least one item, so build() always gets a point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        LatLngBounds bounds = builder.build();
        try {
            // newLatLngBounds without a view size can throw while the map has no layout yet; the
            // error is printed and the camera does not move. The 168 is padding in pixels.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 168));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true marks the click as handled, so no further default click behaviour runs.
        return true;
    }
}
