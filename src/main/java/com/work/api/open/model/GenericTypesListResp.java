/*
 * Response whose data is a single OpenGroup, not a list, and null unless populated.
 */
package com.work.api.open.model;

public class GenericTypesListResp extends BaseResp {
    private OpenGroup data;
    public OpenGroup getData() {
        return data;
    }
}
