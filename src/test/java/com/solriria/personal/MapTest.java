/*
 * Drives MainActivity's map fragment under Robolectric against the test server: each test signs
 * in, usually adds vehicles through the API, builds the activity with openMap and then acts on the
 * screen. Helpers find vehicle markers on the AMap by device IMEI, shown text views by prefix,
 * dialogs by fragment tag, popup menu items and list picker items. Results that arrive
 * asynchronously are waited for with await, or with awaitTicking when timers, polls or animations
 * must run, since that advances the main looper clock and draws frames. The controller and map
 * fields, set by openMap, are shared by the helpers, so every screen helper needs openMap first.
 */
package com.solriria.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.android.material.tabs.TabLayout;
import com.solriria.personal.activity.AppListActivity;
import com.solriria.personal.activity.LoginActivity;
import com.solriria.personal.activity.MainActivity;
import com.solriria.personal.dialog.BaseDialog;
import com.solriria.personal.dialog.MapVehicleInfoDialog;
import com.solriria.personal.factory.UserService;
import com.solriria.personal.fragment.MapManagerFragment;
import com.solriria.personal.model.UserApi;
import com.solriria.personal.overlay.Cluster;
import com.solriria.personal.overlay.ClusterOverlayUtils;
import com.solriria.personal.utils.DateUtil;
import com.work.api.open.ApiClient;
import com.work.api.open.Solriria;
import com.work.api.open.model.AddFenceReq;
import com.work.api.open.model.AddVehicleReq;
import com.work.api.open.model.ComputeDistanceReq;
import com.work.api.open.model.ComputeDistanceResp;
import com.work.api.open.model.GetAddressesReq;
import com.work.api.open.model.GetAddressesResp;
import com.work.api.open.model.GetAllLngLatsReq;
import com.work.api.open.model.GetAllLngLatsResp;
import com.work.api.open.model.GetVehicleFromIdReq;
import com.work.api.open.model.GetVehicleFromIdResp;
import com.work.api.open.model.ListFenceReq;
import com.work.api.open.model.ListFenceResp;
import com.work.api.open.model.UpdateVehiclesReq;
import com.work.api.open.model.client.OpenVehicle;
import com.work.util.SharedUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The live map (tab 0 of MainActivity): polling, drawer, groups, demo mode, search, settings, vehicle panel. */
public class MapTest extends AppTest {

    /** Devices of the stand-in server's data: moving (oil cut, sound), parked (status 3), offline (status 4). */
    private static final String MOVING = "868120000000011";
    private static final String PARKED = "868120000000022";
    private static final String OFFLINE = "868120000000033";

    /**
     * Null until openMap runs; close() checks it, so tests that never open the map skip the
     * teardown.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The MapManagerFragment found among the activity's fragments; marker, view and dialog lookups
     * all go through it.
     */
    private MapManagerFragment map;

    /**
     * Takes the activity down through pause, stop and destroy after each test that opened it, in
     * lifecycle order.
     */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void mapShowsEachVehicleWhereTheServerHasItAndFollowsThePolls() {
        signIn();
        addVehicle("京A10001", MOVING);
        addVehicle("京B10002", PARKED);
        openMap();
        // awaitTicking lets the clock run, so the polls and the marker glide animations complete
        // before positions are compared.
        awaitTicking(() -> atServerPosition(MOVING) && atServerPosition(PARKED));
        assertEquals("京B10002", vehicle(marker(PARKED)).getPlateNo());

        // Moves the server's data on so the moving device reports a new place on the next poll.
        server.advance(120);
        // Each poll puts a new vehicle object on the marker, so an identity change shows a poll
        // has landed.
        Object before = marker(MOVING).getObject();
        // Six seconds exceeds the 5000 ms default refresh interval seen in the settings test, so
        // at least one poll falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        awaitTicking(() -> marker(MOVING) != null && marker(MOVING).getObject() != before && atServerPosition(MOVING));
    }

