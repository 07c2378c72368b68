/*
 * Base screen with a TabLayout above a refreshable recycler view. onInitView builds the list and
 * installs the subclass adapter from newAdapter; onInitValue then adds one tab per tabs() title
 * and only afterwards registers the tab listener. Subclasses react to tab changes through the
 * empty tab callbacks and read the current tab with getTabSelected.
 */
package com.solriria.personal.activity;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solriria.personal.R;
import com.google.android.material.tabs.TabLayout;
import com.pull.refresh.divider.HorizontalDividerItemDecoration;

public abstract class TabRecyclerViewActivity <T extends BaseQuickAdapter> extends BaseActivity
        implements TabLayout.OnTabSelectedListener, BaseQuickAdapter.OnItemClickListener {
    protected TabLayout mTabLayout;
    protected T mAdapter;
    /**
     * Called once in onInitView; the adapter it returns receives item clicks through this
     * activity.
     */
    protected abstract T newAdapter();
    protected abstract String[] tabs();

    @Override
    public void onInitView() throws Exception {
        super.onInitView();
        mTabLayout = findViewById(R.id.tab_layout);
        LinearLayout container = findViewById(R.id.container);
        LinearLayout.LayoutParams layoutParams = getLayoutParams();
        // The list is appended to the container using getLayoutParams, which subclasses can
        // override to change its size.
        container.addView(createRefreshRecyclerView(), layoutParams);
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.background_color)
                .build());
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        mAdapter = newAdapter();
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        for (String title : tabs()) {
            TabLayout.Tab tab = mTabLayout.newTab();
            tab.setText(title);
            mTabLayout.addTab(tab);
        }
        // Registering after the tabs are added keeps TabLayout's automatic selection of the first
        // tab from reaching onTabSelected.
        mTabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    protected TabLayout.Tab getTabSelected() {
        // When no tab is selected, the position is -1 and getTabAt returns null.
        return mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
    }

    protected LinearLayout.LayoutParams getLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int onCustomContentId() {
        return R.layout.activity_tab_recycler_view;
    }
}
