/*
 * Holds latitudes and longitudes as two separate strings. Nothing here splits them or checks that
 * their counts match.
 */
package com.work.api.open.model;

public class GetAddressesReq extends BaseReq {
    private String lats;
    private String lngs;
    public void setLats(String lats) {
        this.lats = lats;
    }
    public String getLats() {
        return lats;
    }
    public void setLngs(String lngs) {
        this.lngs = lngs;
    }
    public String getLngs() {
        return lngs;
    }
}
