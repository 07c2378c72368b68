/*
 * Result of a share request, holding path, shareToken, plateNo and endTime, all as strings.
 * endTime shares its name with the field GetShareTokenReq sends, but this class does not check
 * that the two match.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenShare extends ClientModel {
    private String path;
    private String shareToken;
    private String plateNo;
    private String endTime;
    public void setPath(String path) {
        this.path = path;
    }
    public String getPath() {
        return path;
    }
    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }
    public String getShareToken() {
        return shareToken;
    }
    public void setPlateNo(String plateNo) {
        this.plateNo = plateNo;
    }
    public String getPlateNo() {
        return plateNo;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getEndTime() {
        return endTime;
    }
}
