package com.work.api.open.model.client;

import com.http.network.model.ClientModel;
import java.util.List;

/**
 * The mock monitoring data: the demo vehicles with their positions.
 */
public class OpenMockData extends ClientModel {
    private List<OpenVehicle> lngLats;
    public void setLngLats(List<OpenVehicle> lngLats) {
        this.lngLats = lngLats;
    }
    public List<OpenVehicle> getLngLats() {
        return lngLats;
    }
}
