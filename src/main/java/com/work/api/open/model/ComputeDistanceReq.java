/*
 * Holds a start point and an end point as latitude/longitude doubles. Nothing here computes or
 * checks anything, so unset coordinates read 0.0 and swapped lat and lng values are kept as given.
 */
package com.work.api.open.model;

public class ComputeDistanceReq extends BaseReq {
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;
    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }
    public double getStartLat() {
        return startLat;
    }
    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }
    public double getStartLng() {
        return startLng;
    }
    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }
    public double getEndLat() {
        return endLat;
    }
    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }
    public double getEndLng() {
        return endLng;
    }
}
