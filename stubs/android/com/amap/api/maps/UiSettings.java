// Stand-in for the AMap 3D map SDK's UiSettings: the map's controls and gestures. There are no
// drawn controls or gestures here, so the settings are only kept.
package com.amap.api.maps;

public class UiSettings {

    private boolean mZoomControls = true;
    private boolean mCompass;
    private boolean mTiltGestures = true;
    private boolean mRotateGestures = true;
    private boolean mScrollGestures = true;
    private boolean mZoomGestures = true;

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGestures = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mTiltGestures = enabled;
        mRotateGestures = enabled;
        mScrollGestures = enabled;
        mZoomGestures = enabled;
    }
}
