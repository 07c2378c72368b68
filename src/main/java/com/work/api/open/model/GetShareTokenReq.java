/*
 * Holds what a share-token request sends: the vehicle to share and an end time. Both are plain
 * strings and stay null until their setters are called.
 */
package com.work.api.open.model;

public class GetShareTokenReq extends BaseReq {
    private String vehicleId;
    private String endTime;
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    public String getVehicleId() {
        return vehicleId;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getEndTime() {
        return endTime;
    }
}
