/*
 * Request to remove messages that carries all the ids in one ids string.
 */
package com.work.api.open.model;

public class RemoveMessageReq extends BaseReq {
    private String ids;
    public void setIds(String ids) {
        this.ids = ids;
    }
    public String getIds() {
        return ids;
    }
}
