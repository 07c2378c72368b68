package com.work.api.open.model;

/**
 * The fields the signed account requests (SMS code, login, registration) share: the phone with
 * its country code, and the nonce, timestamp, appId and sign made from getNowTimestamp.
 */
public class SignedReq extends BaseReq {
    private String phone;
    private String countryCode;
    private String nonce;
    private String timestamp;
    private String appId;
    private String sign;
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getPhone() {
        return phone;
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    public String getCountryCode() {
        return countryCode;
    }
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
    public void setSign(String sign) {
        this.sign = sign;
    }
    public String getSign() {
        return sign;
    }
}
