/*
 * Shows a bottom grid of vehicle icons taken from the server's generic types list for the vehicle
 * table's vehicleIcon column, and fetches it as soon as the dialog is constructed. The response
 * fills the adapter whether it arrives before or after the view exists, selects the first icon
 * when none was preset, and is always passed on to the host activity. Tapping an icon records it
 * and closes the dialog, and callers read the choice through getVehicleIcon.
 */
package com.solriria.personal.dialog;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.activity.BaseActivity;
import com.solriria.personal.adapter.VehicleIconAdapter;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.GenericTypesListReq;
import com.work.api.open.model.GenericTypesListResp;
import com.work.api.open.model.OpenGroup;
import com.work.util.ToastUtil;

import java.util.List;

public class VehicleIconDialog extends BaseDialog implements BaseQuickAdapter.OnItemClickListener, OnResultDataListener {

    private BaseActivity mActivity;
    private VehicleIconAdapter mAdapter;
    private List<OpenGroup> mData;

    private OpenGroup mSelectModal;

    /**
     * The request starts at construction, so setActivity must be called before the response
     * arrives, because onResult forwards to mActivity.
     */
    public VehicleIconDialog() {
        GenericTypesListReq req = new GenericTypesListReq();
        req.setRelatedTable("vehicle");
        req.setColumnName("vehicleIcon");
        Solriria.getSession().genericTypesList(req, this);
    }

    @Override
    public void onInitView() {
        super.onInitView();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getDialogContext(), 3));
        // mData is still null here if the response has not come yet; onResult fills the adapter
        // later.
        recyclerView.setAdapter(mAdapter = new VehicleIconAdapter(mData));
        mAdapter.setOnItemClickListener(this);
    }


    @Override
    public void onInitValue() {
        super.onInitValue();
        setBackgroundTransparent();
    }

    public void setActivity(BaseActivity activity) {
        this.mActivity = activity;
    }

    public OpenGroup getVehicleIcon() {
        return mSelectModal;
    }

    public void setVehicleIcon(OpenGroup vehicleIcon) {
        this.mSelectModal = vehicleIcon;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        mSelectModal = mAdapter.getItem(position);
        dismiss();
    }

    @Override
    public void onResult(RequestWork request, ResponseWork responseWork) throws Exception {
        if(responseWork.isSuccess()) {
            if(responseWork instanceof GenericTypesListResp) {
                mData = ((GenericTypesListResp) responseWork).getData().getItems();
                // An icon preset through setVehicleIcon is kept, and only an empty selection takes
                // the first item.
                if(mSelectModal == null && !mData.isEmpty()) {
                    mSelectModal = mData.get(0);
                }
                // The picker may already be open with no icons.
                if(mAdapter != null) {
                    mAdapter.setNewData(mData);
                }
            }
        }else {
            ToastUtil.warning(getDialogContext(), responseWork.getMessage());
        }
        // Forwarded after both success and failure.
        mActivity.onResult(request, responseWork);
    }

    @Override
    public int onGravity() {
        // Bottom gravity together with a width ratio of 1 makes the picker span the full width at
        // the bottom of the screen.
        return Gravity.BOTTOM;
    }

    @Override
    public float widthRatio() {
        return 1f;
    }
}
