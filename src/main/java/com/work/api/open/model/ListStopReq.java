/*
 * Request for stops with three ints: stopType, offset and length. Each holds 0 unless its setter
 * is called, so a request built without setters carries three zeros.
 */
package com.work.api.open.model;

public class ListStopReq extends BaseReq {
    private int stopType;
    private int offset;
    private int length;
    public void setStopType(int stopType) {
        this.stopType = stopType;
    }
    public int getStopType() {
        return stopType;
    }
    public void setOffset(int offset) {
        this.offset = offset;
    }
    public int getOffset() {
        return offset;
    }
    public void setLength(int length) {
        this.length = length;
    }
    public int getLength() {
        return length;
    }
}
