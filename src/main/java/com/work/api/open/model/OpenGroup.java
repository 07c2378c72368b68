/*
 * One model class serves the three shapes its class comment lists, so in any one instance most
 * fields are null. The items list holds further OpenGroup objects, which lets one holder carry
 * many icon types. code is a boxed Long, so when absent it reads as null, not 0, and callers that
 * unbox it must check for null first.
 */
package com.work.api.open.model;

import com.http.network.model.ClientModel;
import java.util.List;

/**
 * A vehicle-icon type (name, url, value), a fence group (groupName, code), or a holder of icon types (items).
 */
public class OpenGroup extends ClientModel {
    private String name;
    private String url;
    private String value;
    private String groupName;
    private Long code;
    private List<OpenGroup> items;
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getUrl() {
        return url;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public String getGroupName() {
        return groupName;
    }
    public void setCode(Long code) {
        this.code = code;
    }
    public Long getCode() {
        return code;
    }
    public void setItems(List<OpenGroup> items) {
        this.items = items;
    }
    public List<OpenGroup> getItems() {
        return items;
    }
}
