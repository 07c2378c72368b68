/*
 * Holds a single time string, passed through without checks and null until set.
 */
package com.work.api.open.model;

public class GetSalePhoneReq extends BaseReq {
    private String time;
    public void setTime(String time) {
        this.time = time;
    }
    public String getTime() {
        return time;
    }
}
