/*
 * Adds a checkbox to each VehicleAdapter row so the user can pick vehicles. The picked OpenVehicle
 * objects collect in mSelectVehicle, and each check change is reported to the listener.
 */
package com.solriria.personal.adapter;

import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseViewHolder;
import com.solriria.personal.R;
import com.solriria.personal.inter.OnSelectDataChangeListener;
import com.work.api.open.model.client.OpenVehicle;

import java.util.ArrayList;
import java.util.List;

public class FenceVehicleSelectAdapter extends VehicleAdapter {

    /**
     * Membership relies on OpenVehicle equality through contains and remove. setSelectVehicle
     * replaces this list object, so after that the caller's list is the one being edited.
     */
    private List<OpenVehicle> mSelectVehicle = new ArrayList<>();

    private OnSelectDataChangeListener mListener;

    public FenceVehicleSelectAdapter(List<OpenVehicle> data) {
        super(R.layout.adapter_fence_vehicle_select, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final OpenVehicle item) {
        super.convert(helper, item);
        AppCompatCheckBox view = helper.getView(R.id.checked);
        // The old listener is cleared before setChecked. Otherwise, restoring a recycled row's
        // state would fire the previous item's listener and change the selection.
        view.setOnCheckedChangeListener(null);
        view.setChecked(mSelectVehicle.contains(item));
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The contains guard keeps duplicates out when the box reports checked for a
                // vehicle that is already selected.
                if (isChecked && !mSelectVehicle.contains(item)) {
                    mSelectVehicle.add(item);
                } else if (!isChecked) {
                    mSelectVehicle.remove(item);
                }
                if (mListener != null) {
                    mListener.onChange();
                }
            }
        });
    }

    public List<OpenVehicle> getSelectVehicle() {
        return mSelectVehicle;
    }

    public void setSelectVehicle(List<OpenVehicle> mSelectVehicle) {
        this.mSelectVehicle = mSelectVehicle;
    }

    public void setListener(OnSelectDataChangeListener mListener) {
        this.mListener = mListener;
    }
}
