/*
 * Request for an SMS code that adds an int smsType, 0 until set, to the signed account fields of
 * SignedReq.
 */
package com.work.api.open.model;

public class GetSmsCodeReq extends SignedReq {
    private int smsType;
    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }
    public int getSmsType() {
        return smsType;
    }
}
