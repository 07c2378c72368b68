/*
 * Response whose data is a single string, exposed through a getter only.
 */
package com.work.api.open.model;

public class AliPhoneResp extends BaseResp {
    private String data;
    public String getData() {
        return data;
    }
}
