/*
 * Performs the concrete click actions for one ad. It launches deep links and landing pages through
 * resolved view intents, opens a scheme URL or WeChat mini program on the main thread, and drives
 * a lazily created downloader through start, pause, cancel and install. Each action reports
 * through an optional ClickCallback: the first argument is the action code, and the third is a
 * result code that is 0 on success. Launches are tracked with ClickTracker, and launches may wait
 * on a confirm dialog until needConfirm is cleared. Downloader events are forwarded to the single
 * listener set by the owning handler.
 */
package com.garlaren.dsp.internal.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garlaren.dsp.Dsp;
import com.garlaren.dsp.internal.download.Downloader;
import com.garlaren.dsp.internal.download.DownloaderFactory;
import com.garlaren.dsp.internal.util.ActivityTracker;
import com.garlaren.dsp.internal.util.AppConfig;
import com.garlaren.dsp.internal.util.ErrorReporter;
import com.garlaren.dsp.internal.util.Logger;
import com.garlaren.dsp.internal.util.StringUtils2;
import com.garlaren.dsp.internal.activity.DeepLinkLauncher;
import com.garlaren.dsp.internal.model.Ad;
import com.garlaren.dsp.internal.report.ClickTracker;
import com.garlaren.dsp.internal.event.AdTracker;
import com.garlaren.dsp.internal.config.AdConfig;
import com.garlaren.dsp.internal.dialog.ConfirmDialog2;
import com.garlaren.dsp.open.BaseProxyActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class ClickLauncher {
    public static final String TAG = "PClick";
    public final static int REQUEST_CODE = 0x2539;
    public Ad ad;
    public AdTracker eventTracker;
    public Downloader downloader;
    public Downloader.DownloadListener listener;
    /**
     * Starts from ad.info.downloadConfirm and is cleared once any launch actually runs, so later
     * launches skip the confirm dialog; a canceled dialog leaves it set.
     */
    public boolean needConfirm;

    public ClickLauncher(Ad ad, AdTracker tracker) {
        this.ad = ad;
        this.eventTracker = tracker;
        // Dereferences ad.info, so ad and its info must be non-null.
        this.needConfirm = ad.info.downloadConfirm;
    }

    /**
     * Gets the downloader.
     *
     * @return the downloader
     */
    public final Downloader getDownloader() {
        // Created on first use and cached. The factory may return null, in which case creation is
        // tried again on the next call.
        if (downloader == null) {
            this.downloader = DownloaderFactory.create(ad, eventTracker);
            if (this.downloader != null) {
                // The wrapper reads the listener field at event time, so setDownloadListener works
                // before or after creation, and release stops forwarding.
                downloader.setDownloadListener(new Downloader.DownloadListener() {
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        if (listener != null) {
                            listener.onProgress(current, total);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                        DownloaderFactory.cleanup(ad);
                    }

                    @Override
                    public void onFailure(String msg) {
                        if (listener != null) {
                            listener.onFailure(msg);
                        }
                    }
                });
            }
        }
        return downloader;
    }

    public void setDownloadListener(Downloader.DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * check is the download running
     *
     * @return whether the download is running
     */
    public boolean isDownloadRunning() {
        // Querying creates the downloader if needed; with none available, the answer is false.
        Downloader dl = getDownloader();
        if (dl != null) {
            return dl.isRunning();
        }
        return false;
    }

    /**
     * check whether the app can be opened, by its deep link or its installed package
     *
     * @return whether the app is available
     */
    public boolean isAppAvailable() {
        // && binds tighter than ||. The app counts as available if the deep link is non-empty and
        // resolves to an activity, or if the package name is non-empty and installed.
        return StringUtils2.isNotEmpty(ad.info.deepLink) && resolveIntent(Dsp.getContext(), ad.info.deepLink) != null
                || (StringUtils2.isNotEmpty(ad.info.packageName) && AppConfig.get().isPackageInstalled(ad.info.packageName));
    }

    /**
     * check is installable
     *
     * @return whether it is installable, true when there is no downloader
     */
    public boolean isInstallable() {
        // With no downloader this reports true, which makes AppClickHandler show its install label
        // when the app cannot be opened.
        Downloader dl = getDownloader();
        if (dl != null) {
            return dl.isInstallable();
        }
        return true;
    }

    public boolean isDeepLinkEnabled() {
        // Checks appLink, not deepLink. RetryDownloadCallback uses it to choose between the
        // download flow and the scheme URL.
        return ad != null && StringUtils2.isNotEmpty(ad.info.appLink);
    }

    public void release() {
        // The listener is dropped first, so events raised after this point are not forwarded.
        listener = null;
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
    }

    /**
     * Opens the landing page url
     */
    public void openLandingPage(final ClickCallback callback /** nullable */) {
        // Landing pages go through the same resolve, track and confirm path as the app deep link,
        // but without an activity.
        launchIntent(LANDING_PAGE, ad.info.landingPageUrl, callback, null);
    }

    public void openSchemeUrl(final ClickCallback callback) {
        try {
            if (!TextUtils.isEmpty(ad.info.schemeUrl)) {
                // The launch is posted to the main looper, so a non-empty URL reports its result
                // later on the main thread; an empty one reports at once with ERROR_CODE_EMPTY.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Context context = Dsp.getContext();
                            if (context != null) {
                                DeepLinkLauncher.launch(context, ad);
                                if (callback != null) {
                                    callback.onResult(DEEPLINK, true, 0, null);
                                }
                            } else {
                                // Thrown so the catch below reports a missing context as
                                // DEEPLINK_ERROR, like any other launch failure.
                                throw new IllegalArgumentException("context must not be null");
                            }
                        } catch (Throwable e) {
                            if (callback != null) {
                                callback.onResult(DEEPLINK, false, DEEPLINK_ERROR, e.toString());
                            }
                            ErrorReporter.report(e);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onResult(DEEPLINK, false, ERROR_CODE_EMPTY, "empty");
                }
            }
        } catch (Throwable e) {
            // Reached only if reading the ad or posting throws; the failure is reported as
            // SCHEME_ERROR.
            if (callback != null) {
                callback.onResult(DEEPLINK, false, SCHEME_ERROR, e.toString());
            }
        }
    }

    public void openMiniProgram(final ClickCallback callback) {
        try {
            if (!TextUtils.isEmpty(ad.info.miniProgramUserName)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Context context = Dsp.getContext();
                            if (context != null) {
                                // A WeChat API object is created per click with the id from
                                // AdConfig. Success is reported as soon as the request has been
                                // sent, and the path is set only when it is non-empty.
                                IWXAPI api = WXAPIFactory.createWXAPI(context, AdConfig.get().getWxOpenId());
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = ad.info.miniProgramUserName;
                                req.miniprogramType = 0;
                                String path = ad.info.miniProgramPath;
                                if (!TextUtils.isEmpty(path)) {
                                    req.path = path;
                                }
                                api.sendReq(req);
                                if (callback != null) {
                                    callback.onResult(MINI_PROGRAM, true, 0, null);
                                }
                            } else {
                                throw new IllegalArgumentException("context must not be null");
                            }
                        } catch (Throwable e) {
                            if (callback != null) {
                                callback.onResult(MINI_PROGRAM, false, MINI_PROGRAM_ERROR, e.toString());
                            }
                            ErrorReporter.report(e);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onResult(MINI_PROGRAM, false, MINI_PROGRAM_EMPTY, "empty");
                }
            }
        } catch (Throwable e) {
            // Failures before posting give EMPTY_BUT_INTERNAL_ERROR and, unlike openSchemeUrl,
            // also reach ErrorReporter.
            if (callback != null) {
                callback.onResult(MINI_PROGRAM, false, EMPTY_BUT_INTERNAL_ERROR, e.toString());
            }
            ErrorReporter.report(e);
        }
    }

    public void pauseDownload(final ClickCallback callback) {
        try {
            // Any throwable, including one from a null downloader, becomes an INTERNAL failure;
            // success is reported only when pause returns normally.
            getDownloader().pause();
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(PAUSE_DOWNLOAD, false, INTERNAL, e.toString());
            }
            return;
        }
        if (callback != null) {
            callback.onResult(PAUSE_DOWNLOAD, true, 0, null);
        }
    }

    public void cancelDownload(final ClickCallback callback) {
        try {
            // Same reporting pattern as pauseDownload, with CANCEL_DOWNLOAD as the action code.
            getDownloader().cancel();
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(CANCEL_DOWNLOAD, false, INTERNAL, e.toString());
            }
            return;
        }
        if (callback != null) {
            callback.onResult(CANCEL_DOWNLOAD, true, 0, null);
        }
    }

    public void startDownload(final ClickCallback callback) {
        try {
            // Same reporting pattern, with START_DOWNLOAD as the action code.
            getDownloader().start();
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(START_DOWNLOAD, false, INTERNAL, e.toString());
            }
            return;
        }
        if (callback != null) {
            callback.onResult(START_DOWNLOAD, true, 0, null);
        }
    }

    /**
     * installs the downloaded apk
     *
     * @param callback callback
     */
    public void install(final ClickCallback callback /** nullable */) {
        try {
            // Results use EASE_VIEW as the action code, and failures carry the exception message.
            getDownloader().install((File) null);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(EASE_VIEW, false, INTERNAL, e.getMessage());
            }
            return;
        }
        if (callback != null) {
            callback.onResult(EASE_VIEW, true, 0, null);
        }
    }

    public void openApp(final ClickCallback callback, Activity activity) {
        // Uses ad.info.deepLink; the activity matters only when it is a BaseProxyActivity.
        launchIntent(OPEN_APP, ad.info.deepLink, callback, activity);
    }

    public final void launchIntent(final int task, String url,
                                   final ClickCallback callback,
                                   final Activity activity) {
        if (Dsp.isDebugLogEnable()) {
            Logger.d(TAG, "[launch] " + url);
        }

        // Checks run in order: empty URL, context, intent resolution, confirmation, then the
        // launch.
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onResult(task, false, ERROR_CODE_EMPTY, "empty");
            }
            return;
        }

        // A BaseProxyActivity is used directly so it can receive the launch result. Any other
        // activity is passed over for Dsp.getContext(), with the tracked current activity as the
        // last resort.
        Context context = activity instanceof BaseProxyActivity ? activity : Dsp.getContext();
        if (context == null) {
            context = ActivityTracker.get().getCurrentActivity();
        }
        if (context == null) {
            return;
        }

        final Context targetContext = context;
        // LAUNCH is tracked before resolution, so it counts attempts; LAUNCHED below counts
        // completed starts.
        ClickTracker.track(eventTracker, ClickTracker.ClickEvent.LAUNCH);
        try {
            final Intent intent = resolveIntent(targetContext, url);
            if (intent == null) {
                reportResult(task, callback, ERROR_CODE_NOT_MATCHED, "not matched");
                return;
            }

            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    // Cleared on the first real launch, so later launches, including those from
                    // the fallback chain, skip the confirm dialog.
                    needConfirm = false;
                    if (targetContext instanceof BaseProxyActivity) {  // 参数有activity时，用activity的
                        // A new task would answer the request code at once with a cancel.
                        intent.removeFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((Activity) targetContext).startActivityForResult(intent, REQUEST_CODE);
                    } else {
                        // The resolved intent carries FLAG_ACTIVITY_NEW_TASK, which Android needs
                        // when the starting context is not an activity.
                        targetContext.startActivity(intent);
                    }
                    ClickTracker.track(eventTracker, ClickTracker.ClickEvent.LAUNCHED);
                    if (callback != null) {
                        callback.onResult(task, true, 0, null);
                    }
                }
            };

            // The dialog runs runner on confirm and reports ERROR_CODE_CANCELED on cancel. Runner
            // then executes outside this try block.
            if (needConfirm) {
                new ConfirmDialog2(targetContext, runner, new Runnable() {
                    @Override
                    public void run() {
                        reportResult(task, callback, ERROR_CODE_CANCELED, "canceled");
                    }
                }).show();
                return;
            }
            runner.run();
        } catch (Throwable e) {
            // Errors from resolution, the dialog or a direct launch go to ErrorReporter and reach
            // the callback as ERROR_CODE_INTERNAL.
            ErrorReporter.report(e);
            reportResult(task, callback, ERROR_CODE_INTERNAL, e.getMessage());
        }
    }

    public final void reportResult(int task, ClickCallback callback, int code, String message) {
        // Used only for failures: the code and message are tracked, then the callback receives
        // success false.
        ClickTracker.track(eventTracker, code, message);
        if (callback != null) {
            callback.onResult(task, false, code, message);
        }
    }

    public final Intent resolveIntent(Context context, String url) {
        try {
            // Returns the intent only if the package manager finds an activity for it, so callers
            // treat null as having no handler; parse or lookup errors also give null.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            return info != null ? intent : null;
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable);
        }
        return null;
    }

    /**
     * A callback for click actions
     * <p>
     * user can specify a callback when making a click (launch intent, start downloading, or install app).
     * The first argument names the action, e.g.
     *
     * @see #DEEPLINK for opening the scheme url
     * @see #MINI_PROGRAM for opening the mini program
     * @see #OPEN_APP for opening the app
     * @see #LANDING_PAGE for opening the landing page
     * @see #START_DOWNLOAD for starting the download
     * @see #PAUSE_DOWNLOAD for pausing the download
     * @see #CANCEL_DOWNLOAD for the download action after a pause
     * @see #EASE_VIEW for installing the apk
     */
    public interface ClickCallback {
        /**
         * there is something wrong if code != 0
         * <p>
         * to know the action type, check the errorCode value
         *
         * @param errorCode the action type
         * @param success   whether the action succeeded
         * @param code      the result code
         * @param message   the message related to code
         */
        void onResult(int errorCode, boolean success, int code, String message);
    }

    /**
     * download
     */
    public static final int PAUSE_DOWNLOAD = 8;
    /**
     * Action codes passed as the callback's first argument for downloader operations; EASE_VIEW
     * marks install.
     */
    public static final int CANCEL_DOWNLOAD = 9;
    public static final int START_DOWNLOAD = 7;
    public static final int EASE_VIEW = 15;

    /**
     * error code for URI empty
     *
     * @see ClickCallback#onResult(int, boolean, int, String)
     */
    public static final int ERROR_CODE_EMPTY = -1;

    /**
     * error code for URI not able to be handled
     *
     * @see ClickCallback#onResult(int, boolean, int, String)
     */
    public static final int ERROR_CODE_NOT_MATCHED = 2;

    /**
     * error code for final error whatever
     *
     * @see ClickCallback#onResult(int, boolean, int, String)
     */
    public static final int ERROR_CODE_INTERNAL = 3;

    /**
     * error code for canceled by user
     *
     * @see ClickCallback#onResult(int, boolean, int, String)
     */
    public static final int ERROR_CODE_CANCELED = 4;

    /**
     * for landing page
     */
    public static final int LANDING_PAGE = 4;
    // mini
    public static final int MINI_PROGRAM = 2;
    /**
     * Result codes for MINI_PROGRAM: an empty user name gives MINI_PROGRAM_EMPTY, and a failed
     * send gives MINI_PROGRAM_ERROR.
     */
    public static final int MINI_PROGRAM_ERROR = -2;
    public static final int MINI_PROGRAM_EMPTY = -1;
    /**
     * Action code used by openApp.
     */
    public static final int OPEN_APP = 3;
    //deeplink
    public static final int DEEPLINK = 1;
    /**
     * Result codes for DEEPLINK: DEEPLINK_ERROR when the posted launch fails, SCHEME_ERROR when
     * posting itself fails.
     */
    public static final int DEEPLINK_ERROR = -2;
    public static final int SCHEME_ERROR = -3;
    /**
     * Result code for a failure before the mini program launch is posted.
     */
    public static final int EMPTY_BUT_INTERNAL_ERROR = -3;
    /**
     * Result code for any downloader operation that throws.
     */
    public static final int INTERNAL = -1;
}
