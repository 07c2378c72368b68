/*
 * Response carrying one OpenRange as data, exposed through a getter only.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenRange;

public class GetRangeLngLatsResp extends BaseResp {
    private OpenRange data;
    public OpenRange getData() {
        return data;
    }
}
