/*
 * Response whose data is an OpenMockData, which holds the vehicle list in lngLats.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenMockData;

public class GetMockAllLngLatsResp extends BaseResp {
    private OpenMockData data;
    public OpenMockData getData() {
        return data;
    }
}
