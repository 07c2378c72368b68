/*
 * Tests the message list, the message detail and the home screen's unread indicators against a
 * test server. Each test signs in first, and where it needs a message it runs carEntersFence so
 * the server holds exactly one entry message. Screen data arrives asynchronously, so every check
 * waits through await for the adapter or view to reach the expected state before asserting. unread
 * asks the server for its count directly, so a test can compare what the screens show with what
 * the server has recorded. tapFirstRow and dot reach the first list row and the tab badge.
 */
package com.solriria.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.solriria.personal.activity.MainActivity;
import com.solriria.personal.activity.MessageActivity;
import com.solriria.personal.activity.MessageDetailActivity;
import com.solriria.personal.adapter.MessageAdapter;
import com.solriria.personal.fragment.UserFragment;
import com.work.api.open.Solriria;
import com.work.api.open.model.AddFenceReq;
import com.work.api.open.model.AddVehicleReq;
import com.work.api.open.model.CountMsgResp;
import com.work.api.open.model.ListFenceReq;
import com.work.api.open.model.ListFenceResp;
import com.work.api.open.model.ListVehicleReq;
import com.work.api.open.model.ListVehicleResp;
import com.work.api.open.model.ReadMessageReq;
import com.work.api.open.model.UpdateVehiclesReq;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Messages, which the server writes when a vehicle bound to a fence enters it; the home screen's unread dot. */
public class MessageTest extends AppTest {

    /**
     * The fence name holds a phone number and a web address, and the detail content quotes the
     * name. That gives the detail screen two linkable spans, and
     * fenceEntryIsListedReadAndShownWithLinks expects exactly these two.
     */
    private static final String FENCE = "仓库13912345678 https://h5.example/depot";

    /**
     * The demo car (IMEI ...011) reports from (39.93451, 116.45889) four minutes after its server
     * started (each test has a server of its own) and from points over 400 m away before and after.
     * A fence there that alarms on entry, bound to the car, then five minutes on: one "entered" message.
     */
    private static void carEntersFence() {
        AddVehicleReq car = new AddVehicleReq();
        car.setPlateNo("京A12345");
        car.setImei("868120000000011");
        // The car must be added before vehicles are listed, because its id is read from the first
        // list entry; on this test's own server that entry is this car.
        assertTrue(call(l -> Solriria.getSession().addVehicle(car, l)).isSuccess());
        String carId = ((ListVehicleResp) call(l -> Solriria.getSession().listVehicle(new ListVehicleReq(), l))).getData().get(0).getId();
        AddFenceReq fence = new AddFenceReq();
        fence.setFenceName(FENCE);
        fence.setFenceType(1);
        // A 200 m radius around the car's reporting point keeps that point inside the fence, while
        // the points over 400 m away stay outside, so only one entry is crossed.
        fence.setRadius(200);
        fence.setLat(39.93451);
        fence.setLng(116.45889);
        fence.setAlarm(1);
        assertTrue(call(l -> Solriria.getSession().addFence(fence, l)).isSuccess());
        UpdateVehiclesReq bind = new UpdateVehiclesReq();
        // The fence id is read from the first listed fence, which is the one just added, so
        // binding can only happen after both the car and the fence exist.
        bind.setFenceId(((ListFenceResp) call(l -> Solriria.getSession().listFence(new ListFenceReq(), l))).getData().get(0).getId());
        bind.setVehicleIds(carId);
        assertTrue(call(l -> Solriria.getSession().updateVehicles(bind, l)).isSuccess());
        // Moves the server on by 300, the five minutes of the comment above, so the car's
        // four-minute report lies behind it and the entry message exists before any screen loads.
        server.advance(300);
    }

    /**
     * Reads the unread count from the server's countMsg response, independent of anything a screen
     * has loaded.
     */
    private static int unread() {
        return ((CountMsgResp) call(l -> Solriria.getSession().countMsg(l))).getData();
    }

    private static void tapFirstRow(RecyclerView list) {
        // A RecyclerView has no child rows until it is measured and laid out. A 1080 by 2000 frame
        // is enough for the single row these tests load, while Screens.laidOut uses a taller frame
        // for longer lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // Needs at least one row: with an empty adapter getChildAt returns null and the click
        // throws.
        list.getChildAt(0).performClick();
    }

