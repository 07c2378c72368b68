/*
 * Holds status and type as strings rather than numbers, without checks. Both stay null when not
 * set.
 */
package com.work.api.open.model;

public class GetAllLngLatsReq extends BaseReq {
    private String status;
    private String type;
    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatus() {
        return status;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
}
