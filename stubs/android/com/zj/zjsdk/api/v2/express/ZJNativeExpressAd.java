// Stand-in for the ZJ ad SDK's native express ad. No ad service is reachable here: every load
// answers "no ad" through the listener's onError, later on the main thread, so no ad object exists.
package com.zj.zjsdk.api.v2.express;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public abstract class ZJNativeExpressAd {

    private static final int ERROR_NO_AD = 40020;

    public static void loadAd(Activity activity, String adId, int count, ZJNativeExpressAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(ERROR_NO_AD, "no ad available"));
    }

    public abstract void setInteractionListener(ZJNativeExpressAdInteractionListener listener);

    public abstract void showAd(Activity activity, ViewGroup container);
}
