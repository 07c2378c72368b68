/*
 * Tests fences through the main screen's map fence dialog and through the list, add and edit,
 * detail and fence-vehicle screens. Static helpers create fences directly through the client
 * session, find rows by their text, reach the AMap inside a screen's container and tap the map.
 * Forms are filled in the "fence_add" dialog, and the outcome is read back from the server with
 * fences(). The depot coordinates match a place in the server's data, so searching for it and the
 * inside-or-outside status of parked vehicles agree with the fences placed there.
 */
package com.solriria.personal;

import static com.solriria.personal.VehicleTest.addVehicle;
import static com.solriria.personal.VehicleTest.dialog;
import static com.solriria.personal.VehicleTest.text;
import static com.solriria.personal.VehicleTest.vehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.solriria.personal.activity.FenceActivity;
import com.solriria.personal.activity.FenceAddActivity;
import com.solriria.personal.activity.FenceDetailActivity;
import com.solriria.personal.activity.FenceVehicleActivity;
import com.solriria.personal.activity.MainActivity;
import com.solriria.personal.dialog.BaseDialog;
import com.solriria.personal.dialog.MapFenceDialog;
import com.solriria.personal.fragment.MapManagerFragment;
import com.solriria.personal.utils.Constants;
import com.work.api.open.Solriria;
import com.work.api.open.model.AddFenceReq;
import com.work.api.open.model.ListFenceReq;
import com.work.api.open.model.ListFenceResp;
import com.work.api.open.model.ListFenceVehicleReq;
import com.work.api.open.model.ListFenceVehicleResp;
import com.work.api.open.model.ListGroupResp;
import com.work.api.open.model.OpenGroup;
import com.work.api.open.model.RemoveFenceReq;
import com.work.api.open.model.VehicleMapGroupReq;
import com.work.api.open.model.client.OpenFence;
import com.work.api.open.model.client.OpenVehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Fences on the map and the fence add/edit, detail and vehicle screens. */
public class FenceTest extends AppTest {

    /** Where the parked device 868120000000022 stands (the place "亦庄物流园" in the server's data). */
    static final double DEPOT_LAT = 39.795;
    /**
     * Positions are compared with near(), whose tolerance of 1e-4 degrees is about eleven metres
     * of latitude.
     */
    static final double DEPOT_LNG = 116.506;

    /**
     * Lists every fence of the signed-in user through the session; the tests read get(0) when they
     * expect a single fence.
     */
    static List<OpenFence> fences() {
        return ((ListFenceResp) call(l -> Solriria.getSession().listFence(new ListFenceReq(), l))).getData();
    }

    /**
     * Adds a circle fence with no group code.
     */
    static String addFence(String name, double lat, double lng, int radius, int alarm) {
        return addFence(name, null, lat, lng, radius, alarm);
    }

    /**
     * Always creates a circle (fence type 1; polygons are type 2). The alarm value is a pair of
     * flags: 1 is entering, 2 is leaving, and 3 = 1 + 2 shows both alarm texts. The new id is read
     * as the last listed fence, which assumes the server appends new fences at the end.
     */
    static String addFence(String name, Long groupCode, double lat, double lng, int radius, int alarm) {
        AddFenceReq req = new AddFenceReq();
        req.setFenceName(name);
        req.setGroupCode(groupCode);
        req.setFenceType(1);
        req.setLat(lat);
        req.setLng(lng);
        req.setRadius(radius);
        req.setAlarm(alarm);
        assertTrue(call(l -> Solriria.getSession().addFence(req, l)).isSuccess());
        List<OpenFence> all = fences();
        return all.get(all.size() - 1).getId();
    }

