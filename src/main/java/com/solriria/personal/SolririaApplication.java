/*
 * Sets up the app's shared services in stages. onCreate records the package name, initializes
 * preferences and the image helper, configures the API client and Umeng pre-init from manifest
 * meta-data, and initializes ZjSdk without starting it. pushDataInit, called later, initializes
 * GalleryFinal and full Umeng. Only for a user with a token does it then fetch a JPush app key
 * from the server and initialize JPush with it. startZjSdk starts the ad SDK with one automatic
 * retry, and isAppHome is a flag kept for other code.
 */
package com.solriria.personal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushConfig;

import com.solriria.personal.factory.UserService;
import com.solriria.personal.model.UserApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.work.api.open.ApiClient;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetPushKeyResp;
import com.work.api.open.model.client.OpenPush;
import com.work.util.SLog;
import com.work.util.SharedUtils;
import com.workstation.factory.ImageHelper;
import com.zj.zjsdk.ZJConfig;
import com.zj.zjsdk.ZjSdk;

public class SolririaApplication extends MultiDexApplication {

    public static final String ZJ_AD_OPEN = "";

    /**
     * Preference key for the programmatic state applied after a successful ZjSdk start.
     */
    public static final String ZJ_SDK_PROGRAM = "ZjProgrammatic";

    /**
     * Assigned first in onCreate because onChannel reads it when building the API parameter
     * object.
     */
    public static String PACKAGE_NAME;

    private boolean isAppHome = false;

    /**
     * A one-time allowance for the whole process: after one retry, every later start failure goes
     * straight to the listener, even on new calls.
     */
    private boolean isRetry = true;

    @Override
    public void onCreate() {
        PACKAGE_NAME = getPackageName();
        MultiDex.install(this);
        super.onCreate();
        // Preferences must be ready before anything that reads SharedUtils.
        SharedUtils.init(this);
        ImageHelper.getInstance().initialize(this);
        onChannel();

        ZjSdk.initWithoutStart(this, new ZJConfig.Builder(ZJ_AD_OPEN).build());
    }

    // 图片控件
    public void initGallery() {
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .setEnableCamera(true)
                .setEnablePreview(true)
                .build();
        // The loader gets the Application as its context, so image loading does not hold on to an
        // activity.
        ImageLoader imageLoader = new FrescoImageLoader(this);
        ThemeConfig theme = new ThemeConfig.Builder()
                .setTitleBarBgColor(ContextCompat.getColor(this, R.color.defaultColorPrimary))
                .build();
        CoreConfig coreConfig = new CoreConfig.Builder(this, imageLoader, theme)
                .setFunctionConfig(functionConfig)
                .build();
        // GalleryFinal can only be used after this runs, which happens from pushDataInit.
        GalleryFinal.init(coreConfig);
    }

    private void onChannel() {
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // The Umeng channel comes from the manifest's application meta-data.
            String channel = bundle.getString("UMENG_CHANNEL");
            UserApi userApi = new UserApi();
            userApi.setStore("");
            userApi.setPackageName(PACKAGE_NAME);
            // Configures the API client with the fixed host from BuildConfig and the package
            // details as its parameter object.
            ApiClient.setApiConfig(new ApiClient.ApiConfig()
                    .setHostName(BuildConfig.HOST_NAME)
                    .setParamObj(userApi));
            // Only pre-initializes Umeng here; full init waits for pushDataInit.
            UMConfigure.preInit(getApplicationContext(), "", channel);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
    }

    public void pushDataInit() {
        initGallery();
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setCatchUncaughtExceptions(true);
        // Without a login token the method stops here, after gallery and Umeng setup but before
        // any push registration.
        if (TextUtils.isEmpty(UserService.getInstance().getUser().getToken())) return;
        JPushInterface.setDebugMode(true);
        Solriria.getSession().getPushKey((work, response) -> {
            // Checks both the success flag and the response type before the cast below.
            if (!response.isSuccess() || !(response instanceof GetPushKeyResp)) {
                return;
            }
            OpenPush data = ((GetPushKeyResp) response).getData();
            JPushConfig jPushConfig = new JPushConfig();
            // The JPush app key comes from the server's response, not from local config.
            jPushConfig.setjAppKey(data.getJiguang());
            JPushInterface.init(this, jPushConfig);
        });
    }

    public void startZjSdk(final ZjSdk.OnStartListener listener) {
        ZjSdk.start(new ZjSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                SLog.e("zj sdk success!");
                // After a successful start, personalization is set to 1 and the programmatic state
                // is read from preferences, defaulting to 2.
                ZjSdk.setPersonalizedState(1);
                ZjSdk.setProgrammaticState(SharedUtils.getInt(ZJ_SDK_PROGRAM, 2));
                if (listener != null) {
                    listener.onStartSuccess();
                }
            }

            @Override
            public void onStartFailed(int code, String message) {
                SLog.e("zj sdk fail>" + code + ">>>" + message);
                // The first failure calls startZjSdk again with the same listener. If that attempt
                // also fails, the listener gets the second failure's code and message.
                if (isRetry) {
                    isRetry = false;
                    startZjSdk(listener);
                    return;
                }
                if (listener != null) {
                    listener.onStartFailed(code, message);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here loads secondary dex files before onCreate runs on devices that
        // need it.
        MultiDex.install(base);
    }

    public void setAppHome(boolean appHome) {
        isAppHome = appHome;
    }

    public boolean isAppHome() {
        return isAppHome;
    }
}
