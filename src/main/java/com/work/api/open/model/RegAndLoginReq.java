/*
 * Request carrying an accessToken and an int userType; userType starts at 1 and accessToken at
 * null until their setters run.
 */
package com.work.api.open.model;

public class RegAndLoginReq extends BaseReq {
    private String accessToken;
    private int userType = 1;
    public void setUserType(int userType) {
        this.userType = userType;
    }
    public int getUserType() {
        return userType;
    }
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public String getAccessToken() {
        return accessToken;
    }
}
