/*
 * Response wrapping one OpenPush in data, with no setter, so null by default.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenPush;

public class GetPushKeyResp extends BaseResp {
    private OpenPush data;
    public OpenPush getData() {
        return data;
    }
}
