/*
 * Tests the voice broadcast settings screen and the service that reads notifications aloud, which
 * share their state through SharedUtils under the NoticeActivity keys. The screen tests save
 * settings by tapping submit, then open a new activity to see them restored. The service test
 * writes the same keys first, so the service starts already configured. assertAccessAsked covers
 * the prompt for notification listener access when the secure setting does not list the app.
 */
package com.solriria.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.solriria.personal.activity.NoticeActivity;
import com.work.util.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Voice broadcast settings. */
public class NoticeTest extends AppTest {

    @Test
    public void broadcastSettingsAreSavedAndShownAgain() {
        NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // The options stay hidden until the switch is on.
        assertEquals(View.GONE, screen.findViewById(R.id.checked_layout).getVisibility());
        ((CompoundButton) screen.findViewById(R.id.switch_notice)).setChecked(true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.checked_layout).getVisibility());
        // Choosing the SMS channel also reveals the keyword field.
        screen.findViewById(R.id.checked_sms).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content).getVisibility());
        ((EditText) screen.findViewById(R.id.content)).setText("到账\n取件码");
        screen.findViewById(R.id.submit).performClick();
        assertEquals(screen.getString(R.string.toast_open_notice_success), ShadowToast.getTextOfLatestToast());
        // A successful save finishes the screen.
        assertTrue(screen.isFinishing());
        assertTrue(SharedUtils.getBoolean(NoticeActivity.NOTICE_OPEN, false));
        // The chosen channel is stored as the string sms.
        assertEquals("sms", SharedUtils.getString(NoticeActivity.NOTICE_CHECKED));
        assertEquals("到账\n取件码", SharedUtils.getString(NoticeActivity.NOTICE_CONTENT));

        // A new activity reads the saved switch, boxes and keywords back into its views.
        NoticeActivity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.switch_notice)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.checked_app)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checked_sms)).isChecked());
        assertEquals("到账\n取件码", ((EditText) again.findViewById(R.id.content)).getText().toString());
    }

    /** An SMS notification whose title and text are styled, as messaging apps post them. */
    private static StatusBarNotification sms(String title, String text) {
        Notification notice = new Notification();
        // SpannableString instead of String checks that the service handles styled CharSequence
        // extras.
        notice.extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString(title));
        notice.extras.putCharSequence(Notification.EXTRA_TEXT, new SpannableString(text));
        return new StatusBarNotification("com.android.mms", "com.android.mms", 1, null, 0, 0, notice,
                Process.myUserHandle(), null, 0);
    }

    @Test
    public void serviceReadsSmsThatHoldAKeyword() {
        // The settings are in place before the service is set up.
        SharedUtils.putData(NoticeActivity.NOTICE_OPEN, true);
        SharedUtils.putData(NoticeActivity.NOTICE_CHECKED, "sms");
        SharedUtils.putData(NoticeActivity.NOTICE_CONTENT, "到账\n取件码");
        NoticeService service = Robolectric.setupService(NoticeService.class);
        // Robolectric records the most recent TextToSpeech instance, which here is the one the
        // service made.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The speech engine reports it is ready.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        service.onNotificationPosted(sms("银行", "您尾号1234账户到账100元"));
        // The text contains the first keyword, so it is spoken as the title and the text joined by
        // a full-width comma.
        assertEquals("银行，您尾号1234账户到账100元", speech.getLastSpokenText());
    }

    @Test
    public void broadcastOnNeedsAChannel() {
        NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        ((CompoundButton) screen.findViewById(R.id.switch_notice)).setChecked(true);
        // Submitting with the switch on but no channel checked gives the error toast.
        screen.findViewById(R.id.submit).performClick();
        assertEquals(screen.getString(R.string.toast_open_notice_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Nothing is saved for the channel, so its key is still absent.
        assertNull(SharedUtils.getString(NoticeActivity.NOTICE_CHECKED));
    }

    @Test
    public void broadcastWithoutNotificationAccessAsksForIt() {
        // Another app holds listener access, but this app does not.
        assertAccessAsked("com.other.app/com.other.app.Listener");
    }

    @Test
    public void broadcastAsksForAccessWhenNoAppHasIt() {
        // A null setting means no app holds listener access.
        assertAccessAsked(null);
    }

    private static void assertAccessAsked(String listeners) {
        SharedUtils.putData(NoticeActivity.NOTICE_OPEN, true);
        // The enabled_notification_listeners secure setting is where access is looked up; neither
        // value passed by the tests names this app.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                listeners);
        NoticeActivity screen = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // The looper is idled a second before the prompt fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View prompt = screen.getSupportFragmentManager().findFragmentByTag("open_notice_service").getView();
        prompt.findViewById(R.id.confirm).performClick();
        // Confirming the prompt opens the system's notification listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
