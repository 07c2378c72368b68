/*
 * Wraps one OpenVehicle for two map libraries. getLatLng builds an AMap LatLng and getPosition
 * builds a Google Maps LatLng, each as a new object from the vehicle's lat and lng on every call.
 */
package com.solriria.personal.overlay;

import com.amap.api.maps.model.LatLng;
import com.work.api.open.model.client.OpenVehicle;

/**
 * One vehicle as an item of the AMap clusterer (ClusterOverlay) and of the Google clusterer.
 */
public class ClusterItem implements com.google.maps.android.clustering.ClusterItem {

    private final OpenVehicle mVehicle;

    public ClusterItem(OpenVehicle vehicle) {
        this.mVehicle = vehicle;
    }

    public LatLng getLatLng() {
        return new LatLng(mVehicle.getLat(), mVehicle.getLng());
    }

    public OpenVehicle getVehicle() {
        return mVehicle;
    }

    @Override
    public com.google.android.gms.maps.model.LatLng getPosition() {
        return new com.google.android.gms.maps.model.LatLng(mVehicle.getLat(), mVehicle.getLng());
    }

    /**
     * The Google clusterer gets the plate number as the title and the vehicle name as the snippet.
     */
    @Override
    public String getTitle() {
        return mVehicle.getPlateNo();
    }

    @Override
    public String getSnippet() {
        return mVehicle.getVehicleName();
    }
}
