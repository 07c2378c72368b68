/*
 * One tip from an input tips search: name, district and address strings, a position in lat and
 * lng, and an adcode.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenTips extends ClientModel {
    private String name;
    private String district;
    private String address;
    /**
     * Doubles default to 0.0, so a tip with no position set reads as 0.0, 0.0.
     */
    private double lat;
    private double lng;
    /**
     * A string of the same name and type as OpenFence.adcode; no conversion is made here.
     */
    private String adcode;
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setDistrict(String district) {
        this.district = district;
    }
    public String getDistrict() {
        return district;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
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
    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }
    public String getAdcode() {
        return adcode;
    }
}
