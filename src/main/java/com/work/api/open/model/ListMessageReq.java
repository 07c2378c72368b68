/*
 * Request for messages that carries one int, hasRead, which holds 0 until set.
 */
package com.work.api.open.model;

public class ListMessageReq extends BaseReq {
    private int hasRead;
    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }
    public int getHasRead() {
        return hasRead;
    }
}
