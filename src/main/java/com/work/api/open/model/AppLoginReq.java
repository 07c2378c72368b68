/*
 * Has the same code and password fields as AddPersonalReq, added to SignedReq's phone and
 * signature fields, with no checks.
 */
package com.work.api.open.model;

public class AppLoginReq extends SignedReq {
    private String code;
    private String password;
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
}
