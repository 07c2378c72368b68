/*
 * Bottom-anchored, full-width dialog that lists fences fetched through the session API and shows
 * how many fence overlays the adapter holds. onInitView builds the list and wires the buttons.
 * onInitValue then starts the fetch, and onResult either fills the adapter or puts the failure
 * message in the placeholder. Tapping a fence or the add button opens an activity through the
 * MapManagerFragment, so setMapManagerFragment must run before those clicks. The shown count comes
 * from the adapter's fence overlays, not from the fetched list, and it changes only when
 * updateNumber is called.
 */
package com.solriria.personal.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.activity.FenceAddActivity;
import com.solriria.personal.activity.FenceDetailActivity;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.adapter.FenceAdapter;
import com.solriria.personal.fragment.MapManagerFragment;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.work.api.open.Solriria;
import com.work.api.open.model.ListFenceReq;
import com.work.api.open.model.ListFenceResp;
import com.work.api.open.model.client.OpenFence;
import com.work.util.StringUtils;
import com.work.util.ToastUtil;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;

public class MapFenceDialog extends BaseDialog implements OnResultDataListener, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private TextView mEmptyText;
    private View mEmptyView;
    private FenceAdapter mAdapter;
    private TextView mNumber;
    /**
     * Public, and also set through setMapManagerFragment; its mActivity is the launch context for
     * the add and detail screens.
     */
    public MapManagerFragment mMapManagerFragment;

    @Override
    public void onInitView() {
        super.onInitView();
        mEmptyText = findViewById(R.id.empty_text);
        mEmptyView = findViewById(R.id.loading_layout);
        mNumber = findViewById(R.id.number);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getDialogContext()));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getDialogContext()).build());
        // The adapter is created once and kept if onInitView runs again, so fences it already
        // holds survive a rebuilt view.
        if (null == mAdapter) {
            mAdapter = new FenceAdapter(null, this);
            mAdapter.setOnItemClickListener(this);
        }
        recyclerView.setAdapter(mAdapter);

        MaterialMenuView materialMenuView = findViewById(R.id.close);
        materialMenuView.setState(MaterialMenuDrawable.IconState.X);
        materialMenuView.setOnClickListener(this);
        findViewById(R.id.stop_list).setOnClickListener(this);
        findViewById(R.id.stop_refresh).setOnClickListener(this);
        findViewById(R.id.remove).setOnClickListener(this);
        findViewById(R.id.doc_text).setOnClickListener(this);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        listFence();
        updateNumber();
    }

    /**
     * Both null checks make this a no-op until onInitView has found the views and built the
     * adapter. For 3 overlays, the formatted string, the text "3" and a color resource are passed
     * to StringUtils.getTextHeight.
     */
    public void updateNumber() {
        if (null != mAdapter && null != mNumber) {
            int count = mAdapter.getFenceOverlays().size();
            String str = getDialogContext().getString(R.string.text_fence_show_num, count);
            mNumber.setText(StringUtils.getTextHeight(str, String.valueOf(count),
                    ContextCompat.getColor(getDialogContext(), R.color.color_333333)));
        }
    }

    private void listFence() {
        // The placeholder is shown with the loading text before the request goes out and stays up
        // until onResult hides it or replaces the text.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyText.setText(R.string.text_loading);
        Solriria.getSession().listFence(new ListFenceReq(), this);
    }

    @Override
    public float widthRatio() {
        return 1.0f;
    }

    @Override
    public int onGravity() {
        return Gravity.BOTTOM;
    }

    public void setMapManagerFragment(MapManagerFragment mapManagerFragment) {
        this.mMapManagerFragment = mapManagerFragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doc_text:
                WebHighActivity.startWebView(getDialogContext(), "https://docs.vendor.example/monitor/#%E5%A6%82%E4%BD%95%E6%B7%BB%E5%8A%A0%E7%94%B5%E5%AD%90%E5%9B%B4%E6%A0%8F");
                break;
            case R.id.close:
                dismiss();
                break;
            case R.id.remove:
                removeAll();
                break;
            case R.id.stop_list:
                // Launches from the fragment's activity with request code 0, then closes this
                // dialog.
                Intent intent = new Intent(mMapManagerFragment.mActivity, FenceAddActivity.class);
                FenceAddActivity.start(mMapManagerFragment.mActivity, intent, 0);
                dismiss();
                break;
            case R.id.stop_refresh:
                // Clearing first empties the rows while the new request runs under the loading
                // text.
                mAdapter.clear();
                listFence();
                break;
        }
    }

    /**
     * Removal of every fence is left to the adapter; updateNumber runs either way and does nothing
     * without an adapter.
     */
    public void removeAll() {
        if (null != mAdapter) {
            mAdapter.removeAllFences();
        }
        updateNumber();
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        if (response.isSuccess()) {
            if (response instanceof ListFenceResp) {
                // Replaces the whole list with the response data; with zero items the placeholder
                // stays visible and its loading text becomes the empty-list text.
                mAdapter.setNewData(((ListFenceResp) response).getData());
                mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                if (mAdapter.getItemCount() == 0) {
                    mEmptyText.setText(R.string.text_obd_detail_list);
                }
            }
        } else {
            // The placeholder says why instead of loading on.
            mEmptyText.setText(response.getMessage());
            ToastUtil.warning(getDialogContext(), response.getMessage());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        OpenFence fence = mAdapter.getItem(position);
        if (null != fence) {
            // Started from the fragment, so the result returns to MapManagerFragment with request
            // code 0; the fence id travels under the extra key "FenceDetailActivity".
            Intent intent = new Intent(mMapManagerFragment.mActivity, FenceDetailActivity.class);
            intent.putExtra("FenceDetailActivity", fence.getId());
            mMapManagerFragment.startActivityForResult(intent, 0);
        }
    }

    /**
     * Drops one fence from the adapter by id and refreshes the count; a null or empty id, or no
     * adapter yet, leaves everything unchanged.
     */
    public void onChange(String id) {
        if (null != mAdapter && !TextUtils.isEmpty(id)) {
            mAdapter.removeFence(id);
            updateNumber();
        }
    }
}
