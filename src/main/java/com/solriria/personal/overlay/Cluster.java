package com.solriria.personal.overlay;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicles drawn as one marker by ClusterOverlay. The marker carries it as its object.
 */
public class Cluster {

    private final LatLng mCenter;
    private final List<ClusterItem> mClusterItems = new ArrayList<>();

    Cluster(LatLng center) {
        this.mCenter = center;
    }

    LatLng getCenter() {
        return mCenter;
    }

    void addClusterItem(ClusterItem item) {
        mClusterItems.add(item);
    }

    public List<ClusterItem> getClusterItems() {
        return mClusterItems;
    }
}
