/*
 * One point of a route or outline. Its position is in doubles, speed and stopType are ints, time
 * and address are strings, and timeInterval is a long.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenLngLat extends ClientModel {
    /**
     * Doubles default to 0.0, so a point with no coordinates set sits at 0.0, 0.0 rather than
     * being null.
     */
    private double lat;
    private double lng;
    /**
     * speed is an int here, but OpenVehicle keeps speed as a string, so values copied between the
     * two need converting.
     */
    private int speed;
    private int stopType;
    /**
     * A long, so an interval too large for an int still fits. It is 0 until set, and its unit is
     * not fixed by this class.
     */
    private long timeInterval;
    private String time;
    private String address;
    public void setLat(double lat) {
        this.lat = lat;
    }
    public double getLat() {
        return lat;
    }
    public void setLng(double lng) {
        this.lng = lng;
    }
    public double getLng() {
        return lng;
    }
    public void setSpeed(int speed) {
        this.speed = speed;
    }
    public int getSpeed() {
        return speed;
    }
    public void setStopType(int stopType) {
        this.stopType = stopType;
    }
    public int getStopType() {
        return stopType;
    }
    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }
    public long getTimeInterval() {
        return timeInterval;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getTime() {
        return time;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }
}
