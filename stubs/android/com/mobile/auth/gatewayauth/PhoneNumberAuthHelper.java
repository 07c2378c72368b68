// Stand-in for the carrier one-tap sign-in SDK's PhoneNumberAuthHelper. No carrier gateway is
// reachable here, so checkEnvAvailable and getLoginToken report the environment unavailable
// (code 600008) through the listener's onTokenFailed, later on the main thread. Only a test's own
// call to setTestToken makes the environment available: checkEnvAvailable then reports 600024 and
// getLoginToken hands back that token with 600000, both through onTokenSuccess.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mobile.auth.gatewayauth.model.TokenRet;

public class PhoneNumberAuthHelper {

    public static final int SERVICE_TYPE_LOGIN = 2;

    private static PhoneNumberAuthHelper sInstance;
    private static String sTestToken;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PnsReporter mReporter = new PnsReporter();
    private TokenResultListener mListener;

    /** Test hook: a non-null token makes the carrier environment available. Nothing in the app calls it. */
    public static void setTestToken(String token) {
        sTestToken = token;
    }

    /** One helper per process; each call replaces its listener. */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.mListener = listener;
        return sInstance;
    }

    /** No sign-in page is shown and no gateway is asked here, so the page look and SDK info are not kept. */
    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public PnsReporter getReporter() {
        return mReporter;
    }

    public void setAuthSDKInfo(String info) {
    }

    public void checkEnvAvailable(int serviceType) {
        answer(TokenRet.of("600024", "terminal environment check success", null));
    }

    public void getLoginToken(Context context, int timeout) {
        answer(TokenRet.of("600000", "get token success", sTestToken));
    }

    /** No sign-in page is shown here, so there is no loading state or page to close. */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }

    private void answer(TokenRet success) {
        final TokenResultListener listener = mListener;
        final String token = sTestToken;
        mHandler.post(() -> {
            String json = token != null ? success.toJsonString()
                    : TokenRet.of("600008", "carrier network unavailable", null).toJsonString();
            if (mReporter.isLoggerEnable()) Log.d("PhoneNumberAuthHelper", json);
            if (token != null) {
                listener.onTokenSuccess(json);
            } else {
                listener.onTokenFailed(json);
            }
        });
    }
}
