/*
 * Drives the settings screen row by row: rows are found by their visible titles through Screens,
 * and each tap is checked for what it starts, stores or shows. Dialog fragments are looked up by
 * tag through shown, which waits for them, and list pickers are found inside the latest dialog by
 * pick. The contact test shifts the default time zone so the phone's clock falls inside or outside
 * opening hours, and restores it in finally. The update tests play the system download service's
 * part by hand through its shadow. They also clear FileProvider's cache, because each test gets
 * folders of its own.
 */
package com.solriria.personal;

import static com.solriria.personal.Screens.row;
import static com.solriria.personal.Screens.tapRow;
import static com.solriria.personal.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solriria.personal.activity.FeedbackActivity;
import com.solriria.personal.activity.SettingActivity;
import com.solriria.personal.activity.WebHighActivity;
import com.work.api.open.ApiClient;
import com.work.util.SharedUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipInputStream;

/** Settings rows, contact service (from its settings row), update check. */
public class SettingsTest extends AppTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Waits until a fragment with the tag is attached and then returns it; once the wait passes,
     * the second lookup finds that fragment.
     */
    private static Fragment shown(SettingActivity screen, String tag) {
        await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Picks the item at position in the picker list the screen shows. */
    private static void pick(int position) {
        // Uses the most recent dialog, so pick must come right after the tap that opened the
        // picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = find(picker.getWindow().getDecorView());
        // performItemClick with a null view calls the list's item listener with this position and
        // id, as a tap would.
        list.performItemClick(null, position, position);
    }

    /**
     * Searches depth-first for the first ListView under view and returns null if there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rowsOpenFeedbackAccountCloseAndCannotShareToWeChat() {
        signIn();
        SettingActivity screen = open();
        RecyclerView rows = screen.getRecyclerView();
        tapRow(rows, "意见反馈");
        Intent feedback = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // Feedback and account closing open the same activity, told apart by a boolean extra that
        // is false for feedback and true for closing.
        assertFalse(feedback.getBooleanExtra("FeedbackActivity", false));
        tapRow(rows, "注销账号");
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("FeedbackActivity", false));
        tapRow(rows, "IP列表");
        // The web screen receives its address as a string extra keyed by its class name.
        assertEquals("https://h5.app.example/#/module/ip/ip", shadowOf(screen).getNextStartedActivity().getStringExtra("WebHighActivity"));

        tapRow(rows, "分享给好友");
        assertEquals("正在打开微信…", ShadowToast.getTextOfLatestToast());
        // Sharing only shows the toast; no activity is started here.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void pushRowShowsTheStateAndLeadsToItsSetting() {
        signIn();
        SettingActivity screen = open();
        // Notifications are allowed but battery optimization still applies, and the row reports
        // that limit.
        assertEquals("已开启（受电池优化限制）", text(row(screen.getRecyclerView(), "消息推送"), R.id.value));
        tapRow(screen.getRecyclerView(), "消息推送");
        // Confirming the battery dialog leads to the battery optimization settings.
        shown(screen, "open_app_battery").getView().findViewById(R.id.confirm).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // With notifications turned off, a new screen reads the changed state, and its tap goes
        // straight to the app's notification settings with the package named.
        shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SettingActivity off = open();
        assertEquals("未开启", text(row(off.getRecyclerView(), "消息推送"), R.id.value));
        tapRow(off.getRecyclerView(), "消息推送");
        Intent settings = shadowOf(off).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.solriria.personal", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void adRowsSwitchAdsOffAndStayOff() {
        signIn();
        SettingActivity screen = open();
        assertEquals("开启", text(row(screen.getRecyclerView(), "广告开关"), R.id.value));
        tapRow(screen.getRecyclerView(), "广告开关");
        // Picking item 0 turns ads off, stored as zjAdOpen false.
        pick(0);
        assertFalse(SharedUtils.getBoolean("zjAdOpen", true));
        tapRow(screen.getRecyclerView(), "程序化广告");
        pick(0);
        // Item 0 stores 1 for programmatic ads; 2 is only getInt's fallback when nothing is
        // stored.
        assertEquals(1, SharedUtils.getInt("ZjProgrammatic", 2));

        // A new screen shows both rows off, read back from storage.
        SettingActivity again = open();
        assertEquals("关闭", text(row(again.getRecyclerView(), "广告开关"), R.id.value));
        assertEquals("关闭", text(row(again.getRecyclerView(), "程序化广告"), R.id.value));
    }

    /** The phone's clock reads hhmm (its zone set so), whatever the time of the test run. */
    private static void clockAt(int hour) {
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // Minutes from UTC now to hour:30, wrapped into 0..1439. For example, hour 12 at 09:10 UTC
        // gives 750 - 550 = 200, a +03:20 zone in which the clock reads 12:30.
        int minutes = Math.floorMod(hour * 60 + 30 - (utc.getHour() * 60 + utc.getMinute()), 24 * 60);
        // Shifts over 12 hours are taken the other way, keeping the offset within -719..720
        // minutes; for example, 900 becomes -540.
        if (minutes > 12 * 60) {
            minutes -= 24 * 60;
        }
        // The default zone is shared by all code in the JVM, which is why the test restores the
        // saved one in finally.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(minutes * 60)));
    }

    @Test
    public void contactServiceGivesPhonesInOpeningHoursOnlyTheMessageOutside() {
        signIn();
        // The zone is saved here so it can be restored even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            // 12:30 lies inside the 08:00-22:00 hours that the stop message states.
            clockAt(12);
            SettingActivity screen = open();
            tapRow(screen.getRecyclerView(), "联系客服");
            View phones = shown(screen, "contacts_phone").getView();
            RecyclerView list = Screens.laidOut(phones.findViewById(R.id.phone));
            // Two phone numbers are expected, in this order.
            assertEquals(2, list.getChildCount());
            assertEquals("400-800-6688", text(list.getChildAt(0), R.id.number));
            assertEquals("010-6500-1234", text(list.getChildAt(1), R.id.number));
            // The call button dials the first number.
            list.getChildAt(0).findViewById(R.id.call).performClick();
            Intent dial = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:400-800-6688", dial.getDataString());
            phones.findViewById(R.id.ai_service).performClick();
            assertEquals(WebHighActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            // 03:30 lies outside those hours, so the same row shows the stop dialog instead of the
            // phones.
            clockAt(3);
            tapRow(screen.getRecyclerView(), "联系客服");
            assertEquals("客服工作时间为每天08:00-22:00，请在工作时间内联系我们",
                    text(shown(screen, "contacts_stop").getView(), R.id.content));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void versionRowDownloadsTheUpdateAndOpensItsInstall() throws Exception {
        signIn();
        SettingActivity screen = open();
        // As on a phone, public Downloads lies in external storage (Robolectric puts them apart), and
        // the system's download ids start above 0 (Robolectric's start at 0, which the app takes for none).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // Clearing the cache before the app builds its content address makes FileProvider map this
        // test's download folder.
        forgetFileProviderFolders();
        DownloadManager manager = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // An unrelated request is queued first, so the app's own request gets an id above 0; that
        // id is earlier + 1.
        long earlier = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/earlier")));
        assertEquals("V2.5.3", text(row(screen.getRecyclerView(), "当前版本"), R.id.value));
        tapRow(screen.getRecyclerView(), "当前版本");
        View update = shown(screen, "update_app").getView();
        // The offered version is shown in the progress view before the download starts.
        assertEquals("2.5.4", text(update, R.id.progress));
        update.findViewById(R.id.confirm).performClick();
        // After confirming, the cancel button offers to continue the download in the background.
        assertEquals("后台下载", text(update, R.id.cancel));

        // The system's download service: queued first, then it fetches the file and reports it done.
        ShadowDownloadManager downloads = shadowOf(manager);
        // Two requests: the earlier one and the app's own.
        assertEquals(2, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest queued = shadowOf(downloads.getRequest(earlier + 1));
        // The apk address is the server's host name with its method path replaced by the file
        // path.
        assertEquals(server.getHostName().replace("interface?method=", "app/solriria_254.apk"), queued.getUri().toString());
        // Each status change is followed by a second of looper idling, so the app's main-thread
        // work can observe it.
        queued.setStatus(DownloadManager.STATUS_PENDING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The destination is the file the app chose for the download.
        File apk = new File(queued.getDestination().getPath());
        assertEquals("personal_254.apk", apk.getName());
        // The parent folder is created because nothing has written there yet.
        apk.getParentFile().mkdirs();
        // Fetches the apk from the test server into the app's chosen destination, as the download
        // service would.
        try (InputStream in = new URL(queued.getUri().toString()).openStream(); OutputStream out = Files.newOutputStream(apk.toPath())) {
            in.transferTo(out);
        }
        queued.setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the successful status leads to the install intent checked below.
        queued.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The install goes through the app's FileProvider, which maps the file under a download
        // path segment.
        assertEquals("com.solriria.personal.fileProvider", uri.getAuthority());
        assertEquals("/download/personal_254.apk", uri.getPath());
        // The saved file is a zip whose first entry, version.txt, names the update, showing that
        // the server's file arrived intact.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(apk.toPath()))) {
            assertEquals("version.txt", zip.getNextEntry().getName());
            assertEquals("2.5.4 (254)", new String(zip.readAllBytes(), "UTF-8"));
        }
        // The cache is cleared again so the next test does not inherit this test's folders.
        forgetFileProviderFolders();
    }

    /** FileProvider keeps the folders it first saw, but Robolectric gives each test folders of its own. */
    private static void forgetFileProviderFolders() throws ReflectiveOperationException {
        // sCache is FileProvider's private static map, so it is read through reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void versionRowSaysUpToDateWhenNothingIsNewer() throws Exception {
        signIn();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo installed = pm.getPackageInfo("com.solriria.personal", 0);
        // The installed build is set to 254, the same as the server's offer, so nothing is newer.
        installed.setLongVersionCode(254);
        shadowOf(pm).installPackage(installed);
        SettingActivity screen = open();
        tapRow(screen.getRecyclerView(), "当前版本");
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("update_app"));

        // The server cannot be reached: nothing is offered.
        ApiClient.getApiConfig().setHostName("http://127.0.0.1:1/interface?method=");
        // The earlier toast is cleared so that any toast from this tap would be seen.
        ShadowToast.reset();
        tapRow(screen.getRecyclerView(), "当前版本");
        // settle lets the failing call finish before the test asserts that neither a dialog nor a
        // toast appeared.
        settle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("update_app"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
