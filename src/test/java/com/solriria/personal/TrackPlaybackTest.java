/*
 * Drives the track screen and the vehicle picker, comparing what they show with what the same API
 * calls return when the test makes them directly through the session. Each test signs in,
 * registers vehicles with addVehicle and opens the track screen through openTrack. openTrack
 * launches it from a detail screen, so the intent carries the extras the app itself builds. The
 * helpers marker and day look up map markers by title and calendar cells by day number, and fail
 * with AssertionError when nothing matches.
 */
package com.solriria.personal;

import static com.solriria.personal.FenceTest.map;
import static com.solriria.personal.VehicleTest.addVehicle;
import static com.solriria.personal.VehicleTest.dialog;
import static com.solriria.personal.VehicleTest.text;
import static com.solriria.personal.VehicleTest.vehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.android.material.tabs.TabLayout;
import com.solriria.personal.activity.MapVehicleAllLngLatsActivity;
import com.solriria.personal.activity.RangeLngLatActivity;
import com.solriria.personal.activity.VehicleDetailActivity;
import com.solriria.personal.adapter.MapVehicleAllLngLatsAdapter;
import com.solriria.personal.dialog.BaseDialog;
import com.solriria.personal.utils.DateUtil;
import com.work.api.open.Solriria;
import com.work.api.open.model.GetAddressesReq;
import com.work.api.open.model.GetAddressesResp;
import com.work.api.open.model.GetAllLngLatsReq;
import com.work.api.open.model.GetAllLngLatsResp;
import com.work.api.open.model.GetRangeLngLatsReq;
import com.work.api.open.model.GetRangeLngLatsResp;
import com.work.api.open.model.client.OpenLngLat;
import com.work.api.open.model.client.OpenRange;
import com.work.api.open.model.client.OpenVehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Track playback and the vehicle picker, on the server's device data. */
public class TrackPlaybackTest extends AppTest {

