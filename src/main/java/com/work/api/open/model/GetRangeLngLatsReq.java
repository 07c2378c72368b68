/*
 * Holds a vehicle id and a start and end time as strings. Nothing here parses the times or checks
 * that the start comes before the end, and each value stays null until set.
 */
package com.work.api.open.model;

public class GetRangeLngLatsReq extends BaseReq {
    private String vehicleId;
    private String startTime;
    private String endTime;
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    public String getVehicleId() {
        return vehicleId;
    }
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getStartTime() {
        return startTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getEndTime() {
        return endTime;
    }
}
