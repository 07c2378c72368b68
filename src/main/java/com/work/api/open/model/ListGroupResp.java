/*
 * Response holding a list of OpenGroup, unlike GenericTypesListResp, which holds one.
 */
package com.work.api.open.model;

import java.util.List;

public class ListGroupResp extends BaseResp {
    private List<OpenGroup> data;
    public List<OpenGroup> getData() {
        return data;
    }
}
