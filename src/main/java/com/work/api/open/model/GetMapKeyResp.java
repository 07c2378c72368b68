/*
 * Response whose data is a single String, null until populated.
 */
package com.work.api.open.model;

public class GetMapKeyResp extends BaseResp {
    private String data;
    public String getData() {
        return data;
    }
}
