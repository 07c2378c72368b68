/*
 * Hosts a WebViewFragment without a title bar, for a URL passed in the intent. The startWebView
 * overloads build the extras bundle, and onInitValue hands that whole bundle to the fragment as
 * its arguments, so the URL, UA and CheckLocation entries all reach it.
 */
package com.solriria.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solriria.personal.R;
import com.solriria.personal.fragment.WebViewFragment;

public class WebHighActivity extends BaseActivity {
    public static final String CheckLocation = "CheckLocation";
    public static final String UA = "UA";
    private WebViewFragment webViewFragment;

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();
        Bundle bundle = getIntent().getExtras();
        // If there are no extras, or no non-empty URL under the "WebHighActivity" key, the screen
        // closes at once without adding a fragment.
        if (bundle == null) {
            finish();
            return;
        }
        String url = bundle.getString("WebHighActivity");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.empty_view, webViewFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back presses are left entirely to the fragment; the activity does not call super here.
        webViewFragment.onBack();
    }

    public static void startWebView(Context context, String url) {
        startWebView(context, url, null);
    }

    public static void startWebView(Context context, String url, String ua) {
        startWebView(context, url, ua, false);
    }

    public static void startWebView(Context context, String url, String ua
            , boolean checkLocation) {
        Intent intent = new Intent(context, WebHighActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("WebHighActivity", url);
        // UA is left out when it is empty, while CheckLocation is always written, as false unless
        // the caller gives a value.
        if (!TextUtils.isEmpty(ua)) bundle.putString(UA, ua);
        bundle.putBoolean(CheckLocation, checkLocation);
        intent.putExtras(bundle);
        // NEW_TASK allows callers to pass a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
