/*
 * Binds each vehicle in the all-vehicles map list into one row showing the driver name, a status
 * line that depends on the GPS state, and plate, speed and location lines. Each line is built by
 * filling a string template with one value. The result is passed with that value and a color to
 * StringUtils.getTextHeight, and the returned text is set on the row's view.
 */
package com.solriria.personal.adapter;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.solriria.personal.utils.DateUtil;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.StringUtils;

import java.util.List;

/**
 * 地图，全部车辆列表
 */
public class MapVehicleAllLngLatsAdapter extends BaseQuickAdapter<OpenVehicle, BaseViewHolder> {

    public MapVehicleAllLngLatsAdapter(List<OpenVehicle> data) {
        super(R.layout.adapter_map_vehicle_all_lnglats, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, OpenVehicle item) {
        holder.setText(R.id.driver_name, item.getDriverName());
        // gpsStatus picks the status text and color. 1 and 2 show their status string alone, and 3
        // appends the elapsed time in parentheses. Any other value, such as 0 or 5, keeps the
        // text_vehicle_status_4 string with elapsed time set below and uses color_ff9f42.
        int gpsStatus = item.getGpsStatus();
        // The elapsed time is worked out once, before the switch, from the item's time converted
        // to a long, because both the initial default text and case 3 use it.
        String jetLag = DateUtil.getJetLag(DateUtil.getLongTime(item.getTime()));
        String statusValue = getContext().getString(R.string.text_vehicle_status_4) + "(" + jetLag + ")";
        int color;
        switch (gpsStatus) {
            case 1:
                statusValue = getContext().getString(R.string.text_vehicle_status_1);
                color = R.color.color_333333;
                break;
            case 2:
                statusValue = getContext().getString(R.string.text_vehicle_status_2);
                color = R.color.color_40d4b6;
                break;
            case 3:
                statusValue = getContext().getString(R.string.text_vehicle_status_3) + "(" + jetLag + ")";
                color = R.color.color_ff5555;
                break;
            default:
                color = R.color.color_ff9f42;
                break;
        }

        // The same statusValue string is both put into the template and passed as the second
        // argument, so the two must stay identical.
        String statusText = getContext().getString(R.string.text_vehicle_status, statusValue);
        holder.setText(R.id.status, StringUtils.getTextHeight(statusText, statusValue, ContextCompat.getColor(getContext(), color)));

        // Plate, speed and location follow the same pattern as the status line, with the inserted
        // value given color_333333.
        String plateNo = getContext().getString(R.string.text_expense_plate_no, item.getPlateNo());
        holder.setText(R.id.plate_no, StringUtils.getTextHeight(plateNo, item.getPlateNo(), ContextCompat.getColor(getContext(), R.color.color_333333)));

        String speedText = getContext().getString(R.string.text_vehicle_speed, item.getSpeed());
        holder.setText(R.id.speed, StringUtils.getTextHeight(speedText, item.getSpeed(), ContextCompat.getColor(getContext(), R.color.color_333333)));

        holder.setText(R.id.location, StringUtils.getTextHeight(getContext().getString(R.string.text_vehicle_location, item.getAddress()), item.getAddress(), ContextCompat.getColor(getContext(), R.color.color_333333)));
    }
}
