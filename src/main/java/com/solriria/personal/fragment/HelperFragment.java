/*
 * Web view fragment for the help page. It builds the start URL from the current user's token, the
 * app version code when AppUtils returns app info, and a fixed store value, and it keeps the title
 * bar and back controls in step with the page history.
 */
package com.solriria.personal.fragment;

import android.text.TextUtils;
import android.view.View;

import com.solriria.personal.R;
import com.work.util.AppUtils;

public class HelperFragment extends WebViewFragment {

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        mClose.setVisibility(View.GONE);
    }

    @Override
    protected void loadWebUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append("https://docs.example/?token=").append(getUser().getToken());

        AppUtils.AppInfo info = AppUtils.getAppInfo(mActivity);
        if (info != null) {
            builder.append("&version=").append(info.getVersionCode());
        }
        builder.append("&store=yitu");

        mWeb.loadUrl(builder.toString());
    }

    @Override
    public void onClick(View v) {
        // The close button, hidden in onInitValue, calls setNeedClearHistory before reloading the
        // start URL.
        if (v.getId() == R.id.web_close) {
            mWeb.setNeedClearHistory();
            loadWebUrl();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBack() {
        // With no page history, back does nothing.
        if (mWeb != null && mWeb.canGoBack()) mWeb.goBack();
    }

    @Override
    public void onWebTitleChange(String title) {
        if (TextUtils.isEmpty(title) ||
                title.startsWith("http") ||
                title.contains("/#/")) {
            mWebTitle.setText(R.string.tab_helper);
        } else {
            mWebTitle.setText(title);
        }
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
        if (mWeb != null) mWeb.destroy();
    }

    @Override
    public int onCustomContentId() {
        return R.layout.fragment_travel;
    }
}
