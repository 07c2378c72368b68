/*
 * Response whose data is a list of OpenGroupNode, exposed through a getter only.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenGroupNode;
import java.util.List;

public class GetAllLngLatsGroupResp extends BaseResp {
    private List<OpenGroupNode> data;
    public List<OpenGroupNode> getData() {
        return data;
    }
}
