/*
 * Runs a full-screen rewarded video ad inside an AdView and relays its callbacks to tracking
 * reports and to a host InteractionListener. A caller registers its listener through
 * registerListener, receives a key, and passes it in the intent as "uuid" together with the
 * serialized Ad. onCreate builds and loads the view and arms a five-second timeout, which onShow
 * cancels. After that, AdView callbacks drive the flow: onShow enables event delivery and progress
 * tracking, onClick lazily builds the ClickLauncher that onPlayerCommand then uses, and onProgress
 * turns playback events into quartile and state reports. close is the shared teardown path used by
 * errors, the back-to-app watch and the view.
 */
package com.garlaren.dsp.internal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.garlaren.dsp.ad.DspRewardVideoAd;
import com.garlaren.dsp.internal.click.ClickLauncher;
import com.garlaren.dsp.internal.download.Downloader;
import com.garlaren.dsp.internal.error.ErrorInfo;
import com.garlaren.dsp.internal.model.Ad;
import com.garlaren.dsp.internal.report.ClickTracker;
import com.garlaren.dsp.internal.tracker.AdTracker;
import com.garlaren.dsp.internal.tracker.ProgressTracker;
import com.garlaren.dsp.internal.tracker.ViewTracker;
import com.garlaren.dsp.internal.util.ActivityTracker;
import com.garlaren.dsp.internal.util.ErrorReporter;
import com.garlaren.dsp.internal.util.Logger;
import com.garlaren.dsp.internal.util.StringUtils2;
import com.garlaren.dsp.internal.view.AdView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class RewardVideoActivity extends BaseActivity2 implements AdView.AdViewListener {
    /**
     * Static and shared by every instance. Keys come from registerListener and reach the activity
     * as the "uuid" extra, so an entry outlives the activity until close or removeListener drops
     * it.
     */
    public static final HashMap<String, DspRewardVideoAd.InteractionListener> listenerMap = new HashMap<>();
    public Handler handler;
    public AdView adView;
    public Ad adData;
    public ClickLauncher videoPlayer;
    public ClickLauncher.ClickCallback playerListener;
    /**
     * Set by onEnd; once true, the delayed re-open in onActivityResult is skipped.
     */
    public boolean reachedEnd = false;
    /**
     * True between onResume2 and onPause2; read by the delayed runnable in onActivityResult.
     */
    public boolean resumed = false;
    /**
     * Set once by onVerify. After that, onPageLoad stops reporting PAGE_LOADED, and opening a
     * scheme URL arms appStateListener when the ad is skippable.
     */
    public boolean rewardVerified = false;

    /**
     * Armed only by onPlayerCommand action 1, after the reward is verified on a skippable ad. On
     * the next onResume from ActivityTracker it unregisters itself first, so it fires once and
     * then closes the ad.
     */
    public final ActivityTracker.LifecycleListener appStateListener = new ActivityTracker.LifecycleListener() {
        @Override
        public void onResume() {
            ActivityTracker.getInstance().removeListener(appStateListener);
            close();
        }

        @Override
        public void onPause() {
        }
    };
    public int behavior;
    public String uuid;
    /**
     * False until onShow. It gates sendEvent, pausing and resuming the view, and the CLOSE report.
     */
    public boolean shown;
    public AdTracker adTracker;
    public boolean skippable;
    public ProgressTracker progressTracker;
    /**
     * One flag per quartile, so each quartile event is reported at most once per activity even
     * when progress updates repeat.
     */
    public final AtomicBoolean reached25 = new AtomicBoolean(false);
    public final AtomicBoolean reached50 = new AtomicBoolean(false);
    public final AtomicBoolean reached75 = new AtomicBoolean(false);

    /**
     * Pauses the view only after it has been shown, so a pause during loading leaves the unshown
     * view alone.
     */
    @Override
    public void onPause2() {
        resumed = false;
        if (shown && adView != null) {
            adView.pause();
        }
        super.onPause2();
    }

    @Override
    public void onResume2() {
        resumed = true;
        if (shown && adView != null) {
            adView.resume();
        }
        super.onResume2();
    }

    /**
     * Reports the error and informs the host, then tears down through close, which also removes
     * the listener entry.
     */
    @Override
    public void onError(int code, String msg) {
        DspRewardVideoAd.InteractionListener listener = listenerMap.get(uuid);
        if (adTracker != null) {
            ClickTracker.reportError(adTracker, ClickTracker.ClickEvent.ERROR, ErrorInfo.format(code, msg));
        }
        if (listener != null) {
            listener.onRewardVideoError(code, msg);
        }
        close();
    }

    @Override
    public void onEnd() {
        super.onEnd();
        reachedEnd = true;
    }

    /**
     * Built on the first click. Download progress, failure and success go to the page as events
     * 10, 14 and 13, and playerListener forwards each player action's result unchanged. Both paths
     * reach the page only while shown and while adView is live.
     */
    public final void initPlayer() {
        videoPlayer = new ClickLauncher(adData, adTracker);
        videoPlayer.setDownloadListener(new Downloader.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long curr, long total) {
                // For curr 512 and total 2048 this yields {\"curr\":512,\"total\":2048}, with a
                // backslash before each quote in the text itself.
                sendEvent(10, true, 0, String.format(Locale.getDefault(), "{\\\"curr\\\":%d,\\\"total\\\":%d}", curr, total));
            }

            @Override
            public void onFailure(String msg) {
                sendEvent(14, true, 0, msg);
            }

            @Override
            public void onSuccess() {
                sendEvent(13, true, 0, null);
            }
        });
        playerListener = new ClickLauncher.ClickCallback() {
            @Override
            public void onResult(int event, boolean success, int errorCode, String script) {
                sendEvent(event, success, errorCode, script);
            }
        };
    }

    /**
     * Runs from the five-second timeout if onShow has not cancelled it. It nulls the handler so
     * later calls find nothing to cancel, then builds the error from the view's current URL, or
     * from a fixed fallback text if that is empty or throws. It reports the error, tells the host,
     * and switches the view to its failure display without closing.
     */
    public final void reportLoadError() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        DspRewardVideoAd.InteractionListener listener = listenerMap.get(uuid);
        if (listener != null) {
            String msg = null;
            if (adView != null) {
                try {
                    msg = adView.getCurrUrl();
                } catch (Throwable ignored) {
                }
            }
            ErrorInfo errorInfo = ErrorInfo.fromMessage(TextUtils.isEmpty(msg) ? "网络错误" : msg);
            if (adTracker != null) {
                ClickTracker.reportError(adTracker, ClickTracker.ClickEvent.ERROR, errorInfo.toString());
            }
            listener.onRewardVideoError(errorInfo.code, errorInfo.message);
        }
        if (adView != null) {
            adView.setFailed(true);
            adView.showFailure();
        }
    }

    public static void removeListener(String uuid) {
        // A null or empty key is ignored.
        if (StringUtils2.isNotEmpty(uuid)) {
            listenerMap.remove(uuid);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when request code 9529 returns with result code 0 (RESULT_CANCELED). The 100
        // ms delay lets onResume2 run first; the scheme URL is then re-opened, with no callback,
        // only if the activity is resumed and playback has not ended.
        if (requestCode == 9529 && resultCode == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resumed && !reachedEnd) {
                        if (videoPlayer != null) {
                            videoPlayer.openSchemeUrl(null);
                        }
                    }
                }
            }, 100L);
        }
    }

    @Override
    public void onShow() {
        // Set first, so sendEvent and the CLOSE report work from here on.
        shown = true;
        if (adTracker != null) {
            adTracker.setViewTracker(new ViewTracker(adView));
            // onProgress ignores every event until this tracker exists, so playback reports start
            // only after the show.
            progressTracker = new ProgressTracker();
            adTracker.setProgressTracker(progressTracker);
            ClickTracker.reportShow(adTracker, behavior);
        }
        DspRewardVideoAd.InteractionListener listener = listenerMap.get(uuid);
        if (listener != null) {
            listener.onRewardVideoShow();
        }
        // Cancels the five-second load timeout armed in onCreate.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Tears down in a fixed order: it stops the app-state watch, reports and notifies, cancels
     * timers, destroys the view, releases the player and finishes the activity. Nulling adView and
     * videoPlayer turns later sendEvent and onPlayerCommand calls into no-ops.
     */
    @Override
    public void close() {
        // Closed some other way than by returning to the app: the app-state watch ends too.
        ActivityTracker.getInstance().removeListener(appStateListener);
        // CLOSE is reported only for an ad that was shown.
        if (!(adData == null || !shown || adTracker == null)) {
            ClickTracker.report(adTracker, ClickTracker.ClickEvent.CLOSE);
        }
        DspRewardVideoAd.InteractionListener listener = listenerMap.get(uuid);
        if (listener != null) {
            listener.onRewardVideoClose();
            // The entry is removed after notifying, so a second close finds no listener and sends
            // no second close callback.
            removeListener(uuid);
        }
        if (handler != null) {
            try {
                // Drops any pending timeout so reportLoadError cannot run after teardown.
                handler.removeCallbacksAndMessages(null);
            } catch (Throwable e) {
                ErrorReporter.report(e);
            }
        }
        if (adView != null) {
            try {
                adView.destroy();
                adView.removeAllViews();
            } catch (Throwable ignored) {
            }
            adView = null;
        }
        if (videoPlayer != null) {
            try {
                videoPlayer.release();
            } catch (Throwable ignored) {
            }
            videoPlayer = null;
            playerListener = null;
        }
        getActivity().finish();
    }

    /**
     * Reads "be" (default 0), "uuid", the serialized Ad under "data" and "isVolumeOn" (default
     * true). The other methods depend on the adData, adTracker and uuid fields set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Activity activity = getActivity();
        final Intent intent = activity.getIntent();
        behavior = intent.getIntExtra("be", 0);
        uuid = intent.getStringExtra("uuid");
        adData = (Ad) intent.getSerializableExtra("data");
        skippable = adData.settings.skippable;
        adTracker = new AdTracker(adData);
        adView = new AdView(activity, adData, intent.getBooleanExtra("isVolumeOn", true), this);
        activity.setContentView(adView);
        if (adView != null) {
            adView.load();
        }
        // Reports a load error if the ad has not been shown within five seconds
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportLoadError();
            }
        }, 5000L);
    }

    @Override
    public void onEvent(ClickTracker.EventType type, JSONObject extra) {
        if (adTracker != null) {
            ClickTracker.report(adTracker, type);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        // Back is left to the view to handle. With no view it is consumed, so back never reaches
        // the default handling from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adView != null) {
                return adView.handleBack();
            } else {
                return true;
            }
        }
        return super.onKeyDown(keyCode);
    }

    @Override
    public void onClick(JSONObject config) {
        if (adTracker != null) {
            // Defaults to 1 when config is null or lacks "click_action".
            int clickAction = (config != null) ? config.optInt("click_action", 1) : 1;
            // The tracker callback may supply a replacement click URL. Only a non-empty value
            // overwrites adData.interaction.clickUrl, and the player exists before event 0 is sent
            // to the page.
            ClickTracker.reportClick(adTracker, behavior, clickAction, null, adView.getTouchCoordsMap(), new ClickTracker.EventCallback<String>() {
                @Override
                public void onResult(String value) {
                    if (adData == null) {
                        return;
                    }
                    if (videoPlayer == null) {
                        initPlayer();
                    }
                    try {
                        if (!TextUtils.isEmpty(value)) {
                            adData.interaction.clickUrl = value;
                        }
                    } catch (Throwable e) {
                        ErrorReporter.report(e);
                    }
                    sendEvent(0, true, 0, null);
                }
            });
        }
        // The host hears of the click at once, without waiting for the tracker callback, and even
        // when there is no tracker.
        DspRewardVideoAd.InteractionListener listener = listenerMap.get(uuid);
        if (listener != null) {
            listener.onRewardVideoClick();
        }
    }

    @Override
    public void onPageLoad(String url) {
        if (!rewardVerified && adTracker != null) {
            ClickTracker.report(adTracker, ClickTracker.ClickEvent.PAGE_LOADED);
        }
    }

    @Override
    public void onPlayerCommand(int action, JSONObject data) {
        // Does nothing until the first click has created videoPlayer. Actions 11, 12, 5 and 6 are
        // queries answered through sendEvent with "true" or "false". The other actions start a
        // player operation whose outcome returns through playerListener.
        if (videoPlayer != null) {
            switch (action) {
                default:
                    break;
                case 1:
                    if (rewardVerified && skippable) {
                        ActivityTracker.getInstance().addListener(appStateListener);
                    }
                    videoPlayer.openSchemeUrl(playerListener);
                    break;
                case 7:
                    videoPlayer.startDownload(playerListener);
                    break;
                case 8:
                    videoPlayer.pauseDownload(playerListener);
                    break;
                case 9:
                    videoPlayer.cancelDownload(playerListener);
                    break;
                case 15:
                    videoPlayer.install(playerListener);
                    break;
                case 11:
                    sendEvent(11, true, 0, String.valueOf(videoPlayer.isInstallable()));
                    break;
                case 12:
                    sendEvent(12, true, 0, String.valueOf(videoPlayer.isDownloadRunning()));
                    break;
                case 5:
                    sendEvent(5, true, 0, String.valueOf(videoPlayer.isAppAvailable()));
                    break;
                case 6:
                    sendEvent(6, true, 0, String.valueOf(videoPlayer.isDeepLinkEnabled()));
                    break;
                case 2:
                    videoPlayer.openMiniProgram(playerListener);
                    break;
                case 4:
                    videoPlayer.openLandingPage(playerListener);
                    break;
                case 3:
                    videoPlayer.openApp(playerListener, getActivity());
                    break;
            }
        }
    }

    public final void sendEvent(int action, boolean success, int code, String msg) {
        // Events are dropped before onShow and after close.
        if (shown && adView != null) {
            adView.notifyEvent(action, success, code, msg);
        }
    }

    @Override
    public void onVerify(String token) {
        // The guard makes verification fire once. Exceptions from reporting or from the host are
        // logged, not propagated.
        if (!rewardVerified) {
            rewardVerified = true;
            try {
                if (adTracker != null) {
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.REWARD_VERIFY);
                }
                DspRewardVideoAd.InteractionListener listener = listenerMap.get(uuid);
                if (listener != null) {
                    listener.onRewardVideoVerify();
                }
            } catch (Throwable exp) {
                Logger.log("IAP", exp);
            }
        }
    }

    @Override
    public void onProgress(int event, int progress) {
        // Every event is ignored until onShow has created progressTracker.
        if (progressTracker != null) {
            switch (event) {
                case 0:
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_READY);
                    break;
                case 1:
                    // For event 1, the progress argument is taken as the video duration.
                    progressTracker.setDuration(progress);
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_START);
                    break;
                case 2:
                    progressTracker.setPosition(progress);
                    ClickTracker.reportProgress(adTracker);
                    // Because of short-circuiting, a flag is set only when its threshold is
                    // crossed. A single update that jumps from 0.1 to 0.8 reports all three
                    // quartiles in order.
                    if (progressTracker.getProgress() > .25f && !reached25.getAndSet(true)) {
                        ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_FIRST_QUARTILE);
                    }
                    if (progressTracker.getProgress() > .5f && !reached50.getAndSet(true)) {
                        ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_MIDPOINT);
                    }
                    if (progressTracker.getProgress() > .75f && !reached75.getAndSet(true)) {
                        ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_THIRD_QUARTILE);
                    }
                    break;
                case 3:
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_PAUSE);
                    break;
                case 4:
                    progressTracker.onVideoResume();
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_RESUME);
                    break;
                case 5:
                    progressTracker.onVideoStall();
                    break;
                case 6:
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.PAGE_LOADED);
                    break;
                case 7:
                    progressTracker.onVideoComplete();
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_COMPLETE);
                    break;
                case 8:
                    progressTracker.onVideoSkip();
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_SKIP);
                // Case 8 has no break, so a skip reports VIDEO_SKIP and then VIDEO_END.
                case 9:
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_END);
                    break;
                case 10:
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_MUTE);
                    break;
                case 11:
                    ClickTracker.report(adTracker, ClickTracker.ClickEvent.VIDEO_UNMUTE);
                    break;
            }
        }
    }

    /**
     * If this same listener instance is already registered, its existing key is returned, so
     * repeated registration adds no entries. Otherwise the listener is stored under a new
     * 32-character hex UUID with the dashes removed.
     */
    public static String registerListener(DspRewardVideoAd.InteractionListener listener) {
        if (listenerMap.containsValue(listener)) {
            for (Map.Entry<String, DspRewardVideoAd.InteractionListener> entry : listenerMap.entrySet()) {
                if (entry.getValue() == listener) {
                    return entry.getKey();
                }
            }
        }
        String uuid = UUID.randomUUID().toString().replace("-", "");
        listenerMap.put(uuid, listener);
        return uuid;
    }
}
