/*
 * Lists the apps installed on the device as rows of a sticky recycler list, optionally filtered by
 * the search box. An intent extra keyed by this class's simple name can prefill that box. Each
 * data request then filters the cached app list and hands the rows to the adapter.
 */
package com.solriria.personal.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solriria.personal.R;
import com.solriria.personal.adapter.AppListAdapter;
import com.work.api.open.model.client.OpenStop;
import com.work.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends StickyRecyclerActivity<OpenStop, AppListAdapter> {

    private List<AppUtils.AppInfo> mData = null;

    @Override
    public void onInitValue() throws Exception {
        String search = getIntent().getStringExtra(getClass().getSimpleName());
        if (!TextUtils.isEmpty(search)) {
            mSearch.setText(search);
        }
        // The search text is filled in before the base initialisation runs.
        super.onInitValue();
    }

    @Override
    public View onCustomTitleRight(TextView v) {
        return null;
    }

    @Override
    protected void clearSearch() {

    }

    @Override
    protected int getSearchHint() {
        return R.string.hint_keyword;
    }

    @Override
    protected void requestListData(String keyword) {
        super.requestListData(keyword);
        // The app list is read from the system once and reused for later searches. It is read
        // again only while it is null or empty.
        if (mData == null || mData.isEmpty()) {
            mData = AppUtils.getAllAppsInfo(this);
        }
        List<OpenStop> stopList = new ArrayList<>();
        for (AppUtils.AppInfo info : mData) {
            // A match is a case-sensitive substring of the app name. A null or empty keyword keeps
            // every app.
            if (!TextUtils.isEmpty(keyword)) {
                if (!TextUtils.isEmpty(keyword) && !info.getName().contains(keyword)) {
                    continue;
                }
            }
            OpenStop stop = new OpenStop();
            stop.setStopName(info.getName());
            // The package and version are joined with a hyphen, for example
            // "com.example.app-1.2.0".
            stop.setAddress(info.getPackageName() + "-" + info.getVersionName());
            stopList.add(stop);
        }
        setNewData(stopList);
        onPullComplete();
    }

    @Override
    protected AppListAdapter getAdapter() {
        return new AppListAdapter(null);
    }
}
