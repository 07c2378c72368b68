// Stand-in for the AMap 3D map SDK's MapsInitializer: the API key the app hands over. Nothing is
// fetched with the key here, so it is not kept.
package com.amap.api.maps;

public final class MapsInitializer {

    public static void setApiKey(String apiKey) {
    }
}
