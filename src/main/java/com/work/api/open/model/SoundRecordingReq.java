/*
 * Request carrying a vehicleId and a second value, both as Strings, so second is never parsed or
 * range-checked here and may hold any text or null.
 */
package com.work.api.open.model;

public class SoundRecordingReq extends BaseReq {
    private String  second ;
    private  String vehicleId ;
    public void setSecond(String second) {
        this.second = second;
    }
    public String getSecond() {
        return second;
    }
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    public String getVehicleId() {
        return vehicleId;
    }
}
