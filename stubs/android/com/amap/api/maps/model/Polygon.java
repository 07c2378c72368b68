// Stand-in for the AMap 3D map SDK's Polygon: a polygon on the map. Nothing is drawn here, so there
// is nothing to take away on remove.
package com.amap.api.maps.model;

public final class Polygon {

    public void remove() {
    }
}
