/*
 * Request to look up one vehicle by a single string id.
 */
package com.work.api.open.model;

public class GetVehicleFromIdReq extends BaseReq {
    private String id;
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
}
