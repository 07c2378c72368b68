/*
 * Response whose data is one OpenShare; only a getter is declared, so this class never assigns
 * data itself.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenShare;

public class GetShareTokenResp extends BaseResp {
    private OpenShare data;
    public OpenShare getData() {
        return data;
    }
}
