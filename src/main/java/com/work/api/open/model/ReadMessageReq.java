/*
 * Request naming messages through one String ids and a boolean isAll flag that defaults to false.
 */
package com.work.api.open.model;

public class ReadMessageReq extends BaseReq {
    /**
     * All ids travel in one String; nothing here splits or checks it.
     */
    private String ids;
    private boolean isAll;
    public void setAll(boolean isAll) {
        this.isAll = isAll;
    }
    public boolean getIsAll() {
        return isAll;
    }
    public void setIds(String ids) {
        this.ids = ids;
    }
    public String getIds() {
        return ids;
    }
}
