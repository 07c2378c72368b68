// Stand-in for the AMap 3D map SDK's MapsInitializer: the API key and the privacy consent the
// app hands over. Nothing is fetched with the key here, so both are only kept.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

    private static String sApiKey;
    private static boolean sPrivacyShown;
    private static boolean sPrivacyAgreed;

    private MapsInitializer() {
    }

    public static void setApiKey(String apiKey) {
        sApiKey = apiKey;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        sPrivacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        sPrivacyAgreed = isAgree;
    }
}
