/*
 * Response holding a list of String values; the stored list is returned as is.
 */
package com.work.api.open.model;

import java.util.List;

public class GetSalePhoneResp extends BaseResp {
    private List<String> data;
    public List<String> getData() {
        return data;
    }
}
