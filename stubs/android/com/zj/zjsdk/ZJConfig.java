// Stand-in for the ZJ ad SDK's ZJConfig: the app id given to ZjSdk.initWithoutStart.
package com.zj.zjsdk;

public class ZJConfig {

    private final String appId;

    private ZJConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private final String appId;

        public Builder(String appId) {
            this.appId = appId;
        }

        public ZJConfig build() {
            return new ZJConfig(appId);
        }
    }
}
