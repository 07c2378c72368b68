/*
 * Push settings that hold one string, jiguang, which is null until set.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenPush extends ClientModel {
    private String jiguang;
    public void setJiguang(String jiguang) {
        this.jiguang = jiguang;
    }
    public String getJiguang() {
        return jiguang;
    }
}
