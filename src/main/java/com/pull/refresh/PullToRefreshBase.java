package com.pull.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A refreshable list: a SwipeRefreshLayout (pull down) around a FrameLayout that holds the
 * RecyclerView and an optional empty view. Scrolling to the end while pull-up is enabled and more
 * pages exist asks for the next page, shown by a small bar at the bottom until
 * onRefreshComplete.
 */
public class PullToRefreshBase extends FrameLayout {

    public interface OnRefreshListener {
        void onPullDownToRefresh(PullToRefreshBase refreshView);

        void onPullUpToRefresh(PullToRefreshBase refreshView);
    }

    private final SwipeRefreshLayout mSwipe;
    private final FrameLayout mFrame;
    private final RecyclerView mRecyclerView;
    private final ProgressBar mFooter;
    private final OnRefreshListener mListener;
    private final boolean mPullUpEnabled;
    private boolean mMore;
    private boolean mLoadingMore;
    private View mEmptyView;
    private RecyclerView.Adapter<?> mObservedAdapter;

    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public PullToRefreshBase(Context context, OnRefreshListener listener, boolean pullDownEnabled,
                             boolean pullUpEnabled) {
        super(context);
        mListener = listener;
        mPullUpEnabled = pullUpEnabled;
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mFrame = new FrameLayout(context);
        mFrame.addView(mRecyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSwipe = new SwipeRefreshLayout(context);
        mSwipe.addView(mFrame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The target is the FrameLayout, so the list itself decides whether a pull may start.
        mSwipe.setOnChildScrollUpCallback((parent, child) -> mRecyclerView.canScrollVertically(-1));
        mSwipe.setOnRefreshListener(() -> mListener.onPullDownToRefresh(this));
        mSwipe.setEnabled(pullDownEnabled);
        addView(mSwipe, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int size = Math.round(28 * context.getResources().getDisplayMetrics().density);
        mFooter = new ProgressBar(context);
        mFooter.setVisibility(GONE);
        addView(mFooter, new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && mPullUpEnabled && mMore && !mLoadingMore && !mSwipe.isRefreshing()
                        && !recyclerView.canScrollVertically(1)) {
                    mLoadingMore = true;
                    mFooter.setVisibility(VISIBLE);
                    mListener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    public RecyclerView getRefreshableView() {
        return mRecyclerView;
    }

    /**
     * Whether further pages exist; pull-up loading only starts while this is true.
     */
    public void setMore(boolean more) {
        mMore = more;
    }

    /**
     * Starts a pull-down refresh from code: shows the indicator and calls onPullDownToRefresh.
     */
    public void setRefreshing() {
        mSwipe.setRefreshing(true);
        mListener.onPullDownToRefresh(this);
    }

    public void onRefreshComplete() {
        mSwipe.setRefreshing(false);
        mLoadingMore = false;
        mFooter.setVisibility(GONE);
    }

    /**
     * Shows the given layout in place of the list while the adapter has no items. The callers set
     * the same layout on every answer, so it is inflated only the first time; click is called when
     * the empty view is tapped.
     */
    public void setEmptyView(@LayoutRes int layoutId, OnClickListener click) {
        if (mEmptyView == null) {
            mEmptyView = LayoutInflater.from(getContext()).inflate(layoutId, mFrame, false);
            mFrame.addView(mEmptyView);
        }
        mEmptyView.setOnClickListener(click);
        updateEmptyView();
    }

    private void updateEmptyView() {
        RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
        if (adapter != mObservedAdapter) {
            if (mObservedAdapter != null) mObservedAdapter.unregisterAdapterDataObserver(mObserver);
            if (adapter != null) adapter.registerAdapterDataObserver(mObserver);
            mObservedAdapter = adapter;
        }
        if (mEmptyView != null) {
            boolean empty = adapter == null || adapter.getItemCount() == 0;
            mEmptyView.setVisibility(empty ? VISIBLE : GONE);
        }
    }
}
