/*
 * Request about a vehicle map group that holds an id, a parentId, a name and a separate ids
 * string. All four are plain strings and null until set, so a caller sets only the ones it needs
 * and the rest stay null.
 */
package com.work.api.open.model;

public class VehicleMapGroupReq extends BaseReq {
    private String id;
    private String parentId;
    private String name;
    private String ids;
    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    public String getParentId() {
        return parentId;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setIds(String ids) {
        this.ids = ids;
    }
    public String getIds() {
        return ids;
    }
}