    @Test
    public void drawerTabsFilterByStatusAndAVehicleRowOpensItsPanel() {
        signIn();
        addVehicle("京B20002", PARKED);
        addVehicle("京C20003", OFFLINE);
        openMap();
        await(() -> marker(PARKED) != null && marker(OFFLINE) != null);
        openDrawer();
        await(() -> text("京B20002") != null && text("京C20003") != null);

        TabLayout tabs = view(R.id.tab_layout);
        // The user moves on to the next tab before the answer comes: the answer for the tab left is dropped.
        tabs.getTabAt(2).select();
        tabs.getTabAt(3).select();
        // Tab 3 ends up listing only the offline vehicle, and the map follows the same filter.
        await(() -> text("京C20003") != null && marker(OFFLINE) != null);
        // The parked vehicle disappears from both the list and the map.
        assertTrue(text("京B20002") == null && marker(PARKED) == null);

        // The click goes to the nearest ancestor of the plate text that has a click listener.
        clickRow(text("京C20003"));
        await(() -> info() != null && info().isShow());
        assertTrue(textOf(info().findViewById(R.id.vehicle_info)).startsWith("京C20003"));
        DrawerLayout drawer = view(R.id.drawer_layout);
        // Opening the panel closes the drawer with an animation, so the clock and frames must run
        // before it reports closed.
        awaitTicking(() -> !drawer.isDrawerOpen(view(R.id.drawer_menu_layout)));
    }

    @Test
    public void uncheckingAVehicleInTheTreeHidesItsMarker() {
        signIn();
        addVehicle("京B21002", PARKED);
        addVehicle("京C21003", OFFLINE);
        openMap();
        await(() -> marker(PARKED) != null && marker(OFFLINE) != null);
        openDrawer();
        await(() -> text("京B21002") != null);
        View checked = rowOf(text("京B21002")).findViewById(R.id.checked);
        checked.performClick();
        // Asserted without waiting: the checkbox click hides the marker synchronously, and the
        // other vehicle's marker stays.
        assertTrue(marker(PARKED) == null && marker(OFFLINE) != null);
        checked.performClick();
        assertNotNull(marker(PARKED));
    }

    @Test
    public void groupsAreAddedRenamedBoundAndDeletedFromTheDrawer() {
        signIn();
        addVehicle("京B30002", PARKED);
        openMap();
        await(() -> marker(PARKED) != null);
        openDrawer();
        await(() -> text("京B30002") != null);

        // The add, rename and sub-group actions all reuse the dialog tagged add_update_group.
        view(R.id.add_group_).performClick();
        BaseDialog add = dialog("add_update_group");
        ((EditText) add.findViewById(R.id.name)).setText("车队一");
        add.findViewById(R.id.confirm).performClick();
        // Group labels carry their vehicle count in brackets, so a new group shows (0).
        await(() -> text("车队一(0)") != null);
        assertEquals("分组已添加", ShadowToast.getTextOfLatestToast());

        groupMenu("车队一", R.id.editor);
        BaseDialog rename = dialog("add_update_group");
        EditText name = rename.findViewById(R.id.name);
        assertEquals("车队一", name.getText().toString());
        name.setText("车队二");
        rename.findViewById(R.id.confirm).performClick();
        await(() -> text("车队二(0)") != null);
        assertEquals("分组已修改", ShadowToast.getTextOfLatestToast());

        groupMenu("车队二", R.id.add_group);
        BaseDialog sub = dialog("add_update_group");
        // The sub-group dialog names its parent, showing it is a child of the renamed group.
        assertEquals("上级分组：车队二", textOf(sub.findViewById(R.id.parent)));
        ((EditText) sub.findViewById(R.id.name)).setText("一分队");
        sub.findViewById(R.id.confirm).performClick();
        await(() -> text("一分队(0)") != null);
        assertEquals("分组已添加", ShadowToast.getTextOfLatestToast());

        groupMenu("车队二", R.id.vehicle);
        BaseDialog bind = dialog("bind_vehicle_group");
        RecyclerView list = bind.findViewById(R.id.recycler_view);
        // The row helper lays out the list first; clicking the first row's checkbox picks the only
        // vehicle.
        row(list, 0).findViewById(R.id.checked).performClick();
        bind.findViewById(R.id.confirm).performClick();
        // After binding, the group count reads (1) and the plate is still listed.
        await(() -> text("车队二(1)") != null && text("京B30002") != null);

        groupMenu("车队二", R.id.delete);
        BaseDialog delete = dialog("delete_group");
        assertEquals("确定删除分组“车队二”吗？", textOf(delete.findViewById(R.id.content)));
        delete.findViewById(R.id.confirm).performClick();
        // Deleting the parent group also removes its sub-group, while the vehicle stays in the
        // tree.
        await(() -> text("车队二") == null && text("一分队") == null && text("京B30002") != null);
    }

