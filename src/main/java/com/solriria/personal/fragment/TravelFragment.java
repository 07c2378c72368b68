/*
 * Web view fragment for the travel report. It loads a report URL built from the user's token, the
 * app version code if available and a fixed store value, and it opens the report docs in
 * WebHighActivity when doc_text is tapped. Title and back controls follow the web history, and the
 * close button is hidden.
 */
package com.solriria.personal.fragment;

import android.text.TextUtils;
import android.view.View;

import com.solriria.personal.R;
import com.solriria.personal.activity.WebHighActivity;
import com.work.util.AppUtils;

public class TravelFragment extends WebViewFragment {

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        mClose.setVisibility(View.GONE);
        findViewById(R.id.doc_text).setOnClickListener(this);
    }

    @Override
    protected void loadWebUrl() {
        StringBuilder builder = new StringBuilder();
        // getUser() reads from mActivity, so this needs the fragment attached.
        builder.append("https://web.example/#/report/travel?token=").append(getUser().getToken());

        AppUtils.AppInfo info = AppUtils.getAppInfo(mActivity);
        if (info != null) {
            builder.append("&version=").append(info.getVersionCode());
        }
        builder.append("&store=yitu");

        mWeb.loadUrl(builder.toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.web_close) {
            mWeb.setNeedClearHistory();
            loadWebUrl();
        } else if (v.getId() == R.id.doc_text) {
            WebHighActivity.startWebView(getContext(), "https://docs.example/report/");
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBack() {
        if (mWeb != null && mWeb.canGoBack()) mWeb.goBack();
    }

    @Override
    public void onWebTitleChange(String title) {
        // Empty or URL-like titles, such as one starting with http or holding /#/, fall back to
        // tab_discover.
        if (TextUtils.isEmpty(title) ||
                title.startsWith("http") ||
                title.contains("/#/")) {
            mWebTitle.setText(R.string.tab_discover);
        } else {
            mWebTitle.setText(title);
        }
        // The back arrow and its label show only while the web view has history.
        if (mWeb.canGoBack()) {
            mBack.setVisibility(View.VISIBLE);
            mBackTitle.setVisibility(View.VISIBLE);
        } else {
            mBack.setVisibility(View.GONE);
            mBackTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the web view after the base teardown.
        if (mWeb != null) mWeb.destroy();
    }

    @Override
    public int onCustomContentId() {
        return R.layout.fragment_travel;
    }
}
