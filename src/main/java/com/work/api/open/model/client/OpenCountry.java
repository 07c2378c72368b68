/*
 * One entry of the country list. The name, number and code are all kept as strings, so no number
 * parsing takes place here.
 */
package com.work.api.open.model.client;

import com.http.network.model.ClientModel;

public class OpenCountry extends ClientModel {
    private String name;
    private String number;
    private String code;
    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }
    public void setNumber(String number) {
        this.number = number;
    }
    public String getNumber() {
        return number;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getCode() {
        return code;
    }
}