    @Test
    public void userWithoutVehiclesGetsDemoVehiclesAndTheGuideLeadsBackToRealPolling() {
        signIn();
        openMap();
        // With no vehicles, the guide dialog shows and three demo markers are drawn.
        await(() -> dialog("map_vehicle_guide").isShow() && map.mAMap.getMapScreenMarkers().size() == 3);
        // A demo vehicle carries the parked device's IMEI, so marker(PARKED) finds it.
        assertEquals("京B·D0002", vehicle(marker(PARKED)).getPlateNo());
        assertEquals(View.VISIBLE, view(R.id.badge).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.add_vehicle).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.map_gps_layout).getVisibility());

        BaseDialog guide = dialog("map_vehicle_guide");
        EditText plate = guide.findViewById(R.id.plate_no);
        guide.findViewById(R.id.exp_know).performClick();
        // Pressing on with an empty plate shows the plate field's hint as a toast.
        assertEquals(plate.getHint().toString(), ShadowToast.getTextOfLatestToast());
        plate.setText("京D40004");
        ((EditText) guide.findViewById(R.id.imei)).setText(PARKED);
        guide.findViewById(R.id.exp_know).performClick();
        // Adding a real vehicle moves the guide to step 2.
        await(() -> "2".equals(textOf(guide.findViewById(R.id.step_index))));
        // Real polling replaces the demo set: one marker, carrying the plate just entered.
        await(() -> map.mAMap.getMapScreenMarkers().size() == 1 && marker(PARKED) != null
                && "京D40004".equals(vehicle(marker(PARKED)).getPlateNo()));
        assertEquals(View.GONE, view(R.id.badge).getVisibility());
        assertEquals(View.GONE, view(R.id.add_vehicle).getVisibility());
        // A third press on the same button closes the guide.
        guide.findViewById(R.id.exp_know).performClick();
        await(() -> !guide.isShow());
    }

    @Test
    public void searchFindsAVehicleByPartOfItsPlateAndOpensItsPanel() {
        signIn();
        addVehicle("京B50002", PARKED);
        addVehicle("京C50003", OFFLINE);
        openMap();
        await(() -> marker(PARKED) != null && marker(OFFLINE) != null);
        ((EditText) view(R.id.search)).setText("b5");
        RecyclerView results = view(R.id.recycler_view);
        await(() -> results.getAdapter().getItemCount() == 1);
        row(results, 0).performClick();
        await(() -> info() != null && info().isShow());
        assertTrue(textOf(info().findViewById(R.id.vehicle_info)).startsWith("京B50002"));
        // Picking a result clears the search box.
        assertEquals("", textOf(view(R.id.search)));
    }

    @Test
    public void searchAlsoFindsDemoVehicles() {
        signIn();
        openMap();
        BaseDialog guide = dialog("map_vehicle_guide");
        // The guide is closed first so it does not cover the search box.
        guide.findViewById(R.id.close).performClick();
        await(() -> map.mAMap.getMapScreenMarkers().size() == 3);
        ((EditText) view(R.id.search)).setText("d0002");
        RecyclerView results = view(R.id.recycler_view);
        await(() -> results.getAdapter().getItemCount() == 1);
        row(results, 0).performClick();
        await(() -> info() != null && info().isShow());
        assertTrue(textOf(info().findViewById(R.id.vehicle_info)).startsWith("京B·D0002"));
    }

    @Test
    public void settingsMenuStoresTrafficMapTypeClusterAndRefreshInterval() {
        signIn();
        addVehicle("京B60002", PARKED);
        openMap();
        await(() -> marker(PARKED) != null);
        view(R.id.setting).performClick();
        menuItem(R.id.road_condition);
        view(R.id.setting).performClick();
        menuItem(R.id.map_type_3);
        // Both choices are stored in shared preferences and applied to the live map.
        assertTrue(SharedUtils.getBoolean("road_condition", false));
        assertEquals(3, SharedUtils.getInt("map_type", 1));
        assertTrue(map.mAMap.isTrafficEnabled());
        // Map type 3 is shown as the night map type.
        assertEquals(AMap.MAP_TYPE_NIGHT, map.mAMap.getMapType());
        view(R.id.setting).performClick();
        // Reopening the menu shows the road-condition item flipped to its close label and the
        // map-type item titled with the chosen type.
        assertEquals(string(R.string.label_map_road_condition_close),
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.road_condition).getTitle().toString());
        assertEquals(string(R.string.label_map_type_3),
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.map_type).getTitle().toString());

        menuItem(R.id.cluster);
        assertTrue(SharedUtils.getBoolean("cluster_overlay", false));
        // With clustering on, the first on-screen marker holds a Cluster rather than a vehicle.
        await(() -> !map.mAMap.getMapScreenMarkers().isEmpty() && map.mAMap.getMapScreenMarkers().get(0).getObject() instanceof Cluster);

        view(R.id.setting).performClick();
        menuItem(R.id.refresh_setting);
        // This dialog is held by the activity's fragment manager, not by the map fragment's child
        // manager.
        BaseDialog editor = dialog(controller.get().getSupportFragmentManager(), "refresh");
        EditText seconds = editor.findViewById(R.id.editor);
        assertEquals("5", seconds.getText().toString());
        seconds.setText("0");
        editor.findViewById(R.id.confirm).performClick();
        // Zero seconds is refused with the minimum-time toast and the stored interval stays 5000
        // ms.
        assertEquals(string(R.string.toast_map_editor_min_time), ShadowToast.getTextOfLatestToast());
        assertEquals(5000, SharedUtils.getLong("getAllLnglatsTimer", 5000));
        seconds.setText("10");
        editor.findViewById(R.id.confirm).performClick();
        assertEquals(string(R.string.toast_setting_success), ShadowToast.getTextOfLatestToast());
        // Ten seconds is stored as 10000 ms, the value in seconds times 1000.
        assertEquals(10000, SharedUtils.getLong("getAllLnglatsTimer", 5000));
        await(() -> !editor.isShow());
    }

    @Test
    public void vehiclePanelShowsTheAddressAndTheDistanceFromTheServer() {
        signIn();
        addVehicle("京B70002", PARKED);
        // The fix is set before the map opens, so the panel has a location to measure from.
        Location here = hereAt(39.9087, 116.3975);
        openMap();
        openInfo(PARKED);
        OpenVehicle v = serverVehicle(PARKED);
        // The expected address and distance come from the same API calls with the same inputs, so
        // the test does not depend on their actual values.
        GetAddressesReq addressReq = new GetAddressesReq();
        addressReq.setLats(String.valueOf(v.getLat()));
        addressReq.setLngs(String.valueOf(v.getLng()));
        String address = ((GetAddressesResp) call(l -> Solriria.getSession().getAddressesSingle(addressReq, l))).getData().get(0).getAddress();
        ComputeDistanceReq distanceReq = new ComputeDistanceReq();
        distanceReq.setStartLat(here.getLatitude());
        distanceReq.setStartLng(here.getLongitude());
        distanceReq.setEndLat(v.getLat());
        distanceReq.setEndLng(v.getLng());
        long meters = ((ComputeDistanceResp) call(l -> Solriria.getSession().computeDistance(distanceReq, l))).getData();

        await(() -> textOf(info().findViewById(R.id.location)).equals("位置：" + address)
                && textOf(info().findViewById(R.id.lng_lat)).endsWith("距您" + Math.round(meters / 100f) / 10f + "km"));
        assertTrue(textOf(info().findViewById(R.id.vehicle_info)).startsWith("京B70002"));
        assertTrue(textOf(info().findViewById(R.id.lng_lat)).startsWith("经纬度：" + v.getLng() + "，" + v.getLat()));
        // The parked device (type 32768, no oil control) offers its call settings under More.
        assertEquals(View.VISIBLE, info().findViewById(R.id.more).getVisibility());
        // The Google map draws the car from the same marker view.
        Bitmap icon = ClusterOverlayUtils.viewToBitmap(controller.get(), ClusterOverlayUtils.createSingleMarkerCar(controller.get(), v));
        assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);

        // A poll finds the vehicle moved due north: its distance is asked for again.
        OpenVehicle north = serverVehicle(PARKED);
        // 0.01 degrees of latitude is roughly 1.1 km north.
        north.setLat(v.getLat() + 0.01);
        // Setting the vehicle on the panel directly stands in for a poll.
        info().setOpenVehicle(north);
        distanceReq.setEndLat(north.getLat());
        long further = ((ComputeDistanceResp) call(l -> Solriria.getSession().computeDistance(distanceReq, l))).getData();
        await(() -> textOf(info().findViewById(R.id.lng_lat)).endsWith("距您" + Math.round(further / 100f) / 10f + "km"));
    }

    @Test
    public void lastSeenTimesCountLocalDays() {
        // China is 8 hours ahead of UTC. Before 08:00 last evening is still today's UTC day, after it
        // yesterday's small hours are two UTC days back; both are yesterday.
        Calendar yesterday = Calendar.getInstance();
        // At 10:30 morning is false: midnight today minus 23 h gives 01:00 yesterday; at 07:15 it
        // is true: midnight minus 1 h gives 23:00 yesterday.
        boolean morning = yesterday.get(Calendar.HOUR_OF_DAY) < 8;
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.add(Calendar.HOUR_OF_DAY, morning ? -1 : -23);
        assertEquals("昨天", DateUtil.getJetLag(yesterday.getTimeInMillis()));
    }

    @Test
    public void shareLocationGetsATokenUntilTheChosenEndTimeAndHandsTheCardToWeChat() {
        signIn();
        addVehicle("京B90002", PARKED);
        openMap();
        openInfo(PARKED);
        String vehicleId = vehicle(marker(PARKED)).getVehicleId();
        info().findViewById(R.id.share_location).performClick();
        BaseDialog hours = dialog(info().getChildFragmentManager(), "share_location");
        // Confirming with no hours entered shows the share-location toast.
        hours.findViewById(R.id.confirm).performClick();
        assertEquals(string(R.string.toast_map_share_location), ShadowToast.getTextOfLatestToast());

        ((EditText) hours.findViewById(R.id.editor)).setText("2");
        // The expected end, two hours (7,200,000 ms) from now, is taken just before the confirm.
        long until = System.currentTimeMillis() + 2 * 3600_000L;
        hours.findViewById(R.id.confirm).performClick();
        // WeChat's share screen gets the mini-program card (WeChat itself is not on this device).
        Intent wx = started("com.tencent.mm");
        String path = wx.getStringExtra("_wxminiprogram_path");
        assertTrue(path, path.startsWith("pages/share/location?shareToken="));
        // The share token is everything after the first '=' in the mini-program path.
        Map<String, Object> share = server.share(path.substring(path.indexOf('=') + 1));
        assertEquals(vehicleId, share.get("vehicleId"));
        // The server's end time is read as Shanghai local time before converting to epoch ms.
        long end = LocalDateTime.parse((String) share.get("endTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .atZone(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
        // One minute of slack allows for the time between taking until and the server stamping the
        // end time in whole seconds.
        assertTrue("end " + share.get("endTime"), Math.abs(end - until) < 60_000);
        // The card title names the plate and the same end time.
        assertTrue(wx.getStringExtra("_wxobject_title").startsWith("京B90002的实时位置（有效期至" + share.get("endTime")));
    }

    @Test
    public void oilCutIsConfirmedAndSentToTheDevice() {
        signIn();
        addVehicle("京A20001", MOVING);
        openMap();
        openInfo(MOVING);
        String vehicleId = vehicle(marker(MOVING)).getVehicleId();
        View more = info().findViewById(R.id.more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The More button opens a list picker, and choosing the oil-cut item opens a confirm
        // dialog tagged oil.
        pick(string(R.string.text_oil_1));
        BaseDialog confirm = dialog(info().getChildFragmentManager(), "oil");
        assertEquals(string(R.string.text_oil_1_confirm), textOf(confirm.findViewById(R.id.content)));
        confirm.findViewById(R.id.confirm).performClick();
        await(() -> string(R.string.toast_oil_success).equals(ShadowToast.getTextOfLatestToast()));
        GetVehicleFromIdReq req = new GetVehicleFromIdReq();
        req.setId(vehicleId);
        // The server's vehicle then reports oil status 2.
        assertEquals(2, ((GetVehicleFromIdResp) call(l -> Solriria.getSession().getVehicleFromId(req, l))).getData().getOilStatus());
    }

    @Test
    public void soundRecordingStartsForTheChosenSecondsAndStops() {
        signIn();
        addVehicle("京A21001", MOVING);
        openMap();
        openInfo(MOVING);
        View sound = info().findViewById(R.id.sound);
        assertEquals(View.VISIBLE, sound.getVisibility());
        sound.performClick();
        pick("开始录音");
        BaseDialog seconds = dialog(info().getChildFragmentManager(), "sound");
        // The record-duration editor opens at 10 seconds.
        assertEquals("10", textOf(seconds.findViewById(R.id.editor)));
        seconds.findViewById(R.id.confirm).performClick();
        await(() -> "已下发录音指令，录音10秒".equals(ShadowToast.getTextOfLatestToast()));

        sound.performClick();
        pick("停止录音");
        BaseDialog stop = dialog(info().getChildFragmentManager(), "stop_sound");
        stop.findViewById(R.id.confirm).performClick();
        await(() -> "已下发停止录音指令".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void navigateWithoutMapAppsCopiesTheAddressAndOffersTheAppList() {
        signIn();
        addVehicle("京B22002", PARKED);
        openMap();
        // As on a device, starting an activity that nothing can handle fails.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openInfo(PARKED);
        // Waits until the location line is longer than its prefix plus four characters, meaning an
        // address has been filled in.
        await(() -> textOf(info().findViewById(R.id.location)).length() > "位置：".length() + 4);
        // No location fix: no distance, and no "null" after the coordinates.
        assertTrue(textOf(info().findViewById(R.id.lng_lat)).matches("经纬度：[0-9.]+，[0-9.]+ "));
        String address = vehicle(marker(PARKED)).getAddress();
        // Tapping the location copies the address and, with no map app able to start, opens the
        // list picker.
        info().findViewById(R.id.location).performClick();
        assertEquals(string(R.string.toast_clip_address), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        pick(string(R.string.text_minimap));
        BaseDialog prompt = dialog(controller.get().getSupportFragmentManager(), "app_list");
        prompt.findViewById(R.id.confirm).performClick();
        Intent next = started(AppListActivity.class.getName());
        // The app-list screen is opened for the map category.
        assertEquals("地图", next.getStringExtra("AppListActivity"));
    }

    @Test
    public void pollingRunsOnlyWhileTheMapTabIsShown() {
        signIn();
        addVehicle("京B23002", PARKED);
        openMap();
        await(() -> marker(PARKED) != null);
        tab(1);
        // The marker's vehicle object is noted while another tab is shown.
        Object shown = marker(PARKED).getObject();
        // Twelve seconds spans more than two default 5-second intervals, which would give the poll
        // room to fire if it ran in the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        call(l -> Solriria.getSession().countMsg(l));
        await(() -> true);
        // The same object is still on the marker, so no poll replaced it while away from the map.
        assertTrue(shown == marker(PARKED).getObject());

        tab(0);
        // Back on the map tab, polling resumes and replaces the object.
        await(() -> marker(PARKED).getObject() != shown);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSignsOutFromTheVehiclePanel() {
        String token = signIn().getToken();
        addVehicle("京B24002", PARKED);
        openMap();
        openInfo(PARKED);
        ((UserApi) ApiClient.getApiConfig().getParamObj()).setToken("ended" + token);
        info().findViewById(R.id.share_location).performClick();
        BaseDialog hours = dialog(info().getChildFragmentManager(), "share_location");
        ((EditText) hours.findViewById(R.id.editor)).setText("2");
        hours.findViewById(R.id.confirm).performClick();
        // The refused share call sends the app to the login screen and clears the stored token.
        started(LoginActivity.class.getName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(TextUtils.isEmpty(UserService.getInstance().getUser().getToken()));
    }

    @Test
    public void unreadMessageShowsTheDotOnTheMeTab() {
        signIn();
        addVehicle("京A25001", MOVING);
        OpenVehicle car = serverVehicle(MOVING);
        // A fence round the moving car that warns when it drives out.
        AddFenceReq fence = new AddFenceReq();
        fence.setFenceName("停车场");
        // Type 1 with radius 200 around the car's position; alarm 3 as the test expects it to warn
        // on leaving.
        fence.setFenceType(1);
        fence.setRadius(200);
        fence.setLat(car.getLat());
        fence.setLng(car.getLng());
        fence.setAlarm(3);
        assertTrue(call(l -> Solriria.getSession().addFence(fence, l)).isSuccess());
        UpdateVehiclesReq watch = new UpdateVehiclesReq();
        // The fence just added is the first one listed; the moving car is bound to it.
        watch.setFenceId(((ListFenceResp) call(l -> Solriria.getSession().listFence(new ListFenceReq(), l))).getData().get(0).getId());
        watch.setVehicleIds(car.getVehicleId());
        assertTrue(call(l -> Solriria.getSession().updateVehicles(watch, l)).isSuccess());
        openMap();
        // Tab 4's badge starts hidden.
        View dot = badge(4);
        assertEquals(View.GONE, dot.getVisibility());

        // Moves the server's data on so the car drives out of the fence and a message is raised.
        server.advance(240);
        // Pausing and resuming makes the activity check again, after which the dot is expected.
        controller.pause().resume();
        await(() -> dot.getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    /** The next screen started by the app in the package or of the class (other starts are passed over). */
    private Intent started(String name) {
        // Holds the match, since the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        await(() -> {
            Intent intent;
            // Drains the queue of started activities; non-matching intents are consumed and cannot
            // be fetched again.
            while ((intent = shadowOf(controller.get()).getNextStartedActivity()) != null) {
                // An intent matches by either its component's package name or its class name.
                if (intent.getComponent() != null && (name.equals(intent.getComponent().getPackageName())
                        || name.equals(intent.getComponent().getClassName()))) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** Taps the bottom bar's tab. */
    private void tab(int position) {
        // Clicks the item view at the position inside the bar's item container.
        BottomNavigationBar bar = controller.get().findViewById(R.id.bottom_navigation_bar);
        ((ViewGroup) bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container))
                .getChildAt(position).performClick();
    }

    private View badge(int position) {
        BottomNavigationBar bar = controller.get().findViewById(R.id.bottom_navigation_bar);
        View tab = ((ViewGroup) bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container))
                .getChildAt(position);
        // The bar uses the fixed or the shifting badge id depending on its mode, so the fixed one
        // is tried first.
        View badge = tab.findViewById(com.ashokvarma.bottomnavigation.R.id.fixed_bottom_navigation_badge);
        return badge != null ? badge : tab.findViewById(com.ashokvarma.bottomnavigation.R.id.shifting_bottom_navigation_badge);
    }

    private static void addVehicle(String plate, String imei) {
        AddVehicleReq req = new AddVehicleReq();
        req.setPlateNo(plate);
        req.setImei(imei);
        // Registers through the API before the map opens, so the first poll already lists the
        // vehicle.
        assertTrue(call(l -> Solriria.getSession().addVehicle(req, l)).isSuccess());
    }

    private void openMap() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            // If more than one fragment matched, the last one would be kept.
            if (f instanceof MapManagerFragment) {
                map = (MapManagerFragment) f;
            }
        }
        assertNotNull(map);
    }

    /** Lets the device report a location fix, with the permission granted. */
    private static Location hereAt(double lat, double lng) {
        // Permission and an enabled GPS provider are both needed before the simulated fix reaches
        // listeners.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix is stamped with the current time so it counts as fresh.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        return location;
    }

    /** The vehicle with the device as the server reports it now. */
    private static OpenVehicle serverVehicle(String imei) {
        List<OpenVehicle> all = ((GetAllLngLatsResp) call(l -> Solriria.getSession().getAllLngLats(new GetAllLngLatsReq(), l))).getData();
        // Returns null when the server does not list the device.
        return all.stream().filter(v -> imei.equals(v.getImei())).findFirst().orElse(null);
    }

    private boolean atServerPosition(String imei) {
        Marker marker = marker(imei);
        OpenVehicle v = serverVehicle(imei);
        // The marker glides to a new place in steps, so it ends within a metre or so of it.
        return marker != null && v != null && Math.abs(marker.getPosition().latitude - v.getLat()) < 1e-4
                && Math.abs(marker.getPosition().longitude - v.getLng()) < 1e-4;
    }

    private Marker marker(String imei) {
        // Only markers on screen are scanned; cluster markers and markers for other devices are
        // skipped, and null is returned when none matches.
        for (Marker m : map.mAMap.getMapScreenMarkers()) {
            if (m.getObject() instanceof OpenVehicle && imei.equals(vehicle(m).getImei())) {
                return m;
            }
        }
        return null;
    }

    private static OpenVehicle vehicle(Marker marker) {
        return (OpenVehicle) marker.getObject();
    }

    /** A finger tap on the marker's icon. */
    private void tap(Marker marker) {
        // The map's own view is the first child of the map layout, so touches go straight to it.
        View mapView = ((ViewGroup) view(R.id.map_layout)).getChildAt(0);
        Point p = map.mAMap.getProjection().toScreenLocation(marker.getPosition());
        // The touch lands two pixels above the projected point; down and up 10 ms apart at the
        // same spot make a tap, not a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
    }

    private void openInfo(String imei) {
        await(() -> marker(imei) != null);
        tap(marker(imei));
        // The panel is a child dialog of the map fragment; its tag is checked in info().
        await(() -> info() != null && info().isShow());
    }

    private MapVehicleInfoDialog info() {
        // Null until a marker has been tapped.
        return (MapVehicleInfoDialog) map.getChildFragmentManager().findFragmentByTag("vehicle_info");
    }

    private BaseDialog dialog(String tag) {
        return dialog(map.getChildFragmentManager(), tag);
    }

    private static BaseDialog dialog(FragmentManager manager, String tag) {
        BaseDialog[] dialog = new BaseDialog[1];
        // Waits until the fragment both exists and reports itself shown; the array lets the lambda
        // store it.
        await(() -> (dialog[0] = (BaseDialog) manager.findFragmentByTag(tag)) != null && dialog[0].isShow());
        return dialog[0];
    }

    private void openDrawer() {
        // The all-vehicles button opens the drawer, which animates, hence awaitTicking.
        view(R.id.vehicle_all_lnglats).performClick();
        DrawerLayout drawer = view(R.id.drawer_layout);
        awaitTicking(() -> drawer.isDrawerOpen(view(R.id.drawer_menu_layout)));
    }

    private <T extends View> T view(int id) {
        // Searches the map fragment's whole view, drawer included; the type is cast unchecked to
        // what the caller expects.
        return map.getView().findViewById(id);
    }

    /** The shown text view of the map screen (drawer included) whose text starts with the given text. */
    private TextView text(String start) {
        return find(map.getView(), start);
    }

    private static TextView find(View view, String start) {
        // Skips any view that is not VISIBLE together with its subtree, so hidden rows and
        // filtered-out items are not found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A prefix match, so "车队二" also finds "车队二(0)"; the first match in depth-first child order
        // wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the tree row that holds the text view. */
    private static View clickRow(View text) {
        View row = text;
        // Climbs parents until a view with a click listener is reached, which is the row itself.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        return row;
    }

    private static String textOf(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The tree row (with its checkbox) that holds the text view. */
    private static View rowOf(View text) {
        View row = text;
        // findViewById also checks the view itself, so the climb stops at the first ancestor whose
        // subtree holds a checkbox.
        while (row.findViewById(R.id.checked) == null) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Opens the group row's "more" menu and picks the item. */
    private void groupMenu(String group, int item) {
        rowOf(text(group)).findViewById(R.id.more).performClick();
        menuItem(item);
    }

    private static void menuItem(int id) {
        // Acts on the most recently shown popup, so the click that opens the menu must come first.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
    }

    /** Picks the item of the list picker now showing. */
    private static void pick(String label) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // Takes the first ListView found inside the newest dialog's window.
        ListView list = findList(picker.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared with the label by equals, so they must be the label
            // strings themselves.
            if (label.equals(list.getAdapter().getItem(i))) {
                // Passes the row view, position and id, as a real tap on the row would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // Fails the test when the label is not among the items.
        throw new AssertionError("no " + label + " in the picker");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row at the position, laid out as the screen would. */
    private static View row(RecyclerView list, int position) {
        // A fixed 480 by 800 measure and layout makes the list bind its rows; otherwise no view
        // holder exists at the position.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Like await, while the clock runs on and the screen draws its frames (timers, polls and animations run). */
    private void awaitTicking(BooleanSupplier condition) {
        // One 1x1 bitmap is reused as the drawing target for every frame.
        Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        await(() -> {
            // Each check advances the main looper clock by 100 ms, so timers and polls fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drawing the window lets frame-driven animations such as the drawer and marker glides
            // progress.
            controller.get().getWindow().getDecorView().draw(new Canvas(frame));
            return condition.getAsBoolean();
        });
    }
}
