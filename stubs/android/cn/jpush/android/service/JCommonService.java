// Stand-in for the JPush push SDK's JCommonService: the service the app subclasses for the push
// connection. No push connection exists here, so it binds nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
