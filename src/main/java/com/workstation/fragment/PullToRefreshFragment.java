/*
 * Adds a pull-to-refresh list to ManagerFragment. A subclass calls createRefreshRecyclerView,
 * places the returned widget in its own layout, and then drives it through the helpers here. Every
 * helper checks whether the widget has been built yet, so before creation they do nothing or
 * return null.
 */
package com.workstation.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.pull.refresh.PullToRefreshBase;

/**
 * ManagerFragment with the refreshable list of FragmentManagerActivity. The default onResult also
 * ends a running refresh.
 */
public abstract class PullToRefreshFragment extends ManagerFragment implements PullToRefreshBase.OnRefreshListener {
    private PullToRefreshBase mPullToRefresh;

    public View createRefreshRecyclerView() {
        // requireContext throws IllegalStateException when the fragment is not attached. The
        // pull-direction flags are read only here, so override them before this call.
        mPullToRefresh = new PullToRefreshBase(requireContext(), this, isPullDownLoad(), isPullUpLoad());
        return mPullToRefresh;
    }

    public RecyclerView getRecyclerView() {
        return mPullToRefresh == null ? null : mPullToRefresh.getRefreshableView();
    }

    /**
     * Defaults: pull-down refresh is on and pull-up is off.
     */
    public boolean isPullDownLoad() {
        return true;
    }

    public boolean isPullUpLoad() {
        return false;
    }

    public void setMore(boolean more) {
        if (mPullToRefresh != null) mPullToRefresh.setMore(more);
    }

    public void doPullRefreshing() {
        if (mPullToRefresh != null) mPullToRefresh.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        // super runs first to close the progress dialog; then any running refresh animation is
        // ended.
        super.onResult(request, response);
        if (mPullToRefresh != null) mPullToRefresh.onRefreshComplete();
    }
}
