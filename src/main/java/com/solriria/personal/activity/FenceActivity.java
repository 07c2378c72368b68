/*
 * Shows the user's fences in a pull-to-refresh list. onInitValue shows a loader and requests the
 * list, a pull-down requests it again, and a successful result replaces the adapter's data. The
 * title's add icon opens FenceAddActivity, and a tapped row opens FenceDetailActivity with that
 * fence's id. If a started screen returns Constants.ReloadCode, the list refreshes.
 */
package com.solriria.personal.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.adapter.FenceAdapter;
import com.solriria.personal.utils.Constants;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.PullToRefreshBase;
import com.work.api.open.Solriria;
import com.work.api.open.model.ListFenceReq;
import com.work.api.open.model.ListFenceResp;
import com.work.api.open.model.client.OpenFence;
import com.work.util.ToastUtil;

public class FenceActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private FenceAdapter mAdapter;

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        // The list is the view built by onCustomContentView below.
        RecyclerView recyclerView = getRecyclerView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // New layout params make the list fill its parent with a dp_10 gap above it.
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dp_10), 0, 0);
        recyclerView.setLayoutParams(params);
        mAdapter = new FenceAdapter(null, null);
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        // The request carries no paging, so load-more is off and each response replaces the whole
        // list.
        setMore(false);
        showProgressLoading();
        requestData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        super.onPullDownToRefresh(refreshView);
        requestData();
    }

    @Override
    public View onCustomContentView() {
        return createRefreshRecyclerView();
    }

    private void requestData() {
        ListFenceReq req = new ListFenceReq();
        Solriria.getSession().listFence(req, this);
    }

    @Override
    public View onCustomTitleRight(TextView v) {
        ImageView addImageView = new ImageView(this);
        addImageView.setImageResource(R.mipmap.nav_add);
        return addImageView;
    }

    @Override
    public void onRightClickListener(View v) {
        super.onRightClickListener(v);
        FenceAddActivity.start(this, new Intent(this, FenceAddActivity.class), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. Both screens started here use request code 0.
        // doPullRefreshing takes the pull-down path, which sends the request again.
        if (resultCode == Constants.ReloadCode) {
            doPullRefreshing();
        }
    }

    @Override
    public void onResult(RequestWork reqObj, ResponseWork resObj) throws Exception {
        super.onResult(reqObj, resObj);
        // The empty layout is attached on every result, whether it succeeded or failed.
        setEmptyView(R.layout.empty_view);
        if (resObj.isSuccess()) {
            // Only a fence list response updates the adapter.
            if (resObj instanceof ListFenceResp) {
                ListFenceResp resp = (ListFenceResp) resObj;
                mAdapter.setNewData(resp.getData());
            }
        } else {
            ToastUtil.warning(this, resObj.getMessage());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        OpenFence fence = mAdapter.getItem(position);
        if (fence != null) {
            Intent intent = new Intent(this, FenceDetailActivity.class);
            // The detail screen gets only the fence id, keyed by its own simple class name.
            intent.putExtra(FenceDetailActivity.class.getSimpleName(), fence.getId());
            this.startActivityForResult(intent, 0);
        }
    }
}
