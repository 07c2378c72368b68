/*
 * Dialog that lets the user choose which vehicles belong to one group and sends that choice in a
 * single bind request. setVehicles and setGroupNode must both be called before onInitView, which
 * uses them to title the dialog and to preselect every vehicle whose parentId equals the group id.
 * Confirm sends the group id with the chosen vehicle ids. On success the dialog closes and the
 * caller's listener receives a null view.
 */
package com.solriria.personal.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solriria.personal.R;
import com.solriria.personal.adapter.MapGroupBindAdapter;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.work.api.open.Solriria;
import com.work.api.open.model.VehicleMapGroupReq;
import com.work.api.open.model.client.OpenGroupNode;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.ScreenUtils;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MapGroupBindDialog extends BaseDialog implements View.OnClickListener, OnResultDataListener {

    private MapGroupBindAdapter mAdapter;
    private OpenGroupNode mGroupNode;
    private List<OpenVehicle> mVehicles;
    private View.OnClickListener mConfirmOnClickListener;

    @Override
    public void onInitView() {
        super.onInitView();
        TextView titleText = findViewById(R.id.title);
        titleText.setText(mGroupNode.getName() + "-" + getString(R.string.label_map_group_vehicle));
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getDialogContext()));
        // The list is fixed at 70 percent of the screen height, cast to an int; for example, a
        // 2000-pixel screen gives 1400.
        recyclerView.getLayoutParams().height = (int) (ScreenUtils.getScreenHeight(getDialogContext()) * 0.7);
        mAdapter = new MapGroupBindAdapter(mVehicles);
        List<String> selectVehicles = new ArrayList<>();
        for (OpenVehicle vehicle : mVehicles) {
            // The comparison starts from the group id, so a vehicle with a null parentId is simply
            // left unselected.
            if (mGroupNode.getId().equals(vehicle.getParentId())) {
                selectVehicles.add(vehicle.getVehicleId());
            }
        }
        mAdapter.setSelectVehicles(selectVehicles);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(getDialogContext())
                .colorResId(R.color.background_color)
                .build());
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
    }

    public MapGroupBindDialog setVehicles(List<OpenVehicle> vehicles) {
        // Copies the given list, so later changes to the caller's list do not reach the adapter.
        this.mVehicles = new ArrayList<>(vehicles);
        return this;
    }

    public MapGroupBindDialog setGroupNode(OpenGroupNode groupNode) {
        this.mGroupNode = groupNode;
        return this;
    }

    public void setConfirmOnClickListener(View.OnClickListener mConfirmOnClickListener) {
        this.mConfirmOnClickListener = mConfirmOnClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.confirm:
                VehicleMapGroupReq req = new VehicleMapGroupReq();
                req.setId(mGroupNode.getId());
                // Selected ids are joined with commas, so ["a", "b"] becomes "a,b". With nothing
                // selected, an empty string is sent instead of leaving the field unset.
                if (mAdapter.getSelectVehicles().size() > 0) {
                    req.setIds(TextUtils.join(",", mAdapter.getSelectVehicles()));
                } else {
                    req.setIds("");
                }
                Solriria.getSession().vehicleGroupBind(req, this);
                break;
        }
    }

    @Override
    public float widthRatio() {
        return 0.9f;
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        if (response.isSuccess()) {
            if (request instanceof VehicleMapGroupReq) {
                // Closing and notifying both need a listener; a failed response only shows its
                // message and keeps the dialog open.
                if (null != mConfirmOnClickListener) {
                    dismiss();
                    mConfirmOnClickListener.onClick(null);
                }
            }
        } else {
            ToastUtil.warning(getDialogContext(), response.getMessage());
        }
    }
}
