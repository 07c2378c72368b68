/*
 * Has the same status and type strings as GetAllLngLatsReq, plus an int step. step reads 0 unless
 * set and has no range check here.
 */
package com.work.api.open.model;

public class GetMockAllLngLatsReq extends BaseReq {
    private String status;
    private String type;
    private int step;
    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatus() {
        return status;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
    public void setStep(int step) {
        this.step = step;
    }
    public int getStep() {
        return step;
    }
}
