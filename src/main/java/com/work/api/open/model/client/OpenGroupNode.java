/*
 * A node of the group tree that is also an OpenVehicle, so it carries every vehicle field as well
 * as its own. children holds sub-nodes and lngLat holds vehicles, which lets the tree nest to any
 * depth. total is a string, not a count the class keeps in step with the lists. getSortName
 * returns name, so nodes sort by group name rather than by the plate number OpenVehicle uses.
 */
package com.work.api.open.model.client;

import java.util.List;

/**
 * A vehicle group in the group tree: its sub-groups (children) and its vehicles (lngLat).
 */
public class OpenGroupNode extends OpenVehicle {
    private String name;
    private String total;
    private List<OpenGroupNode> children;
    private List<OpenVehicle> lngLat;
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setTotal(String total) {
        this.total = total;
    }
    public String getTotal() {
        return total;
    }
    public void setChildren(List<OpenGroupNode> children) {
        this.children = children;
    }
    public List<OpenGroupNode> getChildren() {
        return children;
    }
    public void setLngLat(List<OpenVehicle> lngLat) {
        this.lngLat = lngLat;
    }
    public List<OpenVehicle> getLngLat() {
        return lngLat;
    }
    @Override
    public String getSortName() {
        return name;
    }
}
