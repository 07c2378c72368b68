/*
 * Response carrying one OpenLatestApp as data, read through its getter only.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenLatestApp;

public class GetLatestAppResp extends BaseResp {
    private OpenLatestApp data;
    public OpenLatestApp getData() {
        return data;
    }
}
