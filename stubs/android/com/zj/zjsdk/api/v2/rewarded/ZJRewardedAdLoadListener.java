// Stand-in for the ZJ ad SDK's rewarded ad load listener.
package com.zj.zjsdk.api.v2.rewarded;

public interface ZJRewardedAdLoadListener {
    void onAdLoaded(ZJRewardedAd rewardedAd);

    void onError(int code, String msg);
}
