/*
 * Gathers helpers used by the app's activities. One encodes a bitmap to PNG bytes. One opens
 * another app by package, or offers its store page or a web page when it is not installed. The
 * rest start native express and rewarded ad loads. The rewarded flow disables the triggering view,
 * shows a progress indicator, shows the ad once loaded, marks the AdLogReq as ended when the
 * reward is verified, and reports that request to the Solriria session when the ad closes. Both
 * error callbacks re-enable the view.
 */
package com.solriria.personal.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.solriria.personal.R;
import com.solriria.personal.activity.BaseActivity;
import com.solriria.personal.dialog.ConfirmDialog;
import com.work.api.open.Solriria;
import com.work.api.open.model.AdLogReq;
import com.work.util.AppUtils;
import com.work.util.SLog;
import com.work.util.ToastUtil;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAd;
import com.zj.zjsdk.api.v2.express.ZJNativeExpressAdLoadListener;
import com.zj.zjsdk.api.v2.rewarded.ZJRewardedAd;
import com.zj.zjsdk.api.v2.rewarded.ZJRewardedAdInteractionListener;
import com.zj.zjsdk.api.v2.rewarded.ZJRewardedAdLoadListener;

import java.io.ByteArrayOutputStream;

public class Util {


    /**
     * Compresses to PNG at quality 100; PNG is lossless, so the output keeps every pixel.
     * Recycling happens only after compress has read the pixels, so with needRecycle true the
     * caller must not touch bmp afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        // The bytes are copied out before close, so a failed close only prints a trace and still
        // returns the full result.
        byte[] result = output.toByteArray();
        try {
            output.close();


        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return result;
    }

    /**
     * Installation of packageName decides the path: installed apps get pageUrl directly, others
     * get a dialog offering the store page or the web page alertUrl.
     */
    public static void openOtherApp(BaseActivity activity, String packageName, String pageUrl, String alertUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
        // Restricting the intent to packageName keeps pageUrl from being handled by a browser or
        // any other app.
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (AppUtils.isInstallApp(activity, packageName)) {
            ToastUtil.info(activity, R.string.toast_open_tb_ing);
            activity.startActivity(intent);
        } else {
            new ConfirmDialog().setContent(R.string.text_open_other_app)
                    .setConfirmTextResId(R.string.label_install_other_app)
                    .setCancelTextResId(R.string.label_install_other_web)
                    .setOnConfirmListener(v -> {
                        ToastUtil.warning(activity, R.string.toast_install_tb);
                        // If no activity can handle the market: URI, startActivity throws and the
                        // web page at alertUrl is opened instead.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (Exception ex) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alertUrl)));
                        }
                    })
                    .setOnCancelListener(v -> {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alertUrl)));
                    })
                    .show(activity.getSupportFragmentManager(), "open_other_app");
        }
    }

    /**
     * Load results go straight to the caller's listener; this method adds no handling of its own.
     */
    public static void loadNativeExpressAd(BaseActivity activity, ZJNativeExpressAdLoadListener loadListener) {
        ZJNativeExpressAd.loadAd(activity, "YOUR_NATIVE_EXPRESS_AD_ID", 3, loadListener);
    }

    /**
     * Mutates adLogReq through the whole flow: the ad unit is set now, ended is set on reward
     * verification, and the request is sent on close. The view stays disabled until the ad closes
     * or fails, which blocks repeated taps.
     */
    public static void loadRewardedAd(BaseActivity activity, final AdLogReq adLogReq, final View view) {
        if (view != null) {
            view.setEnabled(false);
        }
        // getCurrentUser() and its token must be non-null here, or the length check below throws.
        String userid = activity.getCurrentUser().getToken();

        final String adUnitId = "YOUR_REWARDED_AD_ID";

        // 用户标识最多取前32个字符
        String tag;
        // A 40-character token is cut to its first 32 characters; a 20-character token is passed
        // whole.
        if (userid.length() > 32) {
            tag = userid.substring(0, 32);
        } else {
            tag = userid;
        }

        // Both load callbacks dismiss this indicator, so it never outlives the load attempt.
        activity.showProgressLoading(false, false);
        adLogReq.setAdunit(adUnitId);

        ZJRewardedAd.loadAd(activity, adUnitId, tag, new ZJRewardedAdLoadListener() {

            @Override
            public void onAdLoaded(ZJRewardedAd rewardedAd) { // 激励视频广告被加载时回调

                activity.dismissProgress();

                rewardedAd.setAdInteractionListener(new ZJRewardedAdInteractionListener() {
                    @Override
                    public void onRewardedAdShow() { // 激励视频广告曝光时回调
                    }

                    @Override
                    public void onRewardedAdClick() { // 激励视频广告被点击时回调
                    }

                    @Override
                    public void onRewardVerify(String s) {
                        SLog.e("onRewardVerify>>" + s);
                        // Only this callback sets ended; if the user closes the ad before
                        // verification, the flag keeps the value the caller gave it.
                        adLogReq.setEnded(true);
                    }

                    @Override
                    public void onRewardedAdClose() { // 当用户关闭激励视频广告时回调
                        SLog.e("onRewardedAdClose>>");

                        if (view != null) {
                            view.setEnabled(true);
                        }

                        // The log is sent on every close, rewarded or not. activity.onResult sees
                        // each response before the dialog or toast is chosen.
                        Solriria.getSession().adLog(adLogReq, (request, response) -> {
                            activity.onResult(request, response);
                            if (response.isSuccess()) {
                                if (adLogReq.getIsEnded()) {
                                    // A type of 2 picks the validity-date message; any other type
                                    // picks the hours message.
                                    new ConfirmDialog()
                                            .setContent(adLogReq.getType() == 2 ? R.string.text_validate_date_ad_success : R.string.text_hour_used_ad_success)
                                            .setHiddenCancel(true)
                                            .show(activity.getSupportFragmentManager(), "ad_message");
                                } else {
                                    ToastUtil.warning(activity, R.string.toast_ad_video_error);
                                }
                            } else {
                                ToastUtil.error(activity, response.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onRewardedAdShowError(int code, String message) { // 激励视频广告播放出错时回调
                        // A show error re-enables the view but sends no ad log, unlike a close.
                        ToastUtil.error(activity, "reward ad show error>" + code + ">>" + message);
                        if (view != null) {
                            view.setEnabled(true);
                        }
                    }
                });

                // 在获取到广告后展示
                rewardedAd.show(activity);
            }

            @Override
            public void onError(int code, String message) { // 激励视频广告请求出错时回调
                activity.dismissProgress();
                ToastUtil.error(activity, "reward ad error>" + code + ">>" + message);
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        });
    }
}
