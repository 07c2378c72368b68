/*
 * Hosts a web page in a WebViewHighProgress and connects its load, title, file-chooser and
 * page-bridge callbacks to native UI. onInitView binds the views, then onInitValue attaches
 * listeners and calls loadWebUrl, which reads the fragment arguments, may ask for location
 * permission, and loads the URL with the user's token appended. Load events drive an error overlay
 * and reveal the back and close controls once there is history; back and close either step back in
 * history or finish the host activity. A camera capture started by onShowFileChooser writes to a
 * cache-file URI held in mOutputFileUri, which onActivityResult passes to the web view. Fullscreen
 * custom views are shown by laying a black container over the window's decor view and removing it
 * again.
 */
package com.solriria.personal.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solriria.personal.R;
import com.solriria.personal.activity.BaseActivity;
import com.solriria.personal.factory.ShareWxFactory;
import com.solriria.personal.utils.Util;
import com.solriria.personal.view.WebViewHighProgress;
import com.http.network.task.ObjectMapperFactory;
import com.work.api.open.model.AdLogReq;
import com.work.api.open.model.client.OpenShare;
import com.work.util.SLog;
import com.workstation.permission.PermissionsResultAction;
import com.workstation.view.MaterialMenuDrawable;
import com.workstation.view.MaterialMenuView;

import java.io.File;

