/*
 * Shows a list of vehicle positions filtered by status tab and returns the tapped vehicle to the
 * caller. Tab positions 0 to 3 request status null, "2", "3" and "4"; each tab switch or pull-down
 * clears the list and sends a new request, and onResult fills the adapter. A tap finishes the
 * screen with the vehicle in the "MapVehicleAllLngLatsActivity" extra under result code 0.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.adapter.MapVehicleAllLngLatsAdapter;
import com.google.android.material.tabs.TabLayout;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.PullToRefreshBase;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetAllLngLatsReq;
import com.work.api.open.model.GetAllLngLatsResp;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.ToastUtil;

public class MapVehicleAllLngLatsActivity extends TabRecyclerViewActivity<MapVehicleAllLngLatsAdapter> {

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        showProgressLoading();
        // The first load uses a null status, the same request the first tab sends.
        requestData(null);
        // Paging is turned off, so only pull-down refresh reloads the list.
        setMore(false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshBase) {
        super.onPullDownToRefresh(refreshBase);
        // Refresh re-runs the tab handler, which clears the list and repeats the current tab's
        // request.
        onTabSelected(getTabSelected());
    }

    /**
     * 请求数据
     *
     * @param status 车辆状态
     */
    private void requestData(String status) {
        GetAllLngLatsReq req = new GetAllLngLatsReq();
        req.setStatus(status);
        Solriria.getSession().getAllLngLats(req, this);
    }

    @Override
    protected String[] tabs() {
        return getResources().getStringArray(R.array.all_lnglat_tab);
    }

    @Override
    protected MapVehicleAllLngLatsAdapter newAdapter() {
        return new MapVehicleAllLngLatsAdapter(null);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        showProgressLoading(false, false);
        // Clearing first keeps rows from the previous tab from showing while the new request is
        // pending.
        mAdapter.clear();
        // A tab position above 3 sends no request and leaves the list empty.
        switch (tab.getPosition()) {
            case 0:
                requestData(null);
                break;
            case 1:
                requestData(String.valueOf(2));
                break;
            case 2:
                requestData(String.valueOf(3));
                break;
            case 3:
                requestData(String.valueOf(4));
                break;
        }
    }

    @Override
    protected LinearLayout.LayoutParams getLayoutParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_10), 0, 0);
        return params;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        OpenVehicle item = mAdapter.getItem(position);
        if (item != null) {
            Intent intent = new Intent();
            intent.putExtra("MapVehicleAllLngLatsActivity", item);
            // 0 is the value of Activity.RESULT_CANCELED, so a caller must read the extra rather
            // than test for RESULT_OK.
            setResult(0, intent);
            finish();
        }
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        super.onResult(request, response);
        // The empty view is set on every reply, so it appears when a tab returns no vehicles.
        setEmptyView(R.layout.empty_view);
        if (response.isSuccess()) {
            if (response instanceof GetAllLngLatsResp) {
                mAdapter.setNewData(((GetAllLngLatsResp) response).getData());
            }
        } else {
            // On failure the adapter stays cleared and only the server message is shown.
            ToastUtil.warning(this, response.getMessage());
        }
    }
}
