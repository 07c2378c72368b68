/*
 * Lets the user view and rebind the vehicles of one fence by swapping the RecyclerView between two
 * adapters. onInitValue loads the fence's own list into mAdapter. The add button fetches every
 * vehicle into a fresh mSelectAdapter, and the save button sends the ticked ids. All three answers
 * land in onResult, which fails fast on any unsuccessful response and otherwise branches on the
 * response or request type. The add and save buttons are kept mutually visible, so the screen is
 * always in either list mode or select mode.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solriria.personal.R;
import com.solriria.personal.adapter.FenceVehicleAdapter;
import com.solriria.personal.adapter.FenceVehicleSelectAdapter;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.work.api.open.Solriria;
import com.work.api.open.model.ListFenceVehicleReq;
import com.work.api.open.model.ListFenceVehicleResp;
import com.work.api.open.model.ListVehicleInFenceReq;
import com.work.api.open.model.ListVehicleInFenceResp;
import com.work.api.open.model.UpdateVehiclesReq;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehicles bound to one fence, each inside or outside it. "Add" switches the list to all
 * vehicles with the bound ones ticked; "save" binds the ticked ones and shows the fence's list
 * again.
 */
public class FenceVehicleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "fenceId" extra and sent with every one of the three requests.
     */
    private String mFenceId;
    private RecyclerView mRecyclerView;
    /**
     * Kept for the activity's whole life and reattached after a successful save, so the fence list
     * never has to be rebuilt.
     */
    private FenceVehicleAdapter mAdapter;
    /**
     * Recreated on each successful all-vehicles response; it does not exist before the add button
     * has been answered once.
     */
    private FenceVehicleSelectAdapter mSelectAdapter;
    private View mAdd;
    private View mSave;

    /**
     * Both extras are read by onInitValue: fenceId drives the requests and fenceName becomes the
     * title.
     */
    public static void launcherFenceDetail(BaseActivity activity, String fenceId, String fenceName) {
        activity.startActivity(new Intent(activity, FenceVehicleActivity.class)
                .putExtra("fenceId", fenceId)
                .putExtra("fenceName", fenceName));
    }

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mRecyclerView = findViewById(R.id.recycler_view);
        mAdd = findViewById(R.id.add);
        mSave = findViewById(R.id.save);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        mFenceId = getIntent().getStringExtra("fenceId");
        setTitleName(getIntent().getStringExtra("fenceName"));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.background_color).build());
        // Starts with no data; setNewData fills it when listFenceVehicle answers.
        mAdapter = new FenceVehicleAdapter(null);
        mRecyclerView.setAdapter(mAdapter);
        mAdd.setOnClickListener(this);
        mSave.setOnClickListener(this);
        // Runs last, after the adapter and listeners exist, so the answer always has an adapter to
        // fill.
        requestData();
    }

    private void requestData() {
        ListFenceVehicleReq req = new ListFenceVehicleReq();
        req.setFenceId(mFenceId);
        showProgressLoading();
        // This activity is the callback, so the answer arrives in onResult as a
        // ListFenceVehicleResp.
        Solriria.getSession().listFenceVehicle(req, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add) {
            ListVehicleInFenceReq req = new ListVehicleInFenceReq();
            req.setFenceId(mFenceId);
            showProgressLoading();
            Solriria.getSession().listVehicleInFence(req, this);
        } else if (v.getId() == R.id.save) {
            List<String> ids = new ArrayList<>();
            for (OpenVehicle vehicle : mSelectAdapter.getSelectVehicle()) {
                ids.add(vehicle.getId());
            }
            UpdateVehiclesReq req = new UpdateVehiclesReq();
            req.setFenceId(mFenceId);
            // The ids go as one comma-joined string, for example ids "a1" and "b2" become "a1,b2".
            req.setVehicleIds(TextUtils.join(",", ids));
            showProgressLoading(false, false);
            Solriria.getSession().updateVehicles(req, this);
        }
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        super.onResult(request, response);
        // A failure of any request only toasts the server message, leaving the current adapter and
        // buttons unchanged.
        if (!response.isSuccess()) {
            ToastUtil.warning(this, response.getMessage());
            return;
        }
        if (response instanceof ListFenceVehicleResp) {
            mAdapter.setNewData(((ListFenceVehicleResp) response).getData());
        } else if (response instanceof ListVehicleInFenceResp) {
            List<OpenVehicle> vehicles = ((ListVehicleInFenceResp) response).getData();
            // The select adapter compares instances, so the ticked ones are taken from this list.
            List<OpenVehicle> selected = new ArrayList<>();
            if (vehicles != null) {
                for (OpenVehicle vehicle : vehicles) {
                    // Each fetched vehicle is compared by id with each bound one, and the inner
                    // break stops at the first match; a vehicle whose id is null is never ticked.
                    for (OpenVehicle bound : mAdapter.getData()) {
                        if (vehicle.getId() != null && vehicle.getId().equals(bound.getId())) {
                            selected.add(vehicle);
                            break;
                        }
                    }
                }
            }
            mSelectAdapter = new FenceVehicleSelectAdapter(vehicles);
            mSelectAdapter.setSelectVehicle(selected);
            // Swapping adapters on the same RecyclerView keeps its layout manager and divider
            // decoration.
            mRecyclerView.setAdapter(mSelectAdapter);
            mAdd.setVisibility(View.GONE);
            mSave.setVisibility(View.VISIBLE);
        } else if (request instanceof UpdateVehiclesReq) {
            ToastUtil.success(this, response.getMessage());
            mRecyclerView.setAdapter(mAdapter);
            mSave.setVisibility(View.GONE);
            mAdd.setVisibility(View.VISIBLE);
            // Reloads so the list shows the new binding and fresh inside or outside states.
            requestData();
        }
    }
}
