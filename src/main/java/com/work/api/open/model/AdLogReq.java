/*
 * Holds an ad event's vehicle id, int type, imei, ad unit and an ended flag. The setters store
 * values without checks, so strings that are never set stay null and type stays 0.
 */
package com.work.api.open.model;

public class AdLogReq extends BaseReq {
    private String vehicleId;
    private int type;
    private String imei;
    private String adunit;
    /**
     * The flag is a primitive, so if it is never set it reads false rather than null.
     */
    private boolean isEnded;
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    public String getVehicleId() {
        return vehicleId;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
    public void setImei(String imei) {
        this.imei = imei;
    }
    public String getImei() {
        return imei;
    }
    public void setAdunit(String adunit) {
        this.adunit = adunit;
    }
    public String getAdunit() {
        return adunit;
    }
    /**
     * Writes the same field getIsEnded reads, so the request sends isEnded.
     */
    public void setEnded(boolean ended) {
        this.isEnded = ended;
    }
    public boolean getIsEnded() {
        return isEnded;
    }
}
