/*
 * Request to set the oil status of one vehicle. It holds an int status, which is 0 until set, and
 * the vehicle's string id.
 */
package com.work.api.open.model;

public class SetOilStatusReq extends BaseReq {
    private int status;
    private String vehicleId;
    public void setStatus(int status) {
        this.status = status;
    }
    public int getStatus() {
        return status;
    }
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    public String getVehicleId() {
        return vehicleId;
    }
}
