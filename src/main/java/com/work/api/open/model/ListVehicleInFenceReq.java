/*
 * Request for the vehicles in one fence. fenceId names the fence and keyword is a second string;
 * both are null until set.
 */
package com.work.api.open.model;

public class ListVehicleInFenceReq extends BaseReq {
    private String fenceId;
    private String keyword;
    public void setFenceId(String fenceId) {
        this.fenceId = fenceId;
    }
    public String getFenceId() {
        return fenceId;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public String getKeyword() {
        return keyword;
    }
}
