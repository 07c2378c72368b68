/*
 * Bottom-anchored, full-width dialog that lists stops fetched through the session API and shows
 * how many stop markers the adapter holds. The map passed to setAMap reaches the adapter either
 * when onInitView creates the adapter or at once if the adapter already exists, so the two calls
 * can come in either order. onInitValue starts the fetch, and onResult fills the list or shows the
 * failure message. Creating or opening a stop goes to a web page for stop type 6, the same type
 * the list request asks for.
 */
package com.solriria.personal.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.adapter.MapStopAdapter;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;
import com.work.api.open.Solriria;
import com.work.api.open.model.ListStopReq;
import com.work.api.open.model.ListStopResp;
import com.work.api.open.model.client.OpenStop;
import com.work.util.StringUtils;
import com.work.util.ToastUtil;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;

public class MapStopDialog extends BaseDialog implements OnResultDataListener, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private TextView mEmptyText;
    private View mEmptyView;
    private MapStopAdapter mAdapter;
    private TextView mNumber;
    private AMap mAMap;

    @Override
    public void onInitView() {
        super.onInitView();
        mEmptyText = findViewById(R.id.empty_text);
        mEmptyView = findViewById(R.id.loading_layout);
        mNumber = findViewById(R.id.number);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getDialogContext()));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getDialogContext()).build());
        // Built once and kept across view rebuilds; the map set so far is handed over here, and
        // later setAMap calls update it.
        if (null == mAdapter) {
            mAdapter = new MapStopAdapter(null, this);
            mAdapter.setAMap(mAMap);
            mAdapter.setOnItemClickListener(this);
        }
        recyclerView.setAdapter(mAdapter);

        MaterialMenuView materialMenuView = findViewById(R.id.close);
        materialMenuView.setState(MaterialMenuDrawable.IconState.X);
        materialMenuView.setOnClickListener(this);
        findViewById(R.id.stop_list).setOnClickListener(this);
        findViewById(R.id.stop_refresh).setOnClickListener(this);
        findViewById(R.id.remove).setOnClickListener(this);
    }

    @Override
    public void onInitValue() {
        super.onInitValue();
        listStop();
        updateNumber();
    }

    /**
     * Counts the adapter's stop markers rather than the list rows, and does nothing until the
     * views and adapter exist.
     */
    public void updateNumber() {
        if (null != mAdapter && null != mNumber) {
            int count = mAdapter.getStopMarker().size();
            String str = getDialogContext().getString(R.string.text_stop_show_num, count);
            mNumber.setText(StringUtils.getTextHeight(str, String.valueOf(count),
                    ContextCompat.getColor(getDialogContext(), R.color.color_333333)));
        }
    }

    private void listStop() {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyText.setText(R.string.text_loading);
        ListStopReq req = new ListStopReq();
        // These three values are fixed, so every fetch and every refresh sends the same query;
        // type 6 matches the add-stop links below.
        req.setStopType(6);
        req.setOffset(0);
        req.setLength(-1);
        Solriria.getSession().listStop(req, this);
    }

    @Override
    public float widthRatio() {
        return 1.0f;
    }

    @Override
    public int onGravity() {
        return Gravity.BOTTOM;
    }

    public void setAMap(AMap aMap) {
        this.mAMap = aMap;
        if (null != mAdapter) {
            mAdapter.setAMap(mAMap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.remove:
                if (null != mAdapter) {
                    // Markers are removed through the adapter and the count is refreshed
                    // afterward; updateNumber does nothing without an adapter.
                    mAdapter.removeAllStop();
                }
                updateNumber();
                break;
            case R.id.stop_list:
                WebHighActivity.startWebView(getDialogContext(), "https://h5.vendor.example/#/scheduling/regular/add-stop?stopType=6");
                break;
            case R.id.stop_refresh:
                // Empties the rows first, so old stops disappear while the new request runs under
                // the loading text.
                mAdapter.clear();
                listStop();
                break;
        }
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        if (response.isSuccess()) {
            if (response instanceof ListStopResp) {
                // With no stops, the placeholder stays visible and its loading text becomes the
                // empty-list text; otherwise the placeholder is hidden.
                mAdapter.setNewData(((ListStopResp) response).getData());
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

    /**
     * Passes straight through to the adapter and does nothing before onInitView has created it.
     */
    public void reloadStopMarker() {
        if (null != mAdapter) {
            mAdapter.reloadStopMarker();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        OpenStop stop = mAdapter.getItem(position);
        if (null != stop) {
            // The tapped stop's id is appended to the add-stop link, so the page receives which
            // stop was chosen.
            WebHighActivity.startWebView(getDialogContext(), "https://h5.vendor.example/#/scheduling/regular/add-stop?stopType=6&id=" + stop.getId());
        }
    }

    /**
     * Drops one stop by id and refreshes the count; a null or empty id, or no adapter, changes
     * nothing.
     */
    public void onChange(String id) {
        if (null != mAdapter && !TextUtils.isEmpty(id)) {
            mAdapter.removeStop(id);
            updateNumber();
        }
    }
}
