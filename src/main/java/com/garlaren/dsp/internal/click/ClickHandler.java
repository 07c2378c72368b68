/*
 * Picks and runs the action for an ad click by its click type: a scheme link, a WeChat mini
 * program, or an app download. Each handler owns a ClickLauncher that does the actual launches,
 * and all handlers share the isProcessing lock. start sets the lock, and every path a click takes
 * must clear it, usually from a result callback, before another click is accepted. The app handler
 * also tracks a button label through open, install, start, downloading and paused states, and
 * reports changes to a ButtonTextListener. Callers build handlers with create, may attach an
 * activity, then call execute and finally release.
 */
package com.garlaren.dsp.internal.click;

import android.app.Activity;
import android.text.TextUtils;

import com.garlaren.dsp.internal.download.DownloadConfirmDialog;
import com.garlaren.dsp.internal.download.Downloader;
import com.garlaren.dsp.internal.util.ActivityTracker;
import com.garlaren.dsp.internal.util.Logger;
import com.garlaren.dsp.internal.model.Ad;
import com.garlaren.dsp.internal.event.AdTracker;

import java.lang.ref.WeakReference;

/**
 * Base class for handling ad click events.
 */
public abstract class ClickHandler {
    public static final String TAG = "Click";

    /**
     * Starts empty, so the first non-empty label always counts as a change.
     */
    public String buttonText = "";// 按钮文案
    /**
     * Click lock: while it is true, start drops further clicks.
     */
    public boolean isProcessing = false;
    public ClickLauncher clickLauncher;

    public ButtonTextListener textListener;

    public interface DownloadConfirmListener {
        boolean isConfirmAllowed();

        void onDownloadConfirmDialogShow();

        void onDownloadConfirmDialogDismiss();
    }

    public interface ButtonTextListener {
        void onButtonTextChanged(String buttonText);
    }

    /**
     * The launcher reads ad.info at once, so ad and ad.info must be non-null; create checks both.
     */
    public ClickHandler(Ad ad, AdTracker tracker) {
        this.clickLauncher = new ClickLauncher(ad, tracker);
    }

    /**
     * Unknown types, a null ad or info, or an empty type all yield null, so callers must check the
     * result.
     */
    public static ClickHandler create(Ad ad, AdTracker tracker) {
        if (ad == null || ad.info == null || TextUtils.isEmpty(ad.info.clickType)) {
            return null;
        }

        switch (ad.info.clickType) {
            case "Wechat_mini":
                return new WechatMiniClickHandler(ad, tracker);
            case "App":
                return new AppClickHandler(ad, tracker);
            case "H5":
                return new H5ClickHandler(ad, tracker);
            default:
                break;
        }
        return null;
    }

    public abstract String getButtonText();

    //点击 实现场景
    public abstract void doClick(boolean confirmed);

    /**
     * release
     */
    public void release() {
        textListener = null;
        // With the launcher gone, the app handler's callbacks that find it null only clear the
        // lock.
        if (clickLauncher != null) {
            clickLauncher.release();
            clickLauncher = null;
        }
    }

    public final void execute() {
        start(false);
    }

    public final void start(boolean confirmed) {
        if (isProcessing) {
            //如果正在处理点击事件， 跳过
            return;
        }
        // Set before doClick because doClick may clear the lock synchronously, as the app handler
        // does when its launcher is gone; setting it afterwards would leave it stuck at true.
        isProcessing = true;
        doClick(confirmed);
    }

    public void setButtonText(String buttonText) {
        // Setting the same label twice notifies the listener only once; empty labels are ignored.
        if (!TextUtils.isEmpty(buttonText) && !buttonText.equals(this.buttonText)) {
            this.buttonText = buttonText;
            if (textListener != null) {
                textListener.onButtonTextChanged(buttonText);
            }
        }
    }

    /**
     * Attach activity（如果外面有activity的话）
     */
    public void attachActivity(Activity activity) {
    }

    /**
     * H5 ClickHandler
     */
    public static class H5ClickHandler extends ClickHandler {
        public H5ClickHandler(Ad ad, AdTracker tracker) {
            super(ad, tracker);
        }

