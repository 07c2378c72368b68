/*
 * Response whose data is a list of OpenVehicle entries; only a getter is declared.
 */
package com.work.api.open.model;

import com.work.api.open.model.client.OpenVehicle;
import java.util.List;

public class ListFenceVehicleResp extends BaseResp {
    private List<OpenVehicle> data;
    public List<OpenVehicle> getData() {
        return data;
    }
}
