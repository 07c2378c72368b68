// Stand-in for the JPush push SDK's JPushInterface. There is no push server here: init only logs the
// app key, alias calls answer as the service does after a successful operation (on the main thread,
// later) through the JPushMessageReceiver that the app's manifest registers, and the
// notifications-enabled state comes from the system.
package cn.jpush.android.api;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.data.JPushConfig;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context, JPushConfig config) {
        if (sDebug) Log.d(TAG, "init appKey=" + config.getjAppKey());
    }

    public static void setAlias(Context context, int sequence, String alias) {
        aliasResult(context.getApplicationContext(), new JPushMessage(sequence, alias, 0));
    }

    public static void deleteAlias(Context context, int sequence) {
        aliasResult(context.getApplicationContext(), new JPushMessage(sequence, null, 0));
    }

    /** The standard launcher keeps no badge count, so there is nothing to set. */
    public static void setBadgeNumber(Context context, int num) {
    }

    /** 1 when the app's notifications are enabled, 0 when not. */
    public static int isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0;
    }

    private static void aliasResult(Context context, JPushMessage message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sDebug) Log.d(TAG, "alias result " + message);
            for (JPushMessageReceiver receiver : receivers(context)) {
                receiver.onAliasOperatorResult(context, message);
            }
        });
    }

    // The manifest's receivers whose class extends JPushMessageReceiver, each a new instance as the
    // system makes for a delivered broadcast.
    private static List<JPushMessageReceiver> receivers(Context context) {
        List<JPushMessageReceiver> list = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers == null) return list;
            for (ActivityInfo receiver : info.receivers) {
                Class<?> c = Class.forName(receiver.name, true, context.getClassLoader());
                if (JPushMessageReceiver.class.isAssignableFrom(c)) {
                    list.add((JPushMessageReceiver) c.getDeclaredConstructor().newInstance());
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            Log.e(TAG, "no push receiver", e);
        }
        return list;
    }
}
