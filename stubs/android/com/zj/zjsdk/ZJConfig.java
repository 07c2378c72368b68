// Stand-in for the ZJ ad SDK's ZJConfig: the app id given to ZjSdk.initWithoutStart. No ad service
// is asked here, so it is not kept.
package com.zj.zjsdk;

public class ZJConfig {

    public static class Builder {

        public Builder(String appId) {
        }

        public ZJConfig build() {
            return new ZJConfig();
        }
    }
}
