package com.solriria.personal.factory;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.MapsInitializer;
import com.solriria.personal.activity.BaseActivity;
import com.http.network.listener.OnResultDataListener;
import com.http.network.model.RequestWork;
import com.http.network.model.ResponseWork;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetMapKeyReq;
import com.work.api.open.model.GetMapKeyResp;

/**
 * Fetches the AMap key for this package from the server and hands it to the map SDK.
 */
public class AMapManager implements OnResultDataListener {

    private static AMapManager Instance;

    public static AMapManager getInstance(Context context) {
        if (Instance == null) {
            Instance = new AMapManager();
        }
        return Instance;
    }

    public static void initKey(BaseActivity activity) {
        GetMapKeyReq req = new GetMapKeyReq();
        req.setAppid(activity.getPackageName());
        Solriria.getSession().getMapKey(req, getInstance(activity));
    }

    @Override
    public void onResult(RequestWork request, ResponseWork response) throws Exception {
        if (response.isSuccess() && response instanceof GetMapKeyResp) {
            String key = ((GetMapKeyResp) response).getData();
            if (!TextUtils.isEmpty(key)) {
                MapsInitializer.setApiKey(key);
            }
        }
    }

    /**
     * Drops the instance when the home screen closes; the next getInstance starts afresh.
     */
    public void onStop() {
        if (Instance == this) {
            Instance = null;
        }
    }
}
