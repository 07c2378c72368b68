// Stand-in for the AMap 3D map SDK's Polyline: a line on the map (not drawn here).
package com.amap.api.maps.model;

public final class Polyline {
}
