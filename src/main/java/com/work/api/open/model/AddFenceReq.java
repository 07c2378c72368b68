/*
 * Holds the settings of one fence as plain fields: a name and an int type, a centre lat/lng with a
 * radius, the polygon string, adcode and address, an alarm value, a group code and four time
 * strings for entering and leaving. Nothing here links the fields to the fence type or validates
 * them, and primitives default to 0.
 */
package com.work.api.open.model;

/**
 * Add and update of a fence; lngLats is "lng,lat;lng,lat;..." for a polygon, and id is set only for an update.
 */
public class AddFenceReq extends BaseReq {
    private String id;
    private String fenceName;
    private int fenceType;
    /**
     * radius, lat and lng are primitives, so unset they read 0 and 0.0, which looks the same as a
     * real zero.
     */
    private int radius;
    private double lat;
    private double lng;
    /**
     * Following the class rule, a three-corner polygon is three lng,lat pairs joined by ';', e.g.
     * "116.1,39.9;116.2,39.9;116.2,40.0". Nothing here parses or counts the pairs.
     */
    private String lngLats;
    private String adcode;
    private String address;
    /**
     * alarm is an int with no range check and reads 0 when never set.
     */
    private int alarm;
    /**
     * Unlike the primitive fields, groupCode is a boxed Long, so it can be left null instead of 0.
     */
    private Long groupCode;
    /**
     * The four time values are free strings. No format is checked here, and each stays null when
     * unset.
     */
    private String enterBeginTime;
    private String enterEndTime;
    private String outBeginTime;
    private String outEndTime;
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setFenceName(String fenceName) {
        this.fenceName = fenceName;
    }
    public String getFenceName() {
        return fenceName;
    }
    public void setFenceType(int fenceType) {
        this.fenceType = fenceType;
    }
    public int getFenceType() {
        return fenceType;
    }
    public void setRadius(int radius) {
        this.radius = radius;
    }
    public int getRadius() {
        return radius;
    }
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
    public void setLngLats(String lngLats) {
        this.lngLats = lngLats;
    }
    public String getLngLats() {
        return lngLats;
    }
    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }
    public String getAdcode() {
        return adcode;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }
    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }
    public int getAlarm() {
        return alarm;
    }
    public void setGroupCode(Long groupCode) {
        this.groupCode = groupCode;
    }
    public Long getGroupCode() {
        return groupCode;
    }
    public void setEnterBeginTime(String enterBeginTime) {
        this.enterBeginTime = enterBeginTime;
    }
    public String getEnterBeginTime() {
        return enterBeginTime;
    }
    public void setEnterEndTime(String enterEndTime) {
        this.enterEndTime = enterEndTime;
    }
    public String getEnterEndTime() {
        return enterEndTime;
    }
    public void setOutBeginTime(String outBeginTime) {
        this.outBeginTime = outBeginTime;
    }
    public String getOutBeginTime() {
        return outBeginTime;
    }
    public void setOutEndTime(String outEndTime) {
        this.outEndTime = outEndTime;
    }
    public String getOutEndTime() {
        return outEndTime;
    }
}
