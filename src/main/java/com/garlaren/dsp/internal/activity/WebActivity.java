/*
 * Shows an ad's landing page full screen, in either an X5 WebView or the platform WebView, chosen
 * once in onCreate by WebViewUtils.isX5Enabled. The Ad from the "data" extra supplies the URL,
 * which is loaded with Referer and X-Request-With headers. A JsBridge named "ActivityHelper" lets
 * the page close the activity or start a WeChat mini program. useX5 then routes every navigation
 * call to the matching view: back and the home button step back through page history, and the
 * activity finishes only when there is no history left.
 */
package com.garlaren.dsp.internal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.garlaren.dsp.internal.model.Ad;
import com.garlaren.dsp.internal.util.AppConfig;
import com.garlaren.dsp.internal.util.ErrorReporter;
import com.garlaren.dsp.internal.util.Logger;
import com.garlaren.dsp.internal.util.WebViewHelper;
import com.garlaren.dsp.internal.util.WebViewUtils;
import com.garlaren.dsp.internal.util.X5WebViewHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class WebActivity extends BaseActivity2 {
    /**
     * Selects which of the two view fields is live; the other stays null.
     */
    public boolean useX5 = false;
    public WebView webView;
    public android.webkit.WebView systemWebView;

    /**
     * Static across instances; holds the request id of the last landing ad and its landing state.
     */
    public static Pair<String, Boolean> lastPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final Intent intent = activity.getIntent();
        useX5 = WebViewUtils.isX5Enabled();
        ViewGroup.LayoutParams fullParams =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (useX5) {
            webView = new WebView(activity);
            webView.setLayoutParams(fullParams);
            activity.setContentView(webView);
            X5WebViewHelper.setup(webView, activity);
            webView.addJavascriptInterface(new JsBridge(this), "ActivityHelper");
        } else {
            systemWebView = new android.webkit.WebView(activity);
            systemWebView.setLayoutParams(fullParams);
            activity.setContentView(systemWebView);
            WebViewHelper.setup(systemWebView, activity);
            systemWebView.addJavascriptInterface(new JsBridge(this), "ActivityHelper");
        }
        setupActionBar();
        activity.setTitle("");
        try {
            Ad ad = (Ad) intent.getSerializableExtra("data");
            if (ad != null) {
                HashMap<String, String> headers = new HashMap<>();
                final String ref = ad.interaction.landingUrl;
                // The Referer header carries the landing URL itself.
                headers.put("Referer", ref);
                headers.put("X-Request-With", AppConfig.getInstance().getRequestedWith());
                if (useX5) {
                    webView.loadUrl(ref, headers);
                } else {
                    systemWebView.loadUrl(ref, headers);
                }
                // Replaced when nothing is stored, when the request id differs, or when the stored
                // state is non-null. For example, with ("r1", null) stored, another load for r1
                // keeps it; with ("r1", true) stored, it is overwritten.
                if (lastPage == null || !lastPage.first.equals(ad.requestId) || lastPage.second != null) {
                    lastPage = new Pair<>(ad.requestId, ad.interaction.landingState);
                }
            }
        } catch (Throwable e) {
            // Failures while reading the ad or loading the page are reported, and the activity
            // stays open.
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onDestroy() {
        // Both destroy helpers are called whatever useX5 was; then both references are cleared.
        X5WebViewHelper.destroy(webView);
        WebViewHelper.destroy(systemWebView);
        webView = null;
        systemWebView = null;
        super.onDestroy();
    }

    /**
     * Relies on useX5 matching the view built in onCreate.
     */
    public final boolean canGoBack() {
        if (useX5) {
            return webView.canGoBack();
        } else {
            return systemWebView.canGoBack();
        }
    }

    public final void goBack() {
        if (useX5) {
            webView.goBack();
        } else {
            systemWebView.goBack();
        }
    }

    public final void finish2() {
        getActivity().finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button behaves like back: it goes back in history, or finishes when there is
        // none.
        if (item != null && item.getItemId() == android.R.id.home) {
            if (canGoBack()) {
                goBack();
            } else {
                finish2();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
            } else {
                finish2();
            }
            return true;
        }
        return super.onKeyDown(keyCode);
    }

    /**
     * Holds the activity through a WeakReference, so the page's bridge does not keep a finished
     * activity alive.
     */
    public static class JsBridge {
        public final WeakReference<WebActivity> activityRef;

        public JsBridge(WebActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @JavascriptInterface
        public void exit() {
            // If the activity is already gone, exit does nothing; errors while finishing are
            // logged.
            WebActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    finishActivity(activity);
                } catch (Throwable e) {
                    Logger.error("IPDDsp", "WebView.exit error", e);
                }
            }
        }


        @JavascriptInterface
        public boolean isWXOpenSdkExist() {
            return true;
        }

        @JavascriptInterface
        public boolean launchWXMiniProgram(String appId, String userName, String path) {
            // Any failure, including an activity that is already gone, is caught and returned to
            // the page as false. True means only that sendReq was called.
            try {
                IWXAPI api = WXAPIFactory.createWXAPI(activityRef.get().getActivity(), appId);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = userName;
                req.path = path;
                req.miniprogramType = 0;
                api.sendReq(req);
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    /**
     * Static entry point used by JsBridge.exit.
     */
    public static void finishActivity(WebActivity a) {
        a.finish2();
    }
}
