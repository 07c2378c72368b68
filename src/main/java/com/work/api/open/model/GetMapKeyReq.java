/*
 * Request carrying one String appid through a plain setter and getter, with no validation.
 */
package com.work.api.open.model;

public class GetMapKeyReq extends BaseReq {
    private String appid;
    public void setAppid(String appid) {
        this.appid = appid;
    }
    public String getAppid() {
        return appid;
    }
}
