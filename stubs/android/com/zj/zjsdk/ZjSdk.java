// Stand-in for the ZJ ad SDK's ZjSdk: keeps the config and the personalised/programmatic states;
// start succeeds (reported later on the main thread). Ads themselves never fill (see the ad classes).
package com.zj.zjsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZjSdk {

    private static ZJConfig sConfig;
    private static int sPersonalizedState;
    private static int sProgrammaticState;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(int code, String msg);
    }

    public static void initWithoutStart(Context context, ZJConfig config) {
        sConfig = config;
    }

    public static void start(OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onStartSuccess);
    }

    public static void setPersonalizedState(int state) {
        sPersonalizedState = state;
    }

    public static void setProgrammaticState(int state) {
        sProgrammaticState = state;
    }
}