    /** Opens the track screen the way its launcher does, from the vehicle's detail screen. */
    static RangeLngLatActivity openTrack(String id, double lat, double lng) {
        // The detail screen serves only as the host that launcherRangeLngLat starts from.
        VehicleDetailActivity host = Robolectric.buildActivity(VehicleDetailActivity.class,
                new Intent().putExtra("VehicleDetailActivity", id)).setup().get();
        RangeLngLatActivity.launcherRangeLngLat(host, id, lat, lng);
        // getNextStartedActivity returns the intent launcherRangeLngLat just fired, so the track
        // screen gets the id and coordinates exactly as the launcher packed them.
        return Robolectric.buildActivity(RangeLngLatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the first screen marker whose options title equals title exactly. Markers whose
     * titles carry a time must be asked for with the full text.
     */
    static Marker marker(RangeLngLatActivity track, String title) {
        for (Marker m : map(track).getMapScreenMarkers()) {
            if (title.equals(m.getOptions().getTitle())) return m;
        }
        throw new AssertionError("no marker " + title);
    }

    /**
     * Finds the calendar cell whose text is the day of the month, e.g. "5" for the 5th. The wait
     * for more than 27 children ensures the month's cells are laid out, since every month has at
     * least 28 days. The first matching cell wins.
     */
    static View day(BaseDialog calendar, Calendar date) {
        RecyclerView days = calendar.findViewById(R.id.days);
        String label = String.valueOf(date.get(Calendar.DAY_OF_MONTH));
        await(() -> days.getChildCount() > 27);
        for (int i = 0; i < days.getChildCount(); i++) {
            if (((TextView) days.getChildAt(i)).getText().toString().equals(label)) return days.getChildAt(i);
        }
        throw new AssertionError("no day " + label);
    }

    @Test
    public void trackOfYesterdayAndTodayIsDrawnWithStatsAndPlaysBack() {
        signIn();
        addVehicle("京A10011", "Car", "868120000000011");
        String id = vehicle("京A10011").getId();
        RangeLngLatActivity track = openTrack(id, 39.9, 116.4);

        // Filter: the range yesterday to today, 00:00 to 23:59.
        ViewGroup right = track.findViewById(R.id.workstation_title_right);
        // The last child of the title bar's right group opens the date-range filter panel.
        right.getChildAt(right.getChildCount() - 1).performClick();
        assertTrue(track.findViewById(R.id.range_date_layout).isShown());
        track.findViewById(R.id.date).performClick();
        BaseDialog calendar = dialog(track, "date");
        Calendar today = Calendar.getInstance();
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // When today is the 1st, yesterday belongs to the previous month. In that case the
        // calendar is paged back to tap yesterday and forward again to tap today. Otherwise both
        // days are on the page already shown.
        boolean newMonth = yesterday.get(Calendar.MONTH) != today.get(Calendar.MONTH);
        if (newMonth) calendar.findViewById(R.id.prev).performClick();
        day(calendar, yesterday).performClick();
        if (newMonth) calendar.findViewById(R.id.next).performClick();
        day(calendar, today).performClick();
        calendar.findViewById(R.id.confirm).performClick();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Both dates are formatted as zero-padded year-month-day, the form the date field and the
        // request below both use.
        String from = format.format(yesterday.getTime()), to = format.format(today.getTime());
        assertEquals(from + " 至 " + to, text(track, R.id.date));
        track.findViewById(R.id.confirm).performClick();
        assertFalse(track.findViewById(R.id.range_date_layout).isShown());

        // The play button shows only once a track with points has loaded, as the no-reports test
        // confirms, so its visibility signals that the range answer arrived.
        await(() -> track.findViewById(R.id.play_back).isShown());
        // A range query built from the chosen dates, covering whole days from 00:00:00 to
        // 23:59:00. It is sent directly so that the expected stats come from the server, not from
        // constants.
        GetRangeLngLatsReq req = new GetRangeLngLatsReq();
        req.setVehicleId(id);
        req.setStartTime(from + " 00:00:00");
        req.setEndTime(to + " 23:59:00");
        OpenRange range = ((GetRangeLngLatsResp) call(l -> Solriria.getSession().getRangeLngLats(req, l))).getData();
        assertEquals("最高速度：" + range.getMaxSpeed() + "km/h", text(track, R.id.max_speed));
        assertEquals("平均速度：" + range.getAvgSpeed() + "km/h", text(track, R.id.avg_speed));
        // getTotalDistance must be an integral type, because it also feeds Duration.ofSeconds
        // below. The division therefore drops the remainder, e.g. 12345 gives 12 km.
        assertEquals("行驶里程：" + range.getTotalDistance() / 1000 + "km", text(track, R.id.run_mileage));
        // Travel time is in seconds. Multiplying by 1000L converts it to milliseconds in long
        // arithmetic, so large values cannot overflow int.
        assertEquals("行驶时长：" + DateUtil.formatDayHoursMinutesDuring(range.getTravelTime() * 1000L), text(track, R.id.run_time));
        assertEquals("-京A10011", text(track, R.id.workstation_title_name));
        List<OpenLngLat> points = range.getLngLats();
        assertTrue(points.size() > 5);
        // The route is taken as the map's first shape, and it must hold one vertex per reported
        // point.
        Polyline line = (Polyline) map(track).getShapes().get(0);
        assertEquals(points.size(), line.getPoints().size());
        assertEquals(points.get(0).getLat(), line.getPoints().get(0).latitude, 1e-9);
        // The start and end markers carry the times of the first and last points as their
        // snippets.
        assertEquals(points.get(0).getTime(), marker(track, "起点").getOptions().getSnippet());
        assertEquals(points.get(points.size() - 1).getTime(), marker(track, "终点").getOptions().getSnippet());
        // The 20-minute stop: one marker with the span it lasted.
        OpenLngLat stop = points.stream().filter(p -> p.getStopType() == 1).findFirst().orElseThrow();
        // Point times put a space between the date and the time, so the space is swapped for T to
        // fit the ISO form LocalDateTime.parse expects.
        LocalDateTime end = LocalDateTime.parse(stop.getTime().replace(' ', 'T'));
        // The stop point's time is the end of the stop, and getTimeInterval is its length in
        // seconds. For example, an end at 10:30 with 1200 seconds gives a start at 10:10. The
        // marker title carries that start formatted as month-day hour:minute.
        Marker stopMarker = marker(track, "停留开始：" + end.minusSeconds(stop.getTimeInterval()).format(DateTimeFormatter.ofPattern("MM-dd HH:mm")));
        assertEquals("停留结束：" + end.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")), stopMarker.getOptions().getSnippet());
        assertEquals(stop.getLat(), stopMarker.getPosition().latitude, 1e-9);

        TextView play = track.findViewById(R.id.play_back);
        play.performClick();
        assertEquals(track.getString(R.string.text_range_play_back_pause), play.getText().toString());
        // The main looper is advanced by the distance in km plus 2 seconds, e.g. 12 km gives 14
        // seconds. That lets playback run to the end, after which the button shows the play label
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(range.getTotalDistance() / 1000 + 2));
        assertEquals(track.getString(R.string.text_range_play_back), play.getText().toString());
    }

    @Test
    public void tripTrackModeDrawsOneTripWithoutTheFilter() {
        signIn();
        addVehicle("京A10011", "Car", "868120000000011");
        String id = vehicle("京A10011").getId();
        // The id with "-1" appended is what puts the screen in trip mode. Coordinates of 0, 0 are
        // passed, and no filter is touched before the trip loads.
        RangeLngLatActivity track = openTrack(id + "-1", 0, 0);
        await(() -> track.findViewById(R.id.play_back).isShown());
        // The first trip: 14 minutes from standing to standing, 50 km/h at most.
        assertEquals("最高速度：50km/h", text(track, R.id.max_speed));
        // 14 minutes are passed as 14 * 60000 ms to the same formatter the screen uses.
        assertEquals("行驶时长：" + DateUtil.formatDayHoursMinutesDuring(14 * 60_000L), text(track, R.id.run_time));
        assertEquals("-京A10011", text(track, R.id.workstation_title_name));
        // In this mode the title bar's right group holds a single child.
        assertEquals(1, ((ViewGroup) track.findViewById(R.id.workstation_title_right)).getChildCount());
    }

    @Test
    public void trackOfAVehicleWithoutDeviceShowsTheServerMessage() {
        signIn();
        // No IMEI is given, so no device is bound. The server refuses the track query, and its
        // message is shown as a toast.
        addVehicle("京A20000", null, null);
        RangeLngLatActivity track = openTrack(vehicle("京A20000").getId(), 39.9, 116.4);
        await(() -> "该车辆未绑定设备".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(track.findViewById(R.id.play_back).isShown());
        // The stats keep their "--" placeholder when no track has loaded.
        assertEquals("最高速度：--", text(track, R.id.max_speed));
    }

    @Test
    public void trackOfAVehicleWithoutReportsDrawsNoRoute() {
        signIn();
        // This IMEI has no reports in the server's data. The query succeeds but returns no points,
        // so the speed reads 0 and neither a start marker nor a play button appears.
        addVehicle("京A30000", null, "868120000000099");
        RangeLngLatActivity track = openTrack(vehicle("京A30000").getId(), 39.9, 116.4);
        await(() -> "最高速度：0km/h".equals(text(track, R.id.max_speed)));
        assertTrue(map(track).getMapScreenMarkers().stream().noneMatch(m -> "起点".equals(m.getOptions().getTitle())));
        assertFalse(track.findViewById(R.id.play_back).isShown());
    }

    /**
     * Keeps list order, so comparing two results also checks their order.
     */
    static List<String> plates(List<OpenVehicle> vehicles) {
        List<String> out = new ArrayList<>();
        vehicles.forEach(v -> out.add(v.getPlateNo()));
        return out;
    }

    @Test
    public void vehiclePickerFiltersByStatusAndReturnsTheTappedVehicle() {
        signIn();
        addVehicle("京A10011", "Car", "868120000000011");
        addVehicle("京B10022", "Lorry", "868120000000022");
        addVehicle("京C10033", "Coach", "868120000000033");
        addVehicle("京D10044", null, null);
        MapVehicleAllLngLatsActivity picker = Robolectric.buildActivity(MapVehicleAllLngLatsActivity.class).setup().get();
        RecyclerView list = picker.getRecyclerView();
        MapVehicleAllLngLatsAdapter rows = (MapVehicleAllLngLatsAdapter) list.getAdapter();
        // The three data devices have reported; the vehicle without one has no position.
        await(() -> rows.getData().size() == 3);
        // Each row shows the vehicle's address.
        GetAddressesReq where = new GetAddressesReq();
        where.setLats(String.valueOf(rows.getData().get(0).getLat()));
        where.setLngs(String.valueOf(rows.getData().get(0).getLng()));
        // The expected address is resolved with a direct call for the first row's coordinates, so
        // the check follows whatever the server resolves.
        String address = ((GetAddressesResp) call(l -> Solriria.getSession().getAddressesSingle(where, l))).getData().get(0).getAddress();
        assertEquals("位置：" + address, ((TextView) Screens.laidOut(list).getChildAt(0).findViewById(R.id.location)).getText().toString());

        // Fresh server: 868120000000011 is moving, ...22 parked, ...33 offline; each tab lists
        // what the server files under its status.
        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        // Four tabs are checked. Tab indexes 1 to 3 are compared with server statuses below.
        assertEquals(4, tabs.getTabCount());
        String[] states = {"行驶", "静止", "离线"};
        for (int tab = 1; tab <= 3; tab++) {
            GetAllLngLatsReq req = new GetAllLngLatsReq();
            // Tab index and status are off by one: tab 1 asks for status 2, tab 2 for 3, and tab 3
            // for 4. states[tab - 1] is the label expected at the start of each row's status text.
            req.setStatus(String.valueOf(tab + 1));
            List<String> expected = plates(((GetAllLngLatsResp) call(l -> Solriria.getSession().getAllLngLats(req, l))).getData());
            tabs.getTabAt(tab).select();
            // Waits both for the adapter data and for as many laid-out children, since the status
            // text is read from the row views.
            await(() -> plates(rows.getData()).equals(expected) && list.getChildCount() == expected.size());
            for (int i = 0; i < list.getChildCount(); i++) {
                assertTrue(((TextView) list.getChildAt(i).findViewById(R.id.status)).getText().toString().startsWith("状态：" + states[tab - 1]));
            }
        }

        // Offline (...33 always is) is the tab shown now; tapping its first row returns that vehicle.
        String tapped = rows.getData().get(0).getPlateNo();
        // The loop left the last tab selected, so rows holds that tab's vehicles when the first
        // row is tapped.
        list.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // Result code 0 is Activity.RESULT_CANCELED. The picked vehicle is read from the result
        // intent under the picker's class name all the same.
        assertEquals(0, shadowOf(picker).getResultCode());
        OpenVehicle picked = (OpenVehicle) shadowOf(picker).getResultIntent().getSerializableExtra("MapVehicleAllLngLatsActivity");
        assertEquals(tapped, picked.getPlateNo());
        assertEquals(vehicle(tapped).getId(), picked.getId());
    }
}
