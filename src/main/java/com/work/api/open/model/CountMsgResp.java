/*
 * Response whose data is an int, which reads 0 when never filled.
 */
package com.work.api.open.model;

public class CountMsgResp extends BaseResp {
    private int data;
    public int getData() {
        return data;
    }
}
