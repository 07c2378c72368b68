/*
 * Request with an int hasRead value that starts at 1 until set.
 */
package com.work.api.open.model;

public class CountMsgReq  extends BaseReq {
    private int hasRead = 1;
    public void setHasRead(int hasRead) { this.hasRead = hasRead; }
    public int getHasRead() { return hasRead; }
}
