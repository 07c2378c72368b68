/*
 * Reads selected notifications aloud with TextToSpeech. onCreate starts the speech engine
 * asynchronously and starts KeepAliveService. On task removal or destroy, shutDown releases the
 * engine and stops that service. Each posted notification passes a chain of checks: the
 * "notice_open" switch, engine readiness, the package list built from "notice_checked", non-empty
 * text, a title other than the app's own foreground notice, and, for other apps, a keyword match
 * against "notice_content". A notification that passes all of them cuts off current speech and is
 * spoken.
 */
package com.solriria.personal;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.work.util.SLog;
import com.work.util.SharedUtils;
import com.work.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class NoticeService extends NotificationListenerService {

    /**
     * Set only by the init callback; it stays false if init fails, and every later notification
     * then shows the error toast.
     */
    private boolean isReadySpeech;
    private TextToSpeech mSpeech;

    @Override
    public void onCreate() {
        super.onCreate();
        SLog.e("notice service create...");
        mSpeech = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                isReadySpeech = true;
                mSpeech.setLanguage(Locale.getDefault());
            } else {
                ToastUtil.error(this, R.string.toast_speech_error);
            }
        });
        startService(new Intent(this, KeepAliveService.class));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SLog.e("notice task remove...");
        // Releasing here as well covers the case where the task is swiped away without onDestroy
        // following promptly.
        this.shutDown();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SLog.e("notice service destroy...");
        this.shutDown();
    }

    private void shutDown() {
        try {
            // Nulling mSpeech makes a second call, for example onDestroy after onTaskRemoved, do
            // nothing, so the engine and KeepAliveService are released only once.
            if (mSpeech != null) {
                mSpeech.shutdown();
                mSpeech = null;
                stopService(new Intent(this, KeepAliveService.class));
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        // Defaults to false, so nothing is read until the switch has been turned on.
        if (!SharedUtils.getBoolean("notice_open", false)) {
            return;
        }
        if (!isReadySpeech) {
            ToastUtil.error(this, R.string.toast_speech_error);
            return;
        }
        try {
            Notification notice = sbn.getNotification();
            String packageName = sbn.getPackageName();
            String checked = SharedUtils.getString("notice_checked");
            if (TextUtils.isEmpty(checked)) {
                return;
            }
            List<String> packages = new ArrayList<>();
            // Matching is by substring, so for example "app,sms" enables both groups.
            if (checked.contains("app")) {
                packages.add(getPackageName());
            }
            if (checked.contains("sms")) {
                // Two common system SMS packages are watched for the "sms" choice.
                packages.add("com.android.mms");
                packages.add("com.android.messaging");
            }
            if (notice == null || notice.extras == null || !packages.contains(packageName)) {
                return;
            }

            // Apps often post styled text, which getString would read as null.
            String title = Objects.toString(notice.extras.getCharSequence(Notification.EXTRA_TITLE), null);
            String text = Objects.toString(notice.extras.getCharSequence(Notification.EXTRA_TEXT), null);
            // Skips notifications without text, and those whose title matches the app's own
            // foreground notice posted by KeepAliveService.
            if (TextUtils.isEmpty(text) || getString(R.string.label_open_notice).equals(title)) {
                return;
            }
            String content = SharedUtils.getString("notice_content");
            // Only other apps' notifications go through the keyword filter; the app's own
            // notifications are always spoken.
            if (!packageName.equals(getPackageName()) && !TextUtils.isEmpty(content)) {
                boolean isContent = false;
                // Each line is a keyword, trimmed, with blank lines skipped. For example, content
                // "order\n pickup " matches text "New pickup request" through "pickup".
                for (String s : content.split("\n")) {
                    if (!s.trim().isEmpty() && text.contains(s.trim())) {
                        isContent = true;
                        break;
                    }
                }
                if (!isContent) {
                    return;
                }
            }
            // The newest notification always replaces whatever is being read, instead of waiting
            // in a queue.
            if (mSpeech.isSpeaking()) {
                mSpeech.stop();
            }
            Bundle bundle = new Bundle();
            bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1.0f);
            mSpeech.speak(getString(R.string.text_message_speech, title, text),
                    TextToSpeech.QUEUE_FLUSH, bundle, null);
        } catch (Exception e) {
            // Any failure while reading the notification only logs and drops that notification.
            SLog.e("notice not read: " + e);
        }
    }
}
