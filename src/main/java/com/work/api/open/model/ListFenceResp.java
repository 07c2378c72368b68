/*
 * Response whose data is a list of OpenFence entries; only a getter is declared.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenFence;
import java.util.List;

public class ListFenceResp extends BaseResp {
    private List<OpenFence> data;
    public List<OpenFence> getData() {
        return data;
    }
}
