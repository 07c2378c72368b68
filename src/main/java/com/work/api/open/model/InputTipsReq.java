/*
 * Request for input tips that carries a keyword and a city as plain strings, each null until its
 * setter is called.
 */
package com.work.api.open.model;

public class InputTipsReq extends BaseReq {
    private String keyword;
    private String city;
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public String getKeyword() {
        return keyword;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public String getCity() {
        return city;
    }
}
