/*
 * Lists vehicles linked to a fence with their plate, name and time. Each row also gets a status
 * label whose text and color are chosen from the vehicle's status string.
 */
package com.solriria.personal.adapter;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.work.api.open.model.client.OpenVehicle;

import java.util.List;

public class FenceVehicleAdapter extends BaseQuickAdapter<OpenVehicle, BaseViewHolder> {

    public FenceVehicleAdapter(List<OpenVehicle> data) {
        super(R.layout.adapter_fence_vehicle, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OpenVehicle item) {
        helper.setText(R.id.plate_no, item.getPlateNo());
        helper.setText(R.id.vehicle_name, item.getVehicleName());
        helper.setText(R.id.time, item.getTime());
        int res;
        int color;
        String status = item.getStatus();
        // The status is compared as a string, so only "1" and "2" get their own text and color.
        // Null, empty or any other value falls to the gray text_scheduling_type_none label.
        if (String.valueOf(1).equals(status)) {
            res = R.string.text_fence_vehicle_status_1;
            color = R.color.color_2da0f0;
        } else if (String.valueOf(2).equals(status)) {
            res = R.string.text_fence_vehicle_status_2;
            color = R.color.color_ff5555;
        } else {
            res = R.string.text_scheduling_type_none;
            color = R.color.color_999999;
        }
        TextView statusView = helper.getView(R.id.status);
        statusView.setText(res);
        // color holds a resource id, so ContextCompat resolves it to an actual color value before
        // it is applied.
        statusView.setTextColor(ContextCompat.getColor(getContext(), color));
    }
}