    /** Map tab: settings menu, "fences"; the dialog once its list has arrived. */
    static MapFenceDialog fenceDialog(MainActivity main) {
        // Opens the dialog through the settings popup's fence item. It waits for the fragment and
        // for its view, because findViewById needs the view. It then waits until the empty text no
        // longer shows the loading text or is hidden, which means the list request has answered.
        MapManagerFragment map = (MapManagerFragment) main.getCurrentFragment();
        map.findViewById(R.id.setting).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.fence, 0);
        await(() -> map.getChildFragmentManager().findFragmentByTag("map_fence") instanceof MapFenceDialog
                && map.getChildFragmentManager().findFragmentByTag("map_fence").getView() != null);
        MapFenceDialog dialog = (MapFenceDialog) map.getChildFragmentManager().findFragmentByTag("map_fence");
        TextView empty = dialog.findViewById(R.id.empty_text);
        await(() -> !main.getString(R.string.text_loading).contentEquals(empty.getText()) || !empty.isShown());
        return dialog;
    }

    /**
     * Looks only at attached rows, compares the exact text of the given child view, and fails with
     * the text it was looking for.
     */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The map is taken from the TextureMapView placed as the first child of R.id.container.
     */
    static AMap map(Activity activity) {
        return ((TextureMapView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0)).getMap();
    }

    /**
     * Checks both coordinates to 1e-4 degrees, enough to allow for map projection rounding.
     */
    static void near(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 1e-4);
        assertEquals(lng, at.longitude, 1e-4);
    }

    /**
     * A down and an up at the same point 50 ms apart, so the map reads it as a tap rather than a
     * drag.
     */
    static void tap(TextureMapView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void mapFenceListDrawsAFenceAndRowOpensItsDetail() {
        signIn();
        String id = addFence("Depot", DEPOT_LAT, DEPOT_LNG, 500, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapManagerFragment map = (MapManagerFragment) main.getCurrentFragment();
        MapFenceDialog dialog = fenceDialog(main);
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // Only one fence exists, so the list holds one row once its data has arrived.
        await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Depot", ((TextView) row.findViewById(R.id.plate_no)).getText().toString());
        assertEquals(main.getString(R.string.text_round), ((TextView) row.findViewById(R.id.type)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.location)).getText().toString().endsWith("半径500米"));
        // Alarm 3 set by addFence gives both the enter and the leave alarm text.
        assertEquals("报警类型：进围栏报警、出围栏报警", ((TextView) row.findViewById(R.id.in_out)).getText().toString());
        assertEquals(main.getString(R.string.text_fence_time_all), ((TextView) row.findViewById(R.id.enter_content)).getText().toString());
        TextView number = dialog.findViewById(R.id.number);
        // No fence is drawn yet, so the shown count starts at 0.
        assertEquals(main.getString(R.string.text_fence_show_num, 0), number.getText().toString());

        TextView show = row.findViewById(R.id.switch_view);
        // Showing fetches the fence before drawing it, so the count, the label, the camera and the
        // circle are checked only after waiting.
        show.performClick();
        await(() -> number.getText().toString().equals(main.getString(R.string.text_fence_show_num, 1)));
        assertEquals(main.getString(R.string.label_hidden), show.getText().toString());
        // The camera moves to the centre after the count changes, so this waits for it separately.
        await(() -> Math.abs(map.mAMap.getCameraPosition().target.latitude - DEPOT_LAT) < 1e-4);
        near(DEPOT_LAT, DEPOT_LNG, map.mAMap.getCameraPosition().target);
        Circle circle = (Circle) map.mAMap.getShapes().get(0);
        assertEquals(500, circle.getRadius(), 0);
        near(DEPOT_LAT, DEPOT_LNG, circle.getCenter());

        // Hiding takes effect at once: shapes, count and label are checked without waiting.
        show.performClick();
        assertTrue(map.mAMap.getShapes().isEmpty());
        assertEquals(main.getString(R.string.text_fence_show_num, 0), number.getText().toString());
        assertEquals(main.getString(R.string.label_show), show.getText().toString());

        // Two taps before the fence has come: it is drawn once, and the next tap hides it.
        show.performClick();
        // A second tap while the first fetch is still pending: the count settles at 1 rather than
        // 2, and after settle() one more tap clears every shape.
        show.performClick();
        await(() -> number.getText().toString().equals(main.getString(R.string.text_fence_show_num, 1)));
        settle();
        show.performClick();
        assertTrue(map.mAMap.getShapes().isEmpty());

        show.performClick();
        await(() -> number.getText().toString().equals(main.getString(R.string.text_fence_show_num, 1)));
        // Removing all from the dialog resets the count at once; the row's label turns back to
        // "show" only after waiting.
        dialog.findViewById(R.id.remove).performClick();
        assertEquals(main.getString(R.string.text_fence_show_num, 0), number.getText().toString());
        await(() -> main.getString(R.string.label_show).contentEquals(
                ((TextView) list.getChildAt(0).findViewById(R.id.switch_view)).getText()));

        // The vehicles button starts the fence-vehicle screen with the fence id under "fenceId".
        list.getChildAt(0).findViewById(R.id.check_vehicle).performClick();
        Intent vehicles = shadowOf(main).getNextStartedActivity();
        assertEquals(FenceVehicleActivity.class.getName(), vehicles.getComponent().getClassName());
        assertEquals(id, vehicles.getStringExtra("fenceId"));

        // Shown again, then its detail reports a change: the dialog closes and the overlay goes.
        list.getChildAt(0).findViewById(R.id.switch_view).performClick();
        await(() -> number.getText().toString().equals(main.getString(R.string.text_fence_show_num, 1)));
        // Tapping the row itself opens the detail screen, with the id under an extra keyed by that
        // activity's name.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FenceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("FenceDetailActivity"));
        // A ReloadCode result of type "changeFence" for this id closes the dialog and drops the
        // drawn fence, so the count goes back to 0.
        shadowOf(main).receiveResult(detail, Constants.ReloadCode,
                new Intent().putExtra("type", "changeFence").putExtra("id", id));
        await(() -> !dialog.isShow());
        assertEquals(main.getString(R.string.text_fence_show_num, 0), number.getText().toString());

        // A fence deleted elsewhere: showing it finds nothing to draw.
        RecyclerView rows = fenceDialog(main).findViewById(R.id.recycler_view);
        // The reopened dialog must list the fence before the fence is deleted on the server behind
        // its back.
        await(() -> rows.getChildCount() == 1);
        // After the server-side removal, showing the stale row draws nothing, even once answers
        // have had time to arrive.
        RemoveFenceReq remove = new RemoveFenceReq();
        remove.setIds(id);
        assertTrue(call(l -> Solriria.getSession().removeFence(remove, l)).isSuccess());
        rows.getChildAt(0).findViewById(R.id.switch_view).performClick();
        settle();
        assertTrue(map.mAMap.getShapes().isEmpty());
    }

    @Test
    public void fenceListScreenListsTheFencesAndOpensAddAndDetail() {
        signIn();
        String id = addFence("Depot", DEPOT_LAT, DEPOT_LNG, 500, 3);
        FenceActivity screen = Robolectric.buildActivity(FenceActivity.class).setup().get();
        RecyclerView list = screen.getRecyclerView();
        await(() -> Screens.laidOut(list).getChildCount() == 1);
        View row = row(list, R.id.plate_no, "Depot");
        assertTrue(((TextView) row.findViewById(R.id.location)).getText().toString().endsWith("半径500米"));
        assertEquals("报警类型：进围栏报警、出围栏报警", ((TextView) row.findViewById(R.id.in_out)).getText().toString());
        // The full list screen has no show or hide switch; rows only open the detail and the
        // vehicle list.
        assertFalse(row.findViewById(R.id.switch_view).isShown());
        row.performClick();
        assertEquals(id, shadowOf(screen).getNextStartedActivity().getStringExtra("FenceDetailActivity"));
        row.findViewById(R.id.check_vehicle).performClick();
        assertEquals(id, shadowOf(screen).getNextStartedActivity().getStringExtra("fenceId"));

        ViewGroup right = screen.findViewById(R.id.workstation_title_right);
        // The last child of the title's right-hand area opens the add screen.
        right.getChildAt(right.getChildCount() - 1).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(FenceAddActivity.class.getName(), add.getComponent().getClassName());
        // The fence is added directly through the session, then the add screen's ReloadCode result
        // makes the list reload and show both fences.
        addFence("Yard", DEPOT_LAT, DEPOT_LNG, 800, 1);
        shadowOf(screen).receiveResult(add, Constants.ReloadCode, null);
        await(() -> Screens.laidOut(list).getChildCount() == 2);
    }

    @Test
    public void addACircleFenceAtASearchedPlaceFromTheMapDialog() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapFenceDialog dialog = fenceDialog(main);
        // With no fences the dialog's empty text shows this string instead of the loading text.
        assertEquals(main.getString(R.string.text_obd_detail_list), ((TextView) dialog.findViewById(R.id.empty_text)).getText().toString());
        dialog.findViewById(R.id.stop_list).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        FenceAddActivity add = Robolectric.buildActivity(FenceAddActivity.class, open).setup().get();

        ((EditText) add.findViewById(R.id.search)).setText("亦庄");
        // The search runs against the server's places, and "亦庄" yields one result. Picking it
        // hides the list, moves the camera to the depot and enables submit.
        RecyclerView pois = add.findViewById(R.id.poi_list);
        await(() -> pois.isShown() && pois.getChildCount() == 1);
        pois.getChildAt(0).performClick();
        assertFalse(pois.isShown());
        near(DEPOT_LAT, DEPOT_LNG, map(add).getCameraPosition().target);
        assertTrue(add.findViewById(R.id.submit).isEnabled());

        add.findViewById(R.id.submit).performClick();
        // The fence form is the dialog tagged "fence_add" on the add screen.
        BaseDialog form = dialog(add, "fence_add");
        // The group row fills in asynchronously, and the default group comes preselected.
        await(() -> form.findViewById(R.id.group_name).isShown());
        assertEquals("默认分组", ((TextView) form.findViewById(R.id.group_name)).getText().toString());
        ((EditText) form.findViewById(R.id.fence_name)).setText("Depot");
        ((EditText) form.findViewById(R.id.fence_radius)).setText("800");
        // Ticking only the first alarm box stores alarm 1.
        form.findViewById(R.id.fence_alarm_1).performClick();
        form.findViewById(R.id.confirm).performClick();
        await(add::isFinishing);
        // The add screen returns ReloadCode, which its openers use to reload their lists.
        assertEquals(Constants.ReloadCode, shadowOf(add).getResultCode());

        // Stores the POI's name as the address, the default group, and the searched position to
        // 1e-6 degrees.
        OpenFence stored = fences().get(0);
        assertEquals("Depot", stored.getFenceName());
        assertEquals(1, stored.getFenceType());
        assertEquals(800, stored.getRadius());
        assertEquals(1, stored.getAlarm());
        assertEquals("亦庄物流园", stored.getAddress());
        assertEquals("默认分组", stored.getGroupName());
        assertEquals(DEPOT_LAT, stored.getLat(), 1e-6);
        assertEquals(DEPOT_LNG, stored.getLng(), 1e-6);

        // A freshly opened dialog shows the stored address with the radius, "亦庄物流园 半径800米".
        MapFenceDialog again = fenceDialog(main);
        RecyclerView list = again.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() == 1);
        assertEquals("亦庄物流园 半径800米", ((TextView) row(list, R.id.plate_no, "Depot").findViewById(R.id.location)).getText().toString());
    }

    /** Sets the latest time picker to hh:mm and confirms it. */
    static void pickTime(int hour, int minute) {
        // The time dialog's view holds two NumberPickers, hours first and minutes second;
        // confirming with the positive button and idling once lets the screen take the value.
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(picker).getView();
        ((NumberPicker) fields.getChildAt(0)).setValue(hour);
        ((NumberPicker) fields.getChildAt(1)).setValue(minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    @Test
    public void customTimeWindowsAreStoredAndShownAcrossMidnight() {
        signIn();
        FenceAddActivity add = Robolectric.buildActivity(FenceAddActivity.class).setup().get();
        // The form cannot be opened before submit has been enabled, so the test waits for it.
        await(() -> add.findViewById(R.id.submit).isEnabled());
        add.findViewById(R.id.submit).performClick();
        BaseDialog form = dialog(add, "fence_add");
        // Choosing custom times shows the time panel on the add screen and hides the place search.
        form.findViewById(R.id.fence_time_2).performClick();
        assertTrue(add.findViewById(R.id.fence_time_layout).isShown());
        assertFalse(add.findViewById(R.id.search_layout).isShown());

        add.findViewById(R.id.enter_time).performClick();
        // The first picker sets the start and the second the end of the entering window.
        pickTime(22, 0);
        pickTime(6, 30);
        assertEquals("进入时段：22:00-06:30", text(add, R.id.enter_time));
        add.findViewById(R.id.time_confirm).performClick();
        BaseDialog again = dialog(add, "fence_add");
        // An end earlier than the start is shown in the form with "+1/" to mark the next day:
        // 22:00 to 06:30 becomes "22:00-+1/06:30". The untouched leaving window stays at the full
        // day 00:00-23:59.
        assertEquals("进入时段：22:00-+1/06:30", ((TextView) again.findViewById(R.id.enter_content)).getText().toString());
        assertEquals("离开时段：00:00-23:59", ((TextView) again.findViewById(R.id.out_content)).getText().toString());
        ((EditText) again.findViewById(R.id.fence_name)).setText("Night yard");
        again.findViewById(R.id.fence_alarm_1).performClick();
        again.findViewById(R.id.confirm).performClick();
        await(add::isFinishing);

        OpenFence stored = fences().get(0);
        // The stored times are plain HH:mm with no next-day marker, so an end before the start is
        // what means the window crosses midnight.
        assertEquals("22:00", stored.getEnterBeginTime());
        assertEquals("06:30", stored.getEnterEndTime());
        assertEquals("00:00", stored.getOutBeginTime());
        assertEquals("23:59", stored.getOutEndTime());
    }

    @Test
    public void fenceFormRefusesAMissingNameOrAlarm() {
        signIn();
        FenceAddActivity add = Robolectric.buildActivity(FenceAddActivity.class).setup().get();
        await(() -> add.findViewById(R.id.submit).isEnabled());
        add.findViewById(R.id.submit).performClick();
        BaseDialog form = dialog(add, "fence_add");
        form.findViewById(R.id.confirm).performClick();
        // Without a name, confirm shows the name hint as the toast.
        assertEquals(add.getString(R.string.layout_hint_fence_name), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.fence_name)).setText("Yard");
        // With a name but no alarm box ticked, confirm is refused with a different toast.
        form.findViewById(R.id.confirm).performClick();
        assertEquals(add.getString(R.string.toast_fence_select_none), ShadowToast.getTextOfLatestToast());
        // Idles once so any request that confirm had sent would have finished before checking that
        // the screen is still open and the server holds no fence.
        await(() -> true);
        assertFalse(add.isFinishing());
        assertTrue(fences().isEmpty());
    }

    @Test
    public void polygonFenceNeedsThreeCornersAndIsStoredWithThem() {
        signIn();
        FenceAddActivity add = Robolectric.buildActivity(FenceAddActivity.class).setup().get();
        await(() -> add.findViewById(R.id.submit).isEnabled());
        // Choosing polygon disables submit until there are enough corners, and shows the clear
        // button.
        add.findViewById(R.id.type_polygon).performClick();
        View submit = add.findViewById(R.id.submit);
        View clear = add.findViewById(R.id.clear);
        assertFalse(submit.isEnabled());
        assertTrue(clear.isShown());

        TextureMapView view = (TextureMapView) ((ViewGroup) add.findViewById(R.id.container)).getChildAt(0);
        int w = view.getWidth(), h = view.getHeight();
        // Corners are tapped at three quarter-points of the map view.
        tap(view, w / 4f, h / 4f);
        tap(view, w * 3 / 4f, h / 4f);
        tap(view, w / 2f, h * 3 / 4f);
        assertTrue(submit.isEnabled());
        // Three corners enable submit. Clear takes one away, leaving two and disabling submit. One
        // more tap brings three back, so three corners are stored.
        clear.performClick();
        assertFalse(submit.isEnabled());
        tap(view, w / 4f, h * 3 / 4f);
        assertTrue(submit.isEnabled());

        submit.performClick();
        BaseDialog form = dialog(add, "fence_add");
        ((EditText) form.findViewById(R.id.fence_name)).setText("Block");
        form.findViewById(R.id.fence_alarm_2).performClick();
        form.findViewById(R.id.confirm).performClick();
        await(add::isFinishing);

        OpenFence stored = fences().get(0);
        assertEquals(2, stored.getFenceType());
        assertEquals(2, stored.getAlarm());
        assertEquals(3, stored.getLngLats().size());
        // The first stored corner must match the map's projection of the first tap point.
        LatLng first = view.getMap().getProjection().fromScreenLocation(new android.graphics.Point(w / 4, h / 4));
        near(first.latitude, first.longitude, new LatLng(stored.getLngLats().get(0).getLat(), stored.getLngLats().get(0).getLng()));
    }

    @Test
    public void fenceDetailShowsTheFenceThenEditsAndDeletesIt() {
        signIn();
        VehicleMapGroupReq group = new VehicleMapGroupReq();
        group.setName("Night shift");
        call(l -> Solriria.getSession().vehicleGroupAdd(group, l));
        // The default group is listed first, so the new group is groups.get(1); the fence is filed
        // under it.
        List<OpenGroup> groups = ((ListGroupResp) call(l -> Solriria.getSession().listGroup(l))).getData();
        String id = addFence("Depot", groups.get(1).getCode(), DEPOT_LAT, DEPOT_LNG, 500, 3);
        Intent open = new Intent().putExtra("FenceDetailActivity", id);
        FenceDetailActivity detail = Robolectric.buildActivity(FenceDetailActivity.class, open).setup().get();
        await(() -> "Depot".equals(text(detail, R.id.fence_name)));
        assertEquals("Depot", text(detail, R.id.workstation_title_name));
        assertEquals(detail.getString(R.string.text_round), text(detail, R.id.fence_type));
        assertTrue(text(detail, R.id.fence_address).endsWith("半径500米"));
        assertEquals("报警类型：进围栏报警、出围栏报警", text(detail, R.id.fence_alarm));
        // The detail screen moves its camera to the fence centre after loading, so this waits for
        // the camera.
        await(() -> Math.abs(map(detail).getCameraPosition().target.latitude - DEPOT_LAT) < 1e-4);
        near(DEPOT_LAT, DEPOT_LNG, map(detail).getCameraPosition().target);

        detail.findViewById(R.id.editor).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        FenceAddActivity editor = Robolectric.buildActivity(FenceAddActivity.class, edit).setup().get();
        assertEquals(editor.getString(R.string.activity_fenceditor), text(editor, R.id.workstation_title_name));
        // When editing, the fence type cannot be changed, so its chooser is hidden.
        assertFalse(editor.findViewById(R.id.type_group).isShown());
        editor.findViewById(R.id.submit).performClick();
        BaseDialog form = dialog(editor, "fence_add");
        EditText name = form.findViewById(R.id.fence_name);
        // The form comes prefilled from the stored fence: alarm 3 ticks both boxes, and the group
        // row is hidden.
        assertEquals("Depot", name.getText().toString());
        assertEquals("500", ((EditText) form.findViewById(R.id.fence_radius)).getText().toString());
        assertTrue(((CheckBox) form.findViewById(R.id.fence_alarm_1)).isChecked());
        assertTrue(((CheckBox) form.findViewById(R.id.fence_alarm_2)).isChecked());
        assertFalse(form.findViewById(R.id.group_layout).isShown());
        name.setText("Depot 2");
        // Unticking the leave box turns alarm 3 into 1.
        form.findViewById(R.id.fence_alarm_2).performClick();
        form.findViewById(R.id.confirm).performClick();
        await(editor::isFinishing);
        OpenFence stored = fences().get(0);
        // The same id with the new name and alarm shows the edit updated the fence in place,
        // keeping its radius and group.
        assertEquals(id, stored.getId());
        assertEquals("Depot 2", stored.getFenceName());
        assertEquals(1, stored.getAlarm());
        assertEquals(500, stored.getRadius());
        assertEquals("Night shift", stored.getGroupName());

        // The editor's ReloadCode result makes the detail reload. The detail then sets its own
        // ReloadCode result of type "changeFence", the kind the map dialog reacts to above.
        shadowOf(detail).receiveResult(edit, Constants.ReloadCode, null);
        await(() -> "Depot 2".equals(text(detail, R.id.fence_name)));
        assertEquals("报警类型：进围栏报警", text(detail, R.id.fence_alarm));
        assertEquals(Constants.ReloadCode, shadowOf(detail).getResultCode());
        assertEquals("changeFence", shadowOf(detail).getResultIntent().getStringExtra("type"));

        detail.findViewById(R.id.delete).performClick();
        BaseDialog confirm = dialog(detail, "delete");
        // The delete confirmation quotes the fence's current name.
        assertEquals("删除“Depot 2”？", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        await(detail::isFinishing);
        assertEquals(Constants.ReloadCode, shadowOf(detail).getResultCode());
        // Deleting finishes with ReloadCode and the deleted id, and the server holds no fences
        // afterwards.
        assertEquals(id, shadowOf(detail).getResultIntent().getStringExtra("id"));
        assertTrue(fences().isEmpty());
    }

    @Test
    public void fenceVehiclesAreBoundAndShownInsideOrOutside() {
        signIn();
        addVehicle("京A10011", "Car", "868120000000011");
        addVehicle("京B10022", "Lorry", "868120000000022");
        // A 1000 m circle at the depot, where the device of 京B10022 is parked; the other device is
        // not expected to be inside it.
        String id = addFence("Depot", DEPOT_LAT, DEPOT_LNG, 1000, 3);
        FenceDetailActivity detail = Robolectric.buildActivity(FenceDetailActivity.class,
                new Intent().putExtra("FenceDetailActivity", id)).setup().get();
        await(() -> "Depot".equals(text(detail, R.id.fence_name)));
        detail.findViewById(R.id.vehicles).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(FenceVehicleActivity.class.getName(), open.getComponent().getClassName());
        FenceVehicleActivity screen = Robolectric.buildActivity(FenceVehicleActivity.class, open).setup().get();
        assertEquals("Depot", text(screen, R.id.workstation_title_name));
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        screen.findViewById(R.id.add).performClick();
        // Selection mode lists both of the user's vehicles as "plate(name)" and shows the save
        // button.
        await(() -> list.getChildCount() == 2 && screen.findViewById(R.id.save).isShown());
        row(list, R.id.plate_no, "京A10011(Car)").findViewById(R.id.checked).performClick();
        row(list, R.id.plate_no, "京B10022(Lorry)").findViewById(R.id.checked).performClick();
        screen.findViewById(R.id.save).performClick();
        // After saving, the screen lists the bound vehicles with a status view, so the wait
        // includes status views being present.
        await(() -> screen.findViewById(R.id.add).isShown() && list.getChildCount() == 2
                && list.getChildAt(0).findViewById(R.id.status) != null);
        // The car outside the fence gets status_2 and the lorry parked at the depot gets status_1.
        assertEquals(screen.getString(R.string.text_fence_vehicle_status_2),
                ((TextView) row(list, R.id.plate_no, "京A10011").findViewById(R.id.status)).getText().toString());
        assertEquals(screen.getString(R.string.text_fence_vehicle_status_1),
                ((TextView) row(list, R.id.plate_no, "京B10022").findViewById(R.id.status)).getText().toString());

        // The bound vehicles come ticked; unticking one and saving leaves the other bound.
        screen.findViewById(R.id.add).performClick();
        // Bound vehicles come ticked in selection mode, so one click on the car unticks it.
        await(() -> screen.findViewById(R.id.save).isShown() && list.getChildCount() == 2);
        CheckBox car = row(list, R.id.plate_no, "京A10011(Car)").findViewById(R.id.checked);
        assertTrue(car.isChecked());
        car.performClick();
        screen.findViewById(R.id.save).performClick();
        await(() -> screen.findViewById(R.id.add).isShown() && list.getChildCount() == 1);
        ListFenceVehicleReq req = new ListFenceVehicleReq();
        req.setFenceId(id);
        // The server keeps only the lorry bound, and the binding carries a time.
        List<OpenVehicle> bound = ((ListFenceVehicleResp) call(l -> Solriria.getSession().listFenceVehicle(req, l))).getData();
        assertEquals(1, bound.size());
        assertEquals(vehicle("京B10022").getId(), bound.get(0).getId());
        assertNotNull(bound.get(0).getTime());
    }
}
