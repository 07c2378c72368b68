// Stand-in for the ZJ ad SDK's rewarded video ad. By default every load answers "no ad" through the
// listener's onError, later on the main thread. Only a test's own call to setTestFill(true) makes a
// load succeed; showing that ad then reports shown, reward verified and closed, in that order.
package com.zj.zjsdk.api.v2.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ZJRewardedAd {

    private static final int ERROR_NO_AD = 40020;

    private static boolean sTestFill;

    private final String mAdId;
    private final String mUserId;
    private ZJRewardedAdInteractionListener mListener;

    private ZJRewardedAd(String adId, String userId) {
        mAdId = adId;
        mUserId = userId;
    }

    /** Test hook: true makes rewarded loads fill. Nothing in the app calls it. */
    public static void setTestFill(boolean fill) {
        sTestFill = fill;
    }

    public static void loadAd(Activity activity, String adId, String userId, ZJRewardedAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sTestFill) {
                listener.onAdLoaded(new ZJRewardedAd(adId, userId));
            } else {
                listener.onError(ERROR_NO_AD, "no ad available");
            }
        });
    }

    public void setAdInteractionListener(ZJRewardedAdInteractionListener listener) {
        mListener = listener;
    }

    public void show(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> mListener.onRewardedAdShow());
        handler.post(() -> mListener.onRewardVerify(mAdId + ":" + mUserId));
        handler.post(() -> mListener.onRewardedAdClose());
    }
}
