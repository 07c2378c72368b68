/*
 * Renders one tree row for a vehicle: a checkbox tied to the node's selection, the plate number,
 * and a status line built from the vehicle's GPS state, sensor readings and ACC state. Checkbox
 * taps update the node and go to an optional listener set through a chainable setter.
 * createNodeView inflates the row and calls updateView, which rebuilds the whole status text and
 * colours each time it runs. updateView does nothing until createNodeView has assigned the views.
 */
package com.solriria.personal.view.treeview.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solriria.personal.R;
import com.solriria.personal.inter.OnGroupMenuItemClickListener;
import com.solriria.personal.utils.DateUtil;
import com.solriria.personal.view.treeview.model.TreeNode;
import com.work.api.open.model.client.OpenVehicle;

public class MapTreeVehicleHolder extends TreeNode.BaseNodeViewHolder<OpenVehicle> {

    private TextView mName;
    private TextView mStatus;
    private CheckBox mChecked;

    private final LayoutInflater mInflater;
    private OnGroupMenuItemClickListener onGroupMenuItemClickListener;

    public MapTreeVehicleHolder(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    public MapTreeVehicleHolder setOnGroupMenuItemClickListener(OnGroupMenuItemClickListener onGroupMenuItemClickListener) {
        this.onGroupMenuItemClickListener = onGroupMenuItemClickListener;
        return this;
    }

    @Override
    public View createNodeView(final TreeNode node, OpenVehicle value) {
        View view = mInflater.inflate(R.layout.holder_map_tree_vehicle, null, false);
        mName = view.findViewById(R.id.name);
        mStatus = view.findViewById(R.id.status);
        mChecked = view.findViewById(R.id.checked);
        mChecked.setChecked(node.isSelected());
        mChecked.setOnClickListener(v -> {
            // The node is updated before the listener call, so the listener sees the new selection
            // on the node as well as in the passed flag.
            node.setSelected(mChecked.isChecked());
            if (onGroupMenuItemClickListener != null) {
                onGroupMenuItemClickListener.onNodeChecked(node, value, mChecked.isChecked());
            }
        });

        updateView();
        return view;

    }

    @Override
    public void updateView() {
        super.updateView();
        // Returns early if the row has not been created yet, since the text views are only
        // assigned in createNodeView.
        if (mName == null) return;
        OpenVehicle v = (OpenVehicle) mNode.getValue();
        String nodeName = v.getPlateNo();
        mName.setText(nodeName);
        int gpsStatus = v.getGpsStatus();

        // Elapsed time since the status time; it is computed for every case but used only by the
        // default and case 3 texts.
        String offlineTime = DateUtil.getJetLag(DateUtil.getLongTime(DateUtil.formatZoomTime(v.getStatusTime())));
        // Default for any gpsStatus other than 1, 2 or 3: the status_4 text with the elapsed time
        // in brackets, in the fallback colour.
        String status = mInflater.getContext().getString(R.string.text_vehicle_status_4) + "(" + offlineTime + ")";
        int color = R.color.color_ff9f42;
        // Example: gpsStatus 2 with speed 60 gives "60km/h" in the case-2 colour; gpsStatus 3
        // gives the status_3 text followed by the elapsed time.
        switch (gpsStatus) {
            case 1:
                status = mInflater.getContext().getString(R.string.text_vehicle_status_1);
                color = R.color.color_2da0f0;
                break;
            case 2:
                status = v.getSpeed() + "km/h";
                color = R.color.color_40d4b6;
                break;
            case 3:
                status = mInflater.getContext().getString(R.string.text_vehicle_status_3) + "(" + offlineTime + ")";
                color = R.color.color_ff5555;
                break;
        }
        mStatus.setTextColor(ContextCompat.getColor(mInflater.getContext(), color));
        // The plate number takes the same colour as the status, so the whole row reflects the GPS
        // state.
        mName.setTextColor(ContextCompat.getColor(mInflater.getContext(), color));

        // Each non-empty reading is appended after " | " in this fixed order: oil degree, voltage,
        // oil volume, then ACC.
        String degree1 = v.getDegree1();
        if (!TextUtils.isEmpty(degree1)) {
            status += " | " + mInflater.getContext().getString(R.string.text_oil_degree1, degree1);
        }

        String voltage = v.getVoltage();
        if (!TextUtils.isEmpty(voltage)) {
            status += " | " + mInflater.getContext().getString(R.string.text_voltage_item, voltage);
        }

        String oilVolume = v.getOilVolume();
        if (!TextUtils.isEmpty(oilVolume)) {
            status += " | " + mInflater.getContext().getString(R.string.text_oil_volume, oilVolume);
        }

        String acc = "";

        // "0" gives a fixed ACC text; "1" gives a text that includes the time elapsed since the
        // ACC time; any other value, including null, adds nothing.
        if ("0".equals(v.getAcc())) {
            acc = mInflater.getContext().getString(R.string.text_vehicle_acc_0);
        } else if ("1".equals(v.getAcc())) {

            String time = DateUtil.formatZoomTime(v.getAccTime());

            String jetLag = DateUtil.getJetLag(DateUtil.getLongTime(time));

            acc = mInflater.getContext().getString(R.string.text_vehicle_acc_1, jetLag);
        }
        if (!TextUtils.isEmpty(acc)) {
            status += " | " + acc;
        }

        mStatus.setText(status);
        // Re-applies the node's selection so that changes made to the node elsewhere show up when
        // the row is refreshed.
        mChecked.setChecked(mNode.isSelected());
    }

}
