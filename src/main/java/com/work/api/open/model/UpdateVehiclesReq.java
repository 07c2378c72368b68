/*
 * Request that pairs one fence, given by fenceId, with vehicles given together in one vehicleIds
 * string; both stay null until set.
 */
package com.work.api.open.model;

public class UpdateVehiclesReq extends BaseReq {
    private String fenceId;
    private String vehicleIds;
    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }
    public String getFenceId() {
        return fenceId;
    }
    public void setVehicleIds(String vehicleIds) {
        this.vehicleIds = vehicleIds;
    }
    public String getVehicleIds() {
        return vehicleIds;
    }
}
