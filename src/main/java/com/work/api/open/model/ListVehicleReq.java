/*
 * Request for the vehicle list with one keyword string, which stays null until set.
 */
package com.work.api.open.model;

public class ListVehicleReq extends BaseReq {
    private String keyword;
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public String getKeyword() {
        return keyword;
    }
}