        @Override
        public String getButtonText() {
            return "查看详情";
        }

        @Override
        public void doClick(boolean confirmed) {
            // Any result, success or failure, frees the lock. It arrives later on the main thread
            // unless the scheme URL is empty.
            if (clickLauncher != null) {
                clickLauncher.openSchemeUrl(new ClickLauncher.ClickCallback() {
                    @Override
                    public void onResult(int errorCode, boolean success, int code, String message) {
                        isProcessing = false;
                    }
                });
            }
        }
    }


    /**
     * A ClickHandler that handles Wechat Mini click events.
     */
    public static class WechatMiniClickHandler extends ClickHandler {

        public WechatMiniClickHandler(Ad ad, AdTracker tracker) {
            super(ad, tracker);
        }

        @Override
        public String getButtonText() {
            return "查看详情";
        }

        @Override
        public void doClick(boolean confirmed) {
            if (clickLauncher != null) {
                // As with H5, any result frees the lock.
                clickLauncher.openMiniProgram(new ClickLauncher.ClickCallback() {
                    @Override
                    public void onResult(int errorCode, boolean success, int code, String message) {
                        isProcessing = false;
                    }
                });
            }
        }
    }

    /**
     * A ClickHandler for app download ads.
     */
    public static final class AppClickHandler extends ClickHandler implements Downloader.DownloadListener {
        public static final String STATE_IDLE = "开始下载";
        public static final String STATE_DOWNLOADING = "下载中";
        public static final String STATE_PAUSED = "继续下载";
        public static final String STATE_INSTALL = "立即安装";
        public static final String STATE_OPEN = "打开";

        public Ad ad;
        public Downloader downloader;
        /**
         * Held weakly so the handler does not keep a finished activity alive.
         */
        public WeakReference<Activity> activityRef;
        public DownloadConfirmListener confirmListener;

        /**
         * Only a successful action refreshes the label; failures leave it as it is.
         */
        public ClickLauncher.ClickCallback resultCallback = new ClickLauncher.ClickCallback() {
            @Override
            public void onResult(int errorCode, boolean success, int code, String message) {
                if (success) {
                    updateButtonState();
                }
            }
        };

        public AppClickHandler(Ad ad, AdTracker tracker) {
            super(ad, tracker);
            this.ad = ad;

            clickLauncher.setDownloadListener(this);
            // textListener is not set yet, so this first label is only visible through
            // getButtonText.
            updateButtonState();
        }

        /**
         * update button text
         */
        public final void updateButtonState() {
            if (clickLauncher == null) {
                return;
            }

            // Priority: an openable app comes first, then an idle finished download, then a kept
            // in-progress label, and otherwise start. For example, with no downloader,
            // isDownloadRunning is false and isInstallable is true, so an app that cannot be
            // opened shows STATE_INSTALL.
            String btnText;
            if (clickLauncher.isAppAvailable()) {
                btnText = STATE_OPEN;
            } else if (!clickLauncher.isDownloadRunning() && clickLauncher.isInstallable()) {
                btnText = STATE_INSTALL;
            } else {
                // Downloading and paused come only from this handler's own actions, so they are
                // kept rather than reset while neither open nor install applies.
                if (STATE_DOWNLOADING.equals(buttonText)
                        || STATE_PAUSED.equals(buttonText)) {
                    return;
                }
                btnText = STATE_IDLE;
            }
            setButtonText(btnText);
        }

        @Override
        public void onProgress(long current, long total) {

        }

        @Override
        public void onStart() {

        }

        /**
         * The download has finished: switch to install and request installation right away.
         */
        @Override
        public void onSuccess() {
            setButtonText(STATE_INSTALL);
            clickLauncher.install(resultCallback);
        }

        /**
         * Returns to the start label so the next confirm starts the download again.
         */
        @Override
        public void onFailure(String msg) {
            setButtonText(STATE_IDLE);
        }

        @Override
        public String getButtonText() {
            if (TextUtils.isEmpty(buttonText)) {
                return STATE_IDLE;
            }
            return buttonText;
        }

