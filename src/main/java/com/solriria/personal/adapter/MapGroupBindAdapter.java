/*
 * Lists vehicles with checkboxes for binding them to a map group. The chosen vehicle ids are
 * tracked in a list supplied by the caller.
 */
package com.solriria.personal.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.work.api.open.model.client.OpenVehicle;

import java.util.List;

public class MapGroupBindAdapter extends BaseQuickAdapter<OpenVehicle, BaseViewHolder> {

    /**
     * This list must be set through setSelectVehicles before the first bind, because convert reads
     * it directly. Taps edit the caller's list in place.
     */
    private List<String> mSelectVehicles;

    public MapGroupBindAdapter(List<OpenVehicle> data) {
        super(R.layout.adapter_map_group_bind, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OpenVehicle item) {
        CheckBox view = helper.getView(R.id.checked);
        view.setChecked(mSelectVehicles.contains(item.getVehicleId()));
        // A click listener does not fire when setChecked restores state above, so rebinding never
        // edits the list. Each tap toggles this vehicle's id in or out.
        view.setOnClickListener(v -> {
            if (mSelectVehicles.contains(item.getVehicleId())) {
                mSelectVehicles.remove(item.getVehicleId());
            } else {
                mSelectVehicles.add(item.getVehicleId());
            }
        });
        helper.setText(R.id.name, item.getPlateNo());
        TextView group = helper.getView(R.id.group_name);
        if (TextUtils.isEmpty(item.getParentName())) {
            // INVISIBLE rather than GONE keeps the label's space when a vehicle has no parent
            // name.
            group.setVisibility(View.INVISIBLE);
        } else {
            group.setVisibility(View.VISIBLE);
            group.setText(getContext().getString(R.string.label_map_group_bind, item.getParentName()));
        }
    }

    public void setSelectVehicles(List<String> selectVehicles) {
        mSelectVehicles = selectVehicles;
    }

    public List<String> getSelectVehicles() {
        return mSelectVehicles;
    }
}
