/*
 * Response returning a User in data, read-only here and null by default.
 */
package com.work.api.open.model;

public class UpdateTokenResp extends BaseResp {
    private  User data;
    public User getData() {
        return data;
    }
}