        @Override
        public void release() {
            // Runs first so clickLauncher is null before the rest is cleared.
            super.release();
            if (downloader != null) {
                downloader.release();
                downloader = null;
            }
            if (activityRef != null) {
                activityRef.clear();
                activityRef = null;
            }
            resultCallback = null;
            confirmListener = null;
            ad = null;
        }

        /**
         * check to see if the click is allowed
         */
        public final boolean isAdAllowed() {
            return ad != null && ad.policy.allowed;
        }

        public void cancelDownload() {
            if (clickLauncher != null) {
                clickLauncher.cancelDownload(null);
            }
        }

        public final void showConfirmDialog() {
            // No listener means no dialog; the lock is freed so the next click can proceed.
            if (confirmListener == null) {
                isProcessing = false;
                return;
            }
            confirmListener.onDownloadConfirmDialogShow();

            // An attached activity is used even if it has since been collected. The tracked
            // current activity is used only when none was attached.
            Activity activity = activityRef != null ? activityRef.get() : ActivityTracker.get().getCurrentActivity();
            // A dialog needs a live activity, so a finishing or destroyed one aborts the dialog
            // and frees the lock.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                Logger.w(TAG, "activity is not running");
                isProcessing = false;
                return;
            }
            DownloadConfirmDialog dialog = new DownloadConfirmDialog(activity, ad, buttonText, new DownloadConfirmDialog.DownloadConfirmDialogCallback() {
                @Override
                public boolean isConfirmAllowed() {
                    return confirmListener.isConfirmAllowed();
                }

                @Override
                public String onConfirm() {
                    // The label is refreshed first so the step below matches the real state. For
                    // example, an app installed since the dialog opened is now opened instead.
                    isProcessing = false;
                    updateButtonState();

                    if (clickLauncher == null) {
                        return buttonText;
                    }

                    // Each label maps to one step: open, install, pause, resume or start. The
                    // label returned is the state after that step.
                    if (STATE_OPEN.equals(buttonText)) {

                        Logger.d(TAG, "installed");
                        clickLauncher.openApp(null, activityRef != null ? activityRef.get() : null);
                    } else if (STATE_INSTALL.equals(buttonText)) {
                        Logger.d(TAG, "downloaded");
                        clickLauncher.install(resultCallback);
                    } else if (STATE_DOWNLOADING.equals(buttonText)) {
                        Logger.d(TAG, "downloading...");
                        // Pause and resume errors are only logged; the label flips regardless.
                        try {
                            clickLauncher.pauseDownload(null);
                        } catch (Throwable e) {
                            Logger.e(TAG, "pauseError", e);
                        }
                        setButtonText(STATE_PAUSED);
                    } else if (STATE_PAUSED.equals(buttonText)) {
                        Logger.d(TAG, "paused...");
                        try {
                            clickLauncher.startDownload(null);
                        } catch (Throwable e) {
                            Logger.e(TAG, "resumeError", e);
                        }
                        setButtonText(STATE_DOWNLOADING);
                    } else if (STATE_IDLE.equals(buttonText)) {
                        clickLauncher.startDownload(null);
                        setButtonText(STATE_DOWNLOADING);
                    }
                    return buttonText;
                }

                @Override
                public void onDismiss() {
                    // Closing the dialog also frees the lock.
                    isProcessing = false;
                    confirmListener.onDownloadConfirmDialogDismiss();
                }
            });

            dialog.show();
        }

        @Override
        public void attachActivity(Activity activity) {
            if (activity != null) {
                activityRef = new WeakReference<>(activity);
            }
        }

        @Override
        public void doClick(boolean confirmed) {
            boolean needConfirm = confirmed;
            if (clickLauncher == null) {
                isProcessing = false;
                return;
            }

            // Tries the deep link first; DownloadCallback carries the confirm flag into the
            // fallback chain if that launch fails.
            clickLauncher.openApp(new DownloadCallback(this, needConfirm), activityRef != null ? activityRef.get() : null);
        }

        public void setConfirmListener(DownloadConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }
    }
}
