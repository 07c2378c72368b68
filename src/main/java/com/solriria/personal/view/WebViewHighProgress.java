/*
 * Page events reach this view through its WebViewClient and WebChromeClient. They update mProgress
 * and mWebError, call invalidate so onDraw redraws the progress line, and forward the events to
 * mListener. Calls from JavaScript arrive on a WebView thread and pass through dispatch, which
 * posts them to this view's queue. A file-chooser request is held in mFileCallback until
 * fileValueCallbackResult answers it. The client callbacks use mListener without a null check, so
 * it must be set before any page loads.
 */
package com.solriria.personal.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.solriria.personal.R;

/**
 * A WebView that draws its loading progress as a thin line at the top and reports page events to
 * the OnWebLoadListener, which its fragment sets before loading a page. Pages call the app through the JavaScript object "android" (navigateBack,
 * clickView, signature, sessionExpired, scanCode, chooseLocation); those calls reach the listener
 * on the main thread.
 */
public class WebViewHighProgress extends WebView {

    public interface OnWebLoadListener {
        void onLoadFinal();

        void onWebTitleChange(String title);

        void onLoadResource(String url);

        void onReceivedError();

        void onShowFileChooser();

        void chooseLocation(String url, String callbackId);

        void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void hideCustomView();

        void navigateBack(String payload);

        void clickView(String payload);

        void signature(String payload);

        void sessionExpired();

        void scanCode(String callbackId);
    }

    /**
     * Lets each bridge method describe its listener call as a lambda, which dispatch can run
     * later.
     */
    private interface Call {
        void on(OnWebLoadListener listener);
    }

    public static final String JS_NAME = "android";

    private final Paint mProgressPaint = new Paint();
    private final int mProgressHeight;
    /**
     * 100 means no load is in progress, and onDraw draws the line only below 100.
     */
    private int mProgress = 100;
    private OnWebLoadListener mListener;
    /**
     * The request of the page that is waiting for files. At most one is held, and it is cleared
     * once it has been answered.
     */
    private ValueCallback<Uri[]> mFileCallback;
    private boolean mWebError;
    /**
     * A one-shot flag that onPageFinished reads and resets.
     */
    private boolean mNeedClearHistory;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewHighProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: a density of 3 gives round(6) = 6 pixels. A density of 0.75 gives round(1.5) =
        // 2. The max keeps the line at least 2 pixels high.
        mProgressHeight = Math.max(2, Math.round(2 * context.getResources().getDisplayMetrics().density));
        mProgressPaint.setColor(ContextCompat.getColor(context, R.color.color_2da0f0));
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The bridge depends on JavaScript being enabled just above. Pages reach it as
        // window.android.
        addJavascriptInterface(new Bridge(), JS_NAME);
        setWebViewClient(new Client());
        setWebChromeClient(new Chrome());
    }

    public void setOnWebLoadListener(OnWebLoadListener listener) {
        mListener = listener;
    }

    public void setUserAgentString(String userAgent) {
        getSettings().setUserAgentString(userAgent);
    }

    /**
     * Whether the last main page load failed.
     */
    public boolean isWebError() {
        return mWebError;
    }

    /**
     * Clears the back history once the next page has loaded.
     */
    public void setNeedClearHistory() {
        mNeedClearHistory = true;
    }

    /**
     * Hands the result of a file chooser to the page that asked for files; a cancelled or empty
     * result answers "no file". Does nothing when no page is waiting.
     */
    public void fileValueCallbackResult(int requestCode, int resultCode, Intent data) {
        if (mFileCallback == null) return;
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // A multiple selection comes back as ClipData, one Uri per item, so three picked
            // images give an array of 3. A single pick comes only through getData.
            if (clip != null) {
                result = new Uri[clip.getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = clip.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        // A null result tells the page that no file was chosen. The field is cleared so each
        // request is answered once, and a later call returns early.
        mFileCallback.onReceiveValue(result);
        mFileCallback = null;
    }

    private void dispatch(Call call) {
        // mListener is read when the posted task runs on the main thread, not when the bridge call
        // arrives.
        post(() -> call.on(mListener));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress < 100) {
            // The scroll offsets are added because the canvas is in content coordinates, so the
            // line stays at the top of the visible area. Example: at progress 40 on a
            // 1080-pixel-wide view, the line is 432 pixels long.
            float left = getScrollX();
            float top = getScrollY();
            canvas.drawRect(left, top, left + getWidth() * mProgress / 100f, top + mProgressHeight, mProgressPaint);
        }
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new page clears the error flag and restarts the line at 0.
            mWebError = false;
            mProgress = 0;
            invalidate();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The history is cleared only after the next page has loaded, so that page stays and
            // the entries before it go.
            if (mNeedClearHistory) {
                mNeedClearHistory = false;
                clearHistory();
            }
            // Hides the line even if progress reports did not reach 100.
            mProgress = 100;
            invalidate();
            mListener.onLoadFinal();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            mListener.onLoadResource(url);
        }

        // Also called for main-frame errors on newer systems by the default
        // onReceivedError(WebView, WebResourceRequest, WebResourceError).
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stays true until the next onPageStarted, and isWebError reports it.
            mWebError = true;
            mListener.onReceivedError();
        }
    }

    private class Chrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The value runs from 0 to 100. Reaching 100 here also hides the line.
            mProgress = newProgress;
            invalidate();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mListener.onWebTitleChange(title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // A request that is still pending is answered with null before being replaced, so the
            // earlier page is not left waiting.
            if (mFileCallback != null) mFileCallback.onReceiveValue(null);
            mFileCallback = filePathCallback;
            mListener.onShowFileChooser();
            // Returning true tells the WebView that the app shows the chooser and will answer the
            // callback itself.
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mListener.showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            mListener.hideCustomView();
        }
    }

    /**
     * Methods the page calls on window.android; they run on a WebView thread.
     */
    private class Bridge {
        /**
         * Each bridge method passes its arguments through unchanged and hands the call to
         * dispatch.
         */
        @JavascriptInterface
        public void navigateBack(String payload) {
            dispatch(l -> l.navigateBack(payload));
        }

        @JavascriptInterface
        public void clickView(String payload) {
            dispatch(l -> l.clickView(payload));
        }

        @JavascriptInterface
        public void signature(String payload) {
            dispatch(l -> l.signature(payload));
        }

        @JavascriptInterface
        public void sessionExpired() {
            dispatch(OnWebLoadListener::sessionExpired);
        }

        @JavascriptInterface
        public void scanCode(String callbackId) {
            dispatch(l -> l.scanCode(callbackId));
        }

        @JavascriptInterface
        public void chooseLocation(String url, String callbackId) {
            dispatch(l -> l.chooseLocation(url, callbackId));
        }
    }
}