    @Test
    public void fenceEntryIsListedReadAndShownWithLinks() {
        signIn();
        carEntersFence();
        // setup takes the activity through create, start and resume, after which the list loads
        // from the server.
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        MessageAdapter adapter = (MessageAdapter) screen.getRecyclerView().getAdapter();
        await(() -> adapter.getData().size() == 1);
        assertEquals("京A12345驶入围栏" + FENCE, adapter.getItem(0).getTitle());
        // The new message has hasRead 1 before it is opened; after it is opened the third tab
        // shows it with 2.
        assertEquals(1, adapter.getItem(0).getHasRead());

        TabLayout tabs = screen.findViewById(R.id.tab_layout);
        // Switching tabs reloads the list, so the test waits for the one message to come back
        // before tapping a row.
        tabs.getTabAt(1).view.performClick();
        await(() -> adapter.getData().size() == 1);
        tapFirstRow(screen.getRecyclerView());
        // A one-element array lets the lambda store the started intent, because a lambda can only
        // capture effectively final locals.
        Intent[] open = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps the first
        // non-null one instead of asking again.
        await(() -> (open[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(MessageDetailActivity.class.getName(), open[0].getComponent().getClassName());
        // Opening the row alone has already marked the message read on the server, before the
        // detail screen is built.
        assertEquals(0, unread());
        tabs.getTabAt(2).view.performClick();
        await(() -> adapter.getData().size() == 1 && adapter.getItem(0).getHasRead() == 2);

        // The detail is built from the very intent the list started, so it receives the same
        // extras the app passes.
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open[0]).setup().get();
        TextView content = detail.findViewById(R.id.content);
        await(() -> content.getText().toString().contains("驶入电子围栏「" + FENCE + "」"));
        assertEquals("京A12345驶入围栏" + FENCE, ((TextView) detail.findViewById(R.id.title)).getText().toString());
        // All spans over the whole text are collected: one for the phone number and one for the
        // web address in the fence name.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        Set<String> opened = new HashSet<>();
        for (ClickableSpan link : links) {
            // Each span is clicked and its intent read at once, so one click's intent cannot be
            // mistaken for the next; a set is used because the spans' order is not asserted.
            link.onClick(content);
            Intent intent = shadowOf(detail).getNextStartedActivity();
            opened.add(intent.getAction() + " " + intent.getDataString());
        }
        assertEquals(Set.of(Intent.ACTION_DIAL + " tel:13912345678", Intent.ACTION_VIEW + " https://h5.example/depot"), opened);

        // Going back from the message screen is expected to start MainActivity, not just to
        // finish.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void markAllReadAsksThenClearsUnread() {
        signIn();
        carEntersFence();
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        MessageAdapter adapter = (MessageAdapter) screen.getRecyclerView().getAdapter();
        await(() -> adapter.getData().size() == 1);
        // The title bar's right text opens a confirmation dialog fragment tagged read_all instead
        // of marking messages at once.
        screen.findViewById(R.id.workstation_title_right_text).performClick();
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("read_all") != null);
        screen.getSupportFragmentManager().findFragmentByTag("read_all").getView().findViewById(R.id.confirm).performClick();
        // The toast shows that the mark-all call has returned, and only then is the server's count
        // checked.
        await(() -> screen.getString(R.string.toast_setting_read).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, unread());
    }

    @Test
    public void unreadMessageShowsTheDotOnTheMeTab() {
        signIn();
        // The controller is kept, not just the activity, so the test can later pause and resume
        // the home screen.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup tabs = home.get().findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        // The fifth bottom tab shows the user fragment; its badge and the menu's message row are
        // what this test watches.
        tabs.getChildAt(4).performClick();
        UserFragment me = (UserFragment) home.get().getCurrentFragment();
        RecyclerView menu = me.getView().findViewById(R.id.user_list);
        // Waits on a condition that is already true, so whatever settling await does happens
        // before the hidden dot is asserted.
        await(() -> true);
        assertEquals(View.GONE, dot(tabs.getChildAt(4)).getVisibility());

        carEntersFence();
        // Pausing and resuming makes the home screen read the count again after the server has
        // gained the message.
        home.pause().resume();
        await(() -> dot(tabs.getChildAt(4)).getVisibility() == View.VISIBLE);
        // The looper is idled a further second before the badge's scale is checked at full size,
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, dot(tabs.getChildAt(4)).getScaleX(), 0f);
        assertEquals(View.VISIBLE, Screens.row(menu, "消息中心").findViewById(R.id.remind).getVisibility());
        ReadMessageReq all = new ReadMessageReq();
        all.setAll(true);
        // Marks every message read through the API rather than a screen, to show that the home
        // screen follows the server.
        assertTrue(call(l -> Solriria.getSession().readMessages(all, l)).isSuccess());
        home.pause().resume();
        await(() -> Screens.row(menu, "消息中心").findViewById(R.id.remind).getVisibility() == View.GONE);
        // Hiding also needs a second on the looper before the dot reads GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, dot(tabs.getChildAt(4)).getVisibility());
    }

    /**
     * Searches the view tree depth-first for the badge view by its simple class name, returning
     * the tab itself on a match and null when no view in the subtree matches.
     */
    private static View dot(View tab) {
        if (tab.getClass().getSimpleName().equals("BadgeTextView")) {
            return tab;
        }
        if (tab instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) tab).getChildCount(); i++) {
                View found = dot(((ViewGroup) tab).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
