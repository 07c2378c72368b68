// Stand-in for the ZJ ad SDK's native express ad load listener.
package com.zj.zjsdk.api.v2.express;

import java.util.List;

public interface ZJNativeExpressAdLoadListener {
    void onError(int code, String msg);

    void onAdLoaded(List<ZJNativeExpressAd> ads);
}
