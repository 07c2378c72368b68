/*
 * Robolectric tests of what follows sign-in. They cover the push SDK starting at login, the token
 * being sent as push alias on each home start until the service accepts it, and tab switching and
 * the update offer in MainActivity. They also cover the travel and help web tabs and the Me tab
 * menu. Tests use the inherited fake `server`, `newPhone`, `signIn` and `await`. They read what
 * the app did from ShadowLog, counting matching lines so that a repeated SDK call shows up as a
 * higher count.
 */
package com.solriria.personal;

import static com.solriria.personal.Screens.tapRow;
import static com.solriria.personal.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solriria.personal.activity.LoginActivity;
import com.solriria.personal.activity.MainActivity;
import com.solriria.personal.activity.NoticeActivity;
import com.solriria.personal.activity.SettingActivity;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.dialog.UpdateAppDialog;
import com.solriria.personal.factory.UserService;
import com.solriria.personal.fragment.UserFragment;
import com.solriria.personal.push.JPushSolririaReceiver;
import com.work.api.open.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import cn.jpush.android.api.JPushMessage;

/** Post-login init, push alias, home shell, the Me tab. */
public class HomeTest extends AppTest {

    /**
     * Counts the entries under `tag` whose message contains `text` as a substring, or 0 if none
     * do; a count rather than a yes/no lets tests tell one call from two.
     */
    private static int logs(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) n++;
        }
        return n;
    }

    /**
     * The children of this bottom-bar container are the tab buttons in order, so child 4 is the
     * fifth and last tab.
     */
    private static ViewGroup tabs(MainActivity main) {
        return main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
    }

    /**
     * Drains the activity's queue of started intents and returns the newest, or null when none are
     * queued; because it drains, the next call sees only intents started after this one.
     */
    private static Intent lastStarted(MainActivity main) {
        Intent last = null;
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            last = intent;
        }
        return last;
    }

    @Test
    public void loginStartsPushWithTheServersKey() {
        // Logs in through the UI with a fresh account and checks that the push SDK is started
        // once, with the key the server returns.
        String phone = newPhone();
        server.addUser(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The confirm button dismisses the privacy layer, which otherwise covers the form.
        login.findViewById(R.id.confirm).performClick();
        // Switches the form to password login before the fields are filled.
        login.findViewById(R.id.pwd_type).performClick();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.submit).performClick();
        // Exactly one init line with this key must appear; a second init would raise the count
        // past 1.
        await(() -> logs("JPushInterface", "init appKey=5fba5066f2ec5d7f01b48a97") == 1);
        assertEquals(1, logs("SLog", "zj sdk success!"));
    }

    @Test
    public void pushIsNotStartedWithoutSignIn() {
        ((SolririaApplication) RuntimeEnvironment.getApplication()).pushDataInit();
        await(() -> true);
        assertEquals(0, logs("JPushInterface", "init appKey"));
    }

    @Test
    public void homeSetsTheTokenAsPushAliasUntilConfirmed() {
        // The alias appears in the logged JPushMessage text as `alias='<token>'`, so the counts
        // below track each alias result for this token.
        User user = signIn();
        String alias = "alias='" + user.getToken() + "'";
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> logs("SLog", "[onAliasOperatorResult] JPushMessage{sequence=0, " + alias) == 1);
        // A full restart after the alias was confirmed; the count staying at 1 shows the confirmed
        // alias is not sent again.
        home.pause().stop().start().resume();
        await(() -> true);
        assertEquals(1, logs("SLog", alias));

        // Quitting clears the alias, which the receiver logs with a null token.
        home.get().quitUser();
        await(() -> logs("SLog", "alias='null'") == 1);
        User next = signIn();
        // After a new sign-in the restart sends the new token, giving one log line for it.
        home.pause().stop().start().resume();
        await(() -> logs("SLog", "alias='" + next.getToken() + "'") == 1);

        // The push service refuses the alias: the next start sends it again.
        new JPushSolririaReceiver().onAliasOperatorResult(home.get(), new JPushMessage(0, next.getToken(), 6002));
        home.pause().stop().start().resume();
        // Three lines: the first confirmed result, the refused result the test fed in (also logged
        // by the receiver), and the result of the resend.
        await(() -> logs("SLog", "alias='" + next.getToken() + "'") == 3);
    }

    @Test
    public void homeSwitchesTabsAndOffersTheUpdate() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // Five tab buttons, so indexes 0 to 4 map to pager pages 0 to 4.
        assertEquals(5, tabs(main).getChildCount());
        tabs(main).getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertTrue(main.getCurrentFragment() instanceof UserFragment);
        tabs(main).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Back from a non-first tab returns to tab 0 instead of leaving the screen.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        // The update dialog, tagged "update_app", appears on its own after startup; its progress
        // field shows the offered version name.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("update_app") != null);
        UpdateAppDialog update = (UpdateAppDialog) main.getSupportFragmentManager().findFragmentByTag("update_app");
        assertEquals("2.5.4", text(update.getView(), R.id.progress));
        assertEquals("1. 地图车辆状态显示优化\n2. 修复已知问题", text(update.getView(), R.id.content));
        // Cancel removes the dialog from the fragment manager.
        update.getView().findViewById(R.id.cancel).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("update_app") == null);
    }

    @Test
    public void travelAndHelpTabsOpenTheirPagesWithTheTokenAndTheXReloadsThem() {
        User user = signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // Both web tabs load their start page with the signed-in token, version and store appended
        // as the query.
        String query = "?token=" + user.getToken() + "&version=253&store=yitu";
        String[] pages = {"https://web.example/#/report/travel" + query, "https://docs.example/" + query};
        // Tabs 2 and 3 are the web tabs; `pages[tab - 2]` holds the expected start URL for each.
        for (int tab = 2; tab <= 3; tab++) {
            tabs(main).getChildAt(tab).performClick();
            await(() -> true);
            // `instantiateItem` returns the fragment already attached at that position, giving
            // access to its WebView.
            View page = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
            WebView web = page.findViewById(R.id.webview);
            assertEquals(pages[tab - 2], shadowOf(web).getLastLoadedUrl());
            // After a link the X reloads the start page; the home screen stays.
            shadowOf(web).pushEntryToHistory("https://web.example/a");
            shadowOf(web).pushEntryToHistory("https://web.example/b");
            shadowOf(web).getWebViewClient().onLoadResource(web, "https://web.example/b");
            web.loadUrl("https://web.example/b");
            page.findViewById(R.id.web_close).performClick();
            assertEquals(pages[tab - 2], shadowOf(web).getLastLoadedUrl());
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void meTabRefreshesTheUserAndOpensItsScreens() {
        User user = signIn();
        // Stores a user holding only token and phone, so a nickname on screen can only come from
        // the refresh the Me tab makes.
        User bare = new User();
        bare.setToken(user.getToken());
        bare.setPhone(user.getPhone());
        UserService.getInstance().save(bare);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs(main).getChildAt(4).performClick();
        UserFragment me = (UserFragment) main.getCurrentFragment();
        await(() -> user.getNickname().equals(text(me.getView(), R.id.nickname)));
        // The company field shows the user's phone.
        assertEquals(user.getPhone(), text(me.getView(), R.id.company));
        // The refreshed user is also written back to UserService.
        assertEquals(user.getNickname(), UserService.getInstance().getUser().getNickname());

        RecyclerView menu = me.getView().findViewById(R.id.user_list);
        // Discards intents started so far, so each later call returns only what the tapped row
        // started.
        lastStarted(main);
        tapRow(menu, "语音播报");
        assertEquals(NoticeActivity.class.getName(), lastStarted(main).getComponent().getClassName());
        tapRow(menu, "设置");
        assertEquals(SettingActivity.class.getName(), lastStarted(main).getComponent().getClassName());
        tapRow(menu, "消息中心");
        Intent web = lastStarted(main);
        assertEquals(WebHighActivity.class.getName(), web.getComponent().getClassName());
        // The message-centre URL is passed as a string extra keyed by the activity's simple name.
        assertEquals("https://h5.example/#/pages/message/message", web.getStringExtra("WebHighActivity"));
        tapRow(menu, "电脑版");
        // This row copies the desktop address to the clipboard instead of starting a screen.
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://yitu.example/", clip.getPrimaryClip().getItemAt(0).getText().toString());
        tapRow(menu, "淘宝店铺");
        // The shop row asks before leaving the app, via a dialog tagged "open_other_app".
        await(() -> main.getSupportFragmentManager().findFragmentByTag("open_other_app") != null);
    }
}