import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class WebViewFragment extends BaseFragment implements WebViewHighProgress.OnWebLoadListener, View.OnClickListener {

    /**
     * Overlay used for both load errors and the loading state during reload(); tapping it reloads.
     */
    protected View mErrorLayout;
    protected TextView mErrorText;

    /**
     * Set by onShowFileChooser and cleared in onActivityResult, so it is non-null only while a
     * camera capture is pending; it also stays null when there is no external cache directory.
     */
    private Uri mOutputFileUri;

    protected MaterialMenuView mBack;
    protected TextView mBackTitle;

    protected MaterialMenuView mClose;
    protected TextView mWebTitle;

    protected WebViewHighProgress mWeb;

    /**
     * Fine and coarse location, requested only when the arguments set CheckLocation and the host
     * is a BaseActivity that lacks them.
     */
    public static String[] PERMISSIONS = new String[]{Manifest.permission.ACCESS_FINE_LOCATION
            , Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    public void onInitView() throws Exception {
        super.onInitView();

        mErrorLayout = findViewById(R.id.error_layout);
        mErrorText = findViewById(R.id.error_text);

        mBack = findViewById(R.id.web_back);
        mBackTitle = findViewById(R.id.web_back_title);
        mWebTitle = findViewById(R.id.web_title);

        mClose = findViewById(R.id.web_close);

        mWeb = findViewById(R.id.webview);

    }

    @Override
    public void onInitValue() throws Exception {
        super.onInitValue();

        mWeb.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        mWeb.setOnWebLoadListener(this);

        mBack.setOnClickListener(this);
        mBack.setState(MaterialMenuDrawable.IconState.ARROW);
        mBackTitle.setOnClickListener(this);
        mErrorLayout.setOnClickListener(this);

        mClose.setOnClickListener(this);
        mClose.setState(MaterialMenuDrawable.IconState.X);

        // Runs after the load listener is attached, so callbacks from the first load reach this
        // fragment.
        loadWebUrl();
    }

    /**
     * Without arguments the host activity is finished, and without a WebHighActivity URL nothing
     * loads. The permission request does not hold back loading, and its outcome is only logged.
     */
    protected void loadWebUrl() {

        Bundle bundle = getArguments();
        if (bundle == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        if (bundle.getBoolean("CheckLocation")) {
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (!baseActivity.hasPermission(PERMISSIONS)) {
                    baseActivity.onPermissionChecker(PERMISSIONS, new PermissionsResultAction() {
                        @Override
                        public void onGranted() {
                            SLog.e("定位权限成功...");
                        }

                        @Override
                        public void onDenied(String permission) {
                            SLog.e("定位权限失败：" + permission);
                        }
                    });
                }
            }
        }

        String mUrl = bundle.getString("WebHighActivity");

        if (mUrl == null) {
            return;
        }

        // A missing or empty UA keeps the web view's default user agent.
        String userAgent = bundle.getString("UA");
        if (!TextUtils.isEmpty(userAgent)) {
            mWeb.setUserAgentString(userAgent);
        }

        // The token joins with ? or & depending on whether a query already exists, and store=yitu
        // is always appended after it; e.g. a/b becomes a/b?token=T&store=yitu, while a/b?x=1
        // becomes a/b?x=1&token=T&store=yitu.
        String url = mUrl;
        if (!mUrl.contains("?")) {
            url += "?token=" + getUser().getToken();
        } else {
            url += "&token=" + getUser().getToken();
        }
        url += "&store=yitu";
        mWeb.loadUrl(url);
    }

    /**
     * Close always finishes the activity, the back arrow and back title share onBack, and tapping
     * the error overlay reloads.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_close:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.web_back:
            case R.id.web_back_title:
                onBack();
                break;
            case R.id.error_layout:
                reload();
                break;
        }
    }

    /**
     * Steps back in web history only when the page is not in an error state and has history behind
     * it; in every other case the host activity is finished, so an error page closes instead of
     * navigating back.
     */
    public void onBack() {
        boolean result = false;
        if (!mWeb.isWebError()) {
            if (mWeb != null && mWeb.canGoBack()) {
                mWeb.goBack();
                result = true;
            }
        }

        if (!result) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Called when a load ends: after a failed load the overlay shows the error text, and otherwise
     * it is hidden, which also removes the loading overlay that reload() put up.
     */
    @Override
    public void onLoadFinal() {
        if (mWeb.isWebError()) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorText.setText(R.string.text_discover_error);
        } else {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or blank page title falls back to the app name.
     */
    @Override
    public void onWebTitleChange(String title) {
        if (!TextUtils.isEmpty(title)) {
            mWebTitle.setText(title);
        } else {
            mWebTitle.setText(R.string.app_name);
        }
    }

    /**
     * Reveals the back, back-title and close controls the first time a resource loads with history
     * behind it; the GONE check makes this one-way, so nothing here hides them again.
     */
    @Override
    public void onLoadResource(String url) {
        if (mWeb.canGoBack()) {
            if (mBack.getVisibility() == View.GONE) {
                mBack.setVisibility(View.VISIBLE);
                mBackTitle.setVisibility(View.VISIBLE);

                mClose.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only sets the message; onLoadFinal decides whether the overlay is visible.
     */
    @Override
    public void onReceivedError() {
        mErrorText.setText(R.string.text_discover_error);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queued on the web view, it reports request code 0, the same code onShowFileChooser uses,
        // as RESULT_OK with null data.
        mWeb.post(() -> mWeb.fileValueCallbackResult(0, RESULT_OK, null));
    }

    @Override
    public void onShowFileChooser() {
        // The camera writes the picture into mOutputFileUri, which onActivityResult hands to the page.
        mOutputFileUri = getCaptureImageOutputUri(mActivity);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
        // Lets the camera app write to the FileProvider URI; when there is no cache directory the
        // extra holds null.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 0);
    }

    /**
     * Names the file after the current time in milliseconds plus .jpeg inside the external cache
     * directory. The authority is the package name plus .fileProvider and must match a declared
     * FileProvider, or getUriForFile throws. Returns null when no external cache directory is
     * available.
     */
    private Uri getCaptureImageOutputUri(Context context) {
        Uri outputFileUri = null;
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir != null) {
            outputFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider",
                    new File(cacheDir.getPath(), System.currentTimeMillis() + ".jpeg"));
        }
        return outputFileUri;
    }

    @Override
    public void chooseLocation(String url, String callbackId) {
        // Only records callbackId as the web view's tag, replacing any earlier one.
        mWeb.setTag(callbackId);
    }

    private View mCustomView;
    private FrameLayout mFullscreenContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Black container for fullscreen custom views; because onTouchEvent returns true, touches that
     * reach it are consumed and do not fall through to the page beneath.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }
        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }
    /**
     * Fills the parent; shared by the fullscreen container and the view it holds.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        mFullscreenContainer = new FullscreenHolder(activity);
        mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
        mCustomView = view;
        mCustomViewCallback = callback;
    }


    @Override
    public void hideCustomView() {
        if (mCustomView == null) {
            return;
        }
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        mCustomViewCallback.onCustomViewHidden();
        mWeb.setVisibility(View.VISIBLE);
    }

    @Override
    public void navigateBack(String payload) {
        // Posting runs onBack on the web view's UI thread whatever thread the call comes from; the
        // payload is not read.
        mWeb.post(this::onBack);
    }

    @Override
    public void clickView(String payload) {
        try {
            JSONObject object = new JSONObject(payload);
            String viewType = object.optString("viewType");
            if ("share-range".equals(viewType)) {
                OpenShare share = ObjectMapperFactory.getObjectMapper().json2Model(payload, OpenShare.class);

                // Building the share text and sharing both run on the UI queue.
                mWeb.post(() -> {
                    String shareText = getResources().getString(R.string.text_share_wx_range
                            , share.getPlateNo()
                            , share.getEndTime()
                    );

                    ShareWxFactory.getInstance(mActivity).shareVehicleLocation(share, shareText);
                });
                return;
            }
            if ("rewarded-video-ad".equals(viewType)) {
                AdLogReq req = new AdLogReq();
                req.setType(object.optInt("type"));
                req.setVehicleId(object.optString("vehicleId"));
                req.setImei(object.optString("imei"));
                Util.loadRewardedAd(mActivity, req, null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void signature(String payload) {

    }

    @Override
    public void sessionExpired() {
        mActivity.quitUser();
        mActivity.launchLoginForResultActivity();
    }

    @Override
    public void scanCode(String callbackId) {
        // Stores callbackId as the web view's tag, as chooseLocation does.
        mWeb.setTag(callbackId);
    }

    /**
     * Shows the overlay with loading text before reloading; onLoadFinal then hides it or swaps in
     * the error text.
     */
    public void reload() {
        if (mWeb != null) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorText.setText(R.string.text_loading);
            mWeb.reload();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mOutputFileUri != null) {
            data = new Intent();
            data.setData(mOutputFileUri);
        }
        mOutputFileUri = null;
        mWeb.fileValueCallbackResult(requestCode, resultCode, data);
    }

    @Override
    public int onCustomContentId() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWeb != null) {
            mWeb.destroy();
        }
    }

}
