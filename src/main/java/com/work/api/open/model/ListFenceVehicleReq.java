/*
 * Request for the vehicles tied to one fence, which is named by its string fenceId.
 */
package com.work.api.open.model;

public class ListFenceVehicleReq extends BaseReq {
    private String fenceId;
    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }
    public String getFenceId() {
        return fenceId;
    }
}
