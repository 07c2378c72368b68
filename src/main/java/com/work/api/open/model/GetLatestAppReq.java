/*
 * Holds a single force flag. It is a primitive, so it reads false unless set.
 */
package com.work.api.open.model;

public class GetLatestAppReq extends BaseReq {
    private boolean force;
    public void setForce(boolean force) {
        this.force = force;
    }
    public boolean getForce() {
        return force;
    }
}
