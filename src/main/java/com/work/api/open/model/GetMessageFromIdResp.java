/*
 * Response carrying one OpenMessage as data, read through its getter only.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenMessage;

public class GetMessageFromIdResp extends BaseResp {
    private OpenMessage data;
    public OpenMessage getData() {
        return data;
    }
}
