// Stand-in for the ZJ ad SDK's ZjSdk: start succeeds (reported later on the main thread). No ad
// service is asked here, so the config and the personalised/programmatic states are not kept. Ads
// themselves never fill (see the ad classes).
package com.zj.zjsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZjSdk {

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(int code, String msg);
    }

    public static void initWithoutStart(Context context, ZJConfig config) {
    }

    public static void start(OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onStartSuccess);
    }

    public static void setPersonalizedState(int state) {
    }

    public static void setProgrammaticState(int state) {
    }
}
