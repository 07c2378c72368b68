/*
 * Holds the values used for signing: nonce, timestamp, appId and appSecret, all as strings.
 * SignedReq's class comment says its nonce, timestamp, appId and sign come from getNowTimestamp,
 * and this class holds the first three under the same names.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenNowTimestamp extends ClientModel {
    private String nonce;
    private String timestamp;
    private String appId;
    private String appSecret;
    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
    public String getNonce() {
        return nonce;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
    public String getTimestamp() {
        return timestamp;
    }
    public void setAppId(String appId) {
        this.appId = appId;
    }
    public String getAppId() {
        return appId;
    }
    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
    public String getAppSecret() {
        return appSecret;
    }
}
