/*
 * Response with a primitive long data value, which reads 0 rather than null when unset.
 */
package com.work.api.open.model;

public class ComputeDistanceResp extends BaseResp {
    private long data;
    public long getData() {
        return data;
    }
}
