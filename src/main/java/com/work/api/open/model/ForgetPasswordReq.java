/*
 * Holds a phone with its country code, a code and two password strings, each with an unchecked
 * setter and getter. It extends BaseReq directly rather than SignedReq, so it carries no nonce,
 * timestamp or sign. Nothing here compares password with newPassword.
 */
package com.work.api.open.model;

public class ForgetPasswordReq extends BaseReq {
    private String phone;
    private String code;
    private String password;
    private String newPassword;
    private String countryCode;
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getPhone() {
        return phone;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getPassword() {
        return password;
    }
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
    public String getNewPassword() {
        return newPassword;
    }
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
    public String getCountryCode() {
        return countryCode;
    }
}
