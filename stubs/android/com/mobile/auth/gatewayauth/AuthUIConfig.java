// Stand-in for the carrier one-tap sign-in SDK's AuthUIConfig: the look of the sign-in page (logo,
// status bar). No sign-in page is shown here, so it is only kept.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class AuthUIConfig {

    private boolean logoHidden;
    private boolean statusBarHidden;
    private Drawable logoImgDrawable;
    private ImageView.ScaleType logoScaleType;

    public static class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setLogoHidden(boolean hidden) {
            config.logoHidden = hidden;
            return this;
        }

        public Builder setStatusBarHidden(boolean hidden) {
            config.statusBarHidden = hidden;
            return this;
        }

        public Builder setLogoImgDrawable(Drawable drawable) {
            config.logoImgDrawable = drawable;
            return this;
        }

        public Builder setLogoScaleType(ImageView.ScaleType scaleType) {
            config.logoScaleType = scaleType;
            return this;
        }

        public AuthUIConfig create() {
            return config;
        }
    }
}
