// Stand-in for the AMap 3D map SDK's Marker: a point on the map with its own copy of the options
// it was added with, an attached object, and at most one shown info window per map.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public final class Marker {

    private final AMap mMap;
    private final MarkerOptions mOptions;
    private Object mObject;

    public Marker(AMap map, MarkerOptions options) {
        mMap = map;
        mOptions = options.copy();
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public void setPosition(LatLng position) {
        mOptions.position(position);
        refreshInfoWindow();
    }

    public void setIcon(BitmapDescriptor icon) {
        mOptions.icon(icon);
        refreshInfoWindow();
    }

    public void setTitle(String title) {
        mOptions.title(title);
        refreshInfoWindow();
    }

    public void setSnippet(String snippet) {
        mOptions.snippet(snippet);
        refreshInfoWindow();
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public boolean isVisible() {
        return mOptions.isVisible();
    }

    public void setVisible(boolean visible) {
        mOptions.visible(visible);
        if (!visible && isInfoWindowShown()) {
            mMap.showInfoWindow(null);
        }
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return mMap.isInfoWindowShown(this);
    }

    public void setToTop() {
        mMap.bringToTop(this);
    }

    /**
     * The marker's live options: adding them again gives a copy of this marker.
     */
    public MarkerOptions getOptions() {
        return mOptions;
    }

    public void remove() {
        mMap.removeMarker(this);
    }

    /**
     * Removes the marker and releases its icon.
     */
    public void destroy() {
        remove();
        mOptions.icon(null);
    }

    private void refreshInfoWindow() {
        if (isInfoWindowShown()) {
            mMap.showInfoWindow(this);
        }
    }
}
