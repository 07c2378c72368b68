/*
 * Response wrapping one OpenInputTips object in data, null unless populated.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenInputTips;

public class InputTipsResp extends BaseResp {
    private OpenInputTips data;
    public OpenInputTips getData() {
        return data;
    }
}
