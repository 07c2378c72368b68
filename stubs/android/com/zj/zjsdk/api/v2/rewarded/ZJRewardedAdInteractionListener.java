// Stand-in for the ZJ ad SDK's rewarded ad interaction listener.
package com.zj.zjsdk.api.v2.rewarded;

public interface ZJRewardedAdInteractionListener {
    void onRewardedAdShow();

    void onRewardedAdClick();

    void onRewardVerify(String transId);

    void onRewardedAdClose();

    void onRewardedAdShowError(int code, String msg);
}
