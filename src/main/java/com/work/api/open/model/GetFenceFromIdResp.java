/*
 * Response carrying one OpenFence as data, exposed through a getter only.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenFence;

public class GetFenceFromIdResp extends BaseResp {
    private OpenFence data;
    public OpenFence getData() {
        return data;
    }
}
