/*
 * Keeps the notice feature running in the foreground by posting a low-priority notification as
 * soon as the service is created. NoticeService starts and stops it together with its speech
 * engine. On Android O and later it registers a channel first and builds the notification against
 * it; older versions set a low priority instead. Binding is not supported.
 */
package com.solriria.personal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class KeepAliveService extends Service {

    /**
     * The same id is used both to create the channel and to build the notification, so the two
     * must stay in step.
     */
    private static final String CHANNEL_ID = "NoticeSpeak";

    @Override
    public void onCreate() {
        super.onCreate();
        // Going foreground in onCreate means it happens once for each service instance, right
        // after creation.
        startForegroundService();
    }

    private void startForegroundService() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    "Notice Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(chan);
            }
            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.label_open_notice))
                    .setContentText(getString(R.string.text_service_desc))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.label_open_notice))
                    .setContentText(getString(R.string.text_service_desc))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(Notification.PRIORITY_LOW)
                    .build();
        }

        // Id 1 identifies this ongoing notification; the same id must be reused to replace it.
        startForeground(1, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service runs only through startService.
        return null;
    }
}
