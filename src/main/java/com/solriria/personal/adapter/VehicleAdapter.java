/*
 * Binds vehicles into the sticky, letter-grouped list and adds a renewal notice for vehicles whose
 * validity is close. Grouping headers come from StickyRecyclerAdapter, and this class only fills
 * each row.
 */
package com.solriria.personal.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.utils.DateUtil;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.SharedUtils;
import com.work.util.StringUtils;

import java.util.List;

/**
 * 车辆列表
 */
public class VehicleAdapter extends StickyRecyclerAdapter<OpenVehicle> {

    /**
     * Defaults to the adapter_vehicle row layout. The second constructor lets callers pass another
     * layout that has the same view ids.
     */
    public VehicleAdapter(List<OpenVehicle> data) {
        this(R.layout.adapter_vehicle, data);
    }

    public VehicleAdapter(int layoutResId, List<OpenVehicle> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, OpenVehicle item) {
        String plateNo = item.getPlateNo();
        // Shows the plate alone, or as plate(name) when a vehicle name exists; for example, plate
        // AB123 with name Truck gives AB123(Truck).
        holder.setText(R.id.plate_no, TextUtils.isEmpty(item.getVehicleName()) ? plateNo : (plateNo + "(" + item.getVehicleName() + ")"));
        holder.setText(R.id.name, item.getVehicleModel());

        String validity = item.getValidity();
        TextView validateDate = holder.getView(R.id.validate_date);
        if (TextUtils.isEmpty(validity)) {
            validateDate.setVisibility(View.GONE);
        } else {
            long day = DateUtil.formatDayNumber(validity);
            // The notice shows when formatDayNumber returns 30 or less, including zero and
            // negative counts. For example, 12 shows it and 45 hides it.
            if (day > 30) {
                validateDate.setVisibility(View.GONE);
            } else {
                validateDate.setVisibility(View.VISIBLE);

                String toRenew = getContext().getString(R.string.label_to_renew);
                String text = validity + " " + getContext().getString(R.string.label_validity_date) + " " + toRenew;
                validateDate.setText(StringUtils.getTextHeight(text, toRenew, ContextCompat.getColor(getContext(), R.color.red_error)));
                // Tapping the notice opens a web page in WebHighActivity. Its query carries the
                // plate number and the stored zjAdOpen flag, which is true when unset.
                validateDate.setOnClickListener(v -> {
                    String url = "https://h5.app.example/#/pages/shop/renew?keyword=" + item.getPlateNo() + "&ad_open=" + SharedUtils.getBoolean("zjAdOpen", true);
                    WebHighActivity.startWebView(getContext(), url);
                });
            }
        }


    }
}
