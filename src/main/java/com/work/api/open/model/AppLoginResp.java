/*
 * Response holding a User and an OpenExtend, both read-only here and null by default.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenExtend;

public class AppLoginResp extends BaseResp {
    private User data;
    private OpenExtend extend;
    public User getData() {
        return data;
    }
    public OpenExtend getExtend() {
        return extend;
    }
}
