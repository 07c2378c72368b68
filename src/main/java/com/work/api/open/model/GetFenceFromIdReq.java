/*
 * Holds a fence id and a type, both strings, unchecked and null until set.
 */
package com.work.api.open.model;

public class GetFenceFromIdReq extends BaseReq {
    private String id;
    private String type;
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
}
