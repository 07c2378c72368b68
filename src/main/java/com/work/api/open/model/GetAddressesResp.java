/*
 * Response holding a list of OpenLngLat; the getter returns the stored list reference, null when
 * unset.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenLngLat;

import java.util.List;

public class GetAddressesResp extends BaseResp {
    private List<OpenLngLat> data;
    public List<OpenLngLat> getData() {
        return data;
    }
}
