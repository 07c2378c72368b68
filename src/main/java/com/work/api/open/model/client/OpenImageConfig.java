/*
 * Holds access settings for image storage: an endpoint, a bucket, a key id, a key secret, a token
 * and an expiration. All six are plain strings and null until set. This class neither parses
 * expiration nor checks any value, so deciding when the values have run out is left to the code
 * that reads them.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenImageConfig extends ClientModel {
    private String endPoint;
    private String bucket;
    private String keyId;
    private String keySecret;
    private String token;
    private String expiration;
    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
    public String getEndPoint() {
        return endPoint;
    }
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
    public String getBucket() {
        return bucket;
    }
    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }
    public String getKeyId() {
        return keyId;
    }
    public void setKeySecret(String keySecret) {
        this.keySecret = keySecret;
    }
    public String getKeySecret() {
        return keySecret;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getToken() {
        return token;
    }
    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }
    public String getExpiration() {
        return expiration;
    }
}
