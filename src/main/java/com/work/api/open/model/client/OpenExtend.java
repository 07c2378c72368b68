/*
 * Extra account data that holds failedLoginTimes as an int, which is 0 until set.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenExtend extends ClientModel {
    private int failedLoginTimes;
    public void setFailedLoginTimes(int failedLoginTimes) {
        this.failedLoginTimes = failedLoginTimes;
    }
    public int getFailedLoginTimes() {
        return failedLoginTimes;
    }
}
