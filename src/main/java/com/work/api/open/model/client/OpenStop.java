/*
 * One stop in the letter-indexed stop list. It extends OpenStickyData, so it carries a sortLetter.
 * getSortName returns stopName, so the sort letter is taken from the stop's name. Here lat and lng
 * are strings, unlike the doubles used in OpenFence and OpenTips.
 */
package com.work.api.open.model.client;

public class OpenStop extends OpenStickyData {
    private String id;
    private String stopName;
    private String address;
    private String groupName;
    private String remark;
    /**
     * Strings, so they must be parsed before use as numbers; both are null until set rather than
     * 0.0.
     */
    private String lat;
    private String lng;
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setStopName(String stopName) {
        this.stopName = stopName;
    }
    public String getStopName() {
        return stopName;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public String getGroupName() {
        return groupName;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getRemark() {
        return remark;
    }
    public void setLat(String lat) {
        this.lat = lat;
    }
    public String getLat() {
        return lat;
    }
    public void setLng(String lng) {
        this.lng = lng;
    }
    public String getLng() {
        return lng;
    }
    /**
     * Passes stopName through unchanged, so a stop with no name gives a null sort name.
     */
    @Override
    public String getSortName() {
        return stopName;
    }
}
