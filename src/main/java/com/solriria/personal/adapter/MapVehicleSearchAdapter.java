/*
 * Binds each vehicle in the vehicle-choice list into the adapter_vehicle row, showing only its
 * plate number and vehicle name.
 */
package com.solriria.personal.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.work.api.open.model.client.OpenVehicle;

import java.util.List;

/**
 * 车辆选择
 */
public class MapVehicleSearchAdapter extends BaseQuickAdapter<OpenVehicle, BaseViewHolder> {

    public MapVehicleSearchAdapter(List<OpenVehicle> data) {
        super(R.layout.adapter_vehicle, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, OpenVehicle item) {
        // Both values are set as they come, with no fallback when either is empty.
        holder.setText(R.id.plate_no, item.getPlateNo());
        holder.setText(R.id.name, item.getVehicleName());
    }
}
