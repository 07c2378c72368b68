/*
 * Tests the vehicle tab, detail, add and edit screens, and supplies helpers that other test
 * classes import statically. addVehicle sets data up on the server, vehicles and vehicle look it
 * up, and screen, row, dialog, titleMenu and text read what the views show. Setup and checks go
 * straight to the session's API, while actions go through the views. Each test therefore compares
 * what a screen shows or sends with what the server holds afterwards. Asynchronous answers are
 * waited for with await on a view or server condition, not on fixed delays.
 */
package com.solriria.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.http.network.model.ResponseWork;
import com.solriria.personal.activity.MainActivity;
import com.solriria.personal.activity.ScanQRCodeActivity;
import com.solriria.personal.activity.VehicleAddActivity;
import com.solriria.personal.activity.VehicleDetailActivity;
import com.solriria.personal.dialog.BaseDialog;
import com.solriria.personal.fragment.VehicleFragment;
import com.solriria.personal.utils.Constants;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.work.api.open.Solriria;
import com.work.api.open.model.AddVehicleReq;
import com.work.api.open.model.ListVehicleReq;
import com.work.api.open.model.ListVehicleResp;
import com.work.api.open.model.client.OpenVehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The vehicle list, detail and add/edit screens against the stand-in server. */
public class VehicleTest extends AppTest {

    /**
     * Static, so it is shared by every test in the JVM and only grows, which keeps the IMEIs
     * newImei generates apart from one another.
     */
    private static int imeis;

    /** An IMEI that no device in the server's data reports from. */
    static String newImei() {
        // Adds 1000 times the counter to a base apart from the 86812… data devices, plus the
        // clock's nanoseconds mod 1000 as a three-digit tail. For example, the 2nd call with
        // nanoTime ending in 457 gives 869000000002457.
        return String.valueOf(869000000000000L + (++imeis) * 1000 + System.nanoTime() % 1000);
    }

    /**
     * Registers a vehicle for the signed-in user and fails the test with the server's message if
     * it is refused. The model is "Model-" plus the plate's last two characters, e.g. 苏E12345
     * gives Model-45. A speed limit of 80 is set only when an IMEI is given.
     */
    static void addVehicle(String plate, String name, String imei) {
        AddVehicleReq req = new AddVehicleReq();
        req.setPlateNo(plate);
        req.setVehicleName(name);
        req.setVehicleModel("Model-" + plate.substring(plate.length() - 2));
        req.setImei(imei);
        req.setSpeedLimit(imei == null ? null : "80");
        ResponseWork answer = call(l -> Solriria.getSession().addVehicle(req, l));
        assertTrue(answer.getMessage(), answer.isSuccess());
    }

    /**
     * Fetches the whole list with an empty request on every call, so callers always see the
     * server's current state.
     */
    static List<OpenVehicle> vehicles() {
        return ((ListVehicleResp) call(l -> Solriria.getSession().listVehicle(new ListVehicleReq(), l))).getData();
    }

    /** The signed-in user's vehicle with this plate, or null. */
    static OpenVehicle vehicle(String plate) {
        for (OpenVehicle v : vehicles()) {
            if (v.getPlateNo().equals(plate)) return v;
        }
        // Returns null, not an exception, so tests can assert that a deleted vehicle is gone.
        return null;
    }

    /** The vehicle tab of the main screen, once its first list has arrived. */
    static VehicleFragment vehicleTab(MainActivity main) {
        // The bottom bar's item container lives in the navigation library's own R, not the app's.
        ViewGroup tabs = main.findViewById(R.id.bottom_navigation_bar)
                .findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        tabs.getChildAt(1).performClick();
        VehicleFragment fragment = (VehicleFragment) main.getCurrentFragment();
        // Waiting for more than one child or for the help text covers both a filled and an empty
        // account.
        await(() -> fragment.getRecyclerView().getChildCount() > 1 || fragment.findViewById(R.id.doc_text).isShown());
        return fragment;
    }

    /** What the list shows from top to bottom: the letter headers and the rows' plate lines. */
    static List<String> screen(RecyclerView list) {
        // Assumes the sticky-header decoration was the first one added to the list.
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list.getItemDecorationAt(0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView plate = row.findViewById(R.id.plate_no);
            if (plate == null) continue;
            Rect offsets = new Rect();
            headers.getItemOffsets(offsets, row, list, null);
            // The decoration gives a row a positive top offset only where it reserves room for a
            // header. A letter is therefore recorded just before the first row of each group.
            if (offsets.top > 0) {
                out.add(((TextView) headers.getHeaderView(list, list.getChildAdapterPosition(row))).getText().toString());
            }
            out.add(plate.getText().toString());
        }
        return out;
    }

    /** The row whose plate line reads text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView plate = list.getChildAt(i).findViewById(R.id.plate_no);
            if (plate != null && plate.getText().toString().equals(text)) return list.getChildAt(i);
        }
        // Throwing rather than returning null makes a missing row fail with its text.
        throw new AssertionError("no row " + text);
    }

    static <T extends DialogFragment> T dialog(FragmentActivity activity, String tag) {
        // Two waits: first for the fragment to be added under tag, then for its view to exist,
        // since callers read views from it straight away.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        // The cast is unchecked. A wrong T only surfaces as a ClassCastException where the caller
        // assigns the result.
        @SuppressWarnings("unchecked")
        T dialog = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        await(() -> dialog.getView() != null);
        return dialog;
    }

    /** Taps the title bar's right view and picks the item of the popup menu it opens. */
    static void titleMenu(Activity activity, int itemId) {
        ViewGroup right = activity.findViewById(R.id.workstation_title_right);
        // The opener is the right group's last child. The item is then fired through the latest
        // popup menu Robolectric has recorded.
        right.getChildAt(right.getChildCount() - 1).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    static String text(Activity activity, int id) {
        // Casts to TextView, so it reads EditText fields as well.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void vehicleTabListsByLetterSearchesAndOpensDetail() {
        signIn();
        addVehicle("沪B22222", "Van", newImei());
        addVehicle("京A11111", null, newImei());
        addVehicle("黑C33333", "Bus", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VehicleFragment tab = vehicleTab(main);
        RecyclerView list = tab.getRecyclerView();

        // pinyin order: hu, hei (H), jing (J); one header per letter
        assertEquals(List.of("H", "沪B22222(Van)", "黑C33333(Bus)", "J", "京A11111"), screen(list));
        // The count reflects all three vehicles.
        assertEquals(main.getString(R.string.text_vehicle_count, 3), ((TextView) tab.findViewById(R.id.header_count)).getText().toString());
        assertFalse(tab.findViewById(R.id.doc_text).isShown());

        ((EditText) tab.findViewById(R.id.search)).setText("Bus");
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("H", "黑C33333(Bus)"), screen(list));

        row(list, "黑C33333(Bus)").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(VehicleDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the vehicle's id under an extra keyed by its own class name.
        assertEquals(vehicle("黑C33333").getId(), detail.getStringExtra("VehicleDetailActivity"));
    }

    @Test
    public void helpLinkShowsOnlyWhileTheUnfilteredListIsEmpty() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VehicleFragment tab = vehicleTab(main);
        // A fresh account has no vehicles, so the help link shows.
        assertTrue(tab.findViewById(R.id.doc_text).isShown());

        ((EditText) tab.findViewById(R.id.search)).setText("none");
        // A search with no matches also empties the list, yet the help hides, because the list is
        // filtered.
        await(() -> !tab.findViewById(R.id.doc_text).isShown());
        assertEquals(main.getString(R.string.text_vehicle_count, 0), ((TextView) tab.findViewById(R.id.header_count)).getText().toString());
    }

    @Test
    public void detailShowsFieldsAndDeleteRemovesTheVehicleFromServerAndList() {
        signIn();
        String imei = newImei();
        addVehicle("苏E12345", "Truck", imei);
        addVehicle("浙F67890", null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = vehicleTab(main).getRecyclerView();
        row(list, "苏E12345(Truck)").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        VehicleDetailActivity detail = Robolectric.buildActivity(VehicleDetailActivity.class, open).setup().get();

        await(() -> text(detail, R.id.plate_no).length() > 0);
        assertEquals("苏E12345", text(detail, R.id.plate_no));
        assertEquals("Truck", text(detail, R.id.vehicle_name));
        assertEquals("Model-45", text(detail, R.id.vehicle_model));
        assertEquals(imei, text(detail, R.id.imei));
        assertEquals("80", text(detail, R.id.speed));
        // A vehicle with an IMEI shows a validity row with text in it.
        assertTrue(detail.findViewById(R.id.validity_layout).isShown());
        assertFalse(text(detail, R.id.validity).isEmpty());

        titleMenu(detail, R.id.delete);
        BaseDialog confirm = dialog(detail, "delete");
        confirm.findViewById(R.id.confirm).performClick();
        // Deletion runs asynchronously, and the screen finishing is the sign that it completed.
        await(detail::isFinishing);
        assertEquals(Constants.ReloadCode, shadowOf(detail).getResultCode());
        assertNull(vehicle("苏E12345"));

        // Hands the detail screen's ReloadCode back to the main screen, which makes the list
        // reload without the deleted vehicle.
        shadowOf(main).receiveResult(open, Constants.ReloadCode, null);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Only 浙F67890 remains, filed under Z by its pinyin.
        assertEquals(List.of("Z", "浙F67890"), screen(list));
    }

    @Test
    public void detailOfAMissingVehicleWarnsAndRefusesTheMenu() {
        signIn();
        VehicleDetailActivity detail = Robolectric.buildActivity(VehicleDetailActivity.class,
                new Intent().putExtra("VehicleDetailActivity", "999999")).setup().get();
        await(() -> "车辆不存在".equals(ShadowToast.getTextOfLatestToast()));

        titleMenu(detail, R.id.delete);
        await(() -> true);
        // With no vehicle loaded, the menu refuses with a toast, and no delete dialog is added.
        assertEquals(detail.getString(R.string.toast_menu_editor_fail), ShadowToast.getTextOfLatestToast());
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("delete"));
    }

    @Test
    public void addVehicleWithIconIsStoredOnTheServer() {
        signIn();
        VehicleAddActivity add = Robolectric.buildActivity(VehicleAddActivity.class).setup().get();
        SimpleDraweeView icon = add.findViewById(R.id.vehicle_icon);
        // The form is filled only once the icon view has its image controller.
        await(() -> icon.getController() != null);

        EditText plate = add.findViewById(R.id.plate_no);
        plate.setText("粤b88888");
        // The field keeps the typed lower-case b but displays it through an upper-casing
        // transformation. That is why the stored plate is compared ignoring case below.
        assertEquals("粤B88888", plate.getTransformationMethod().getTransformation(plate.getText(), plate).toString());
        // Speed limit stays disabled until an IMEI is present. The scan result below fills the
        // IMEI and enables it.
        assertFalse(add.findViewById(R.id.speed).isEnabled());
        add.findViewById(R.id.scan_code).performClick();
        Intent scan = shadowOf(add).getNextStartedActivity();
        assertEquals(ScanQRCodeActivity.class.getName(), scan.getComponent().getClassName());
        String imei = newImei();
        // Simulates the scanner returning the IMEI under an extra named after the scanner class.
        shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ScanQRCodeActivity", imei));
        assertEquals(imei, text(add, R.id.imei));
        assertTrue(add.findViewById(R.id.speed).isEnabled());
        ((EditText) add.findViewById(R.id.speed)).setText("90");
        ((EditText) add.findViewById(R.id.remark)).setText("night shift");

        add.findViewById(R.id.vehicle_icon_layout).performClick();
        BaseDialog icons = dialog(add, "vehicle_icon");
        RecyclerView grid = icons.findViewById(R.id.recycler_view);
        await(() -> grid.getChildCount() > 2);
        // The third cell's name is read before the tap, so the stored name can be checked against
        // it.
        String iconName = ((TextView) grid.getChildAt(2).findViewById(R.id.name)).getText().toString();
        grid.getChildAt(2).performClick();
        await(() -> icons.getDialog() == null || !icons.getDialog().isShowing());

        add.findViewById(R.id.submit).performClick();
        await(add::isFinishing);
        assertEquals(Constants.ReloadCode, shadowOf(add).getResultCode());
        // Index 0 is enough because this account holds no other vehicle.
        OpenVehicle stored = vehicles().get(0);
        assertTrue("粤B88888".equalsIgnoreCase(stored.getPlateNo()));
        assertEquals(imei, stored.getImei());
        // The cell at index 2 is stored as icon "3".
        assertEquals("3", stored.getVehicleIcon());
        assertEquals(iconName, stored.getVehicleIconName());
        assertEquals("90", stored.getSpeedLimit());
        assertEquals("night shift", stored.getRemark());
    }

    @Test
    public void iconPickerOpenedBeforeTheIconsArriveShowsThemOnArrival() {
        signIn();
        RecyclerView grid;
        // The server holds its answers until the picker is open.
        synchronized (server) {
            VehicleAddActivity add = Robolectric.buildActivity(VehicleAddActivity.class).setup().get();
            add.findViewById(R.id.vehicle_icon_layout).performClick();
            grid = VehicleTest.<BaseDialog>dialog(add, "vehicle_icon").findViewById(R.id.recycler_view);
        }
        await(() -> Screens.laidOut(grid).getChildCount() > 2);
    }

    @Test
    public void addRefusesAMissingImeiAndADuplicatePlate() {
        signIn();
        addVehicle("闽D10101", null, null);
        VehicleAddActivity add = Robolectric.buildActivity(VehicleAddActivity.class).setup().get();
        await(() -> ((SimpleDraweeView) add.findViewById(R.id.vehicle_icon)).getController() != null);
        ((EditText) add.findViewById(R.id.plate_no)).setText("闽d10101");
        add.findViewById(R.id.submit).performClick();
        // Without an IMEI the form stops before any server call and shows the IMEI hint as a
        // toast.
        assertEquals(add.getString(R.string.layout_hint_imei), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.imei)).setText(newImei());
        add.findViewById(R.id.submit).performClick();
        // Typed in lower case, the plate is still refused as a duplicate of 闽D10101.
        await(() -> "车牌号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // The server still holds only the first vehicle.
        assertEquals(1, vehicles().size());
    }

    @Test
    public void editFromDetailLoadsTheVehicleAndUpdatesIt() {
        signIn();
        addVehicle("川A20202", "Old", null);
        String id = vehicle("川A20202").getId();
        VehicleDetailActivity detail = Robolectric.buildActivity(VehicleDetailActivity.class,
                new Intent().putExtra("VehicleDetailActivity", id)).setup().get();
        await(() -> text(detail, R.id.plate_no).length() > 0);
        // No IMEI, so no validity row.
        assertFalse(detail.findViewById(R.id.validity_layout).isShown());

        titleMenu(detail, R.id.editor);
        Intent open = shadowOf(detail).getNextStartedActivity();
        // The add screen switches to edit mode when it gets the id under the "VehicleAddActivity"
        // extra.
        assertEquals(id, open.getStringExtra("VehicleAddActivity"));
        VehicleAddActivity edit = Robolectric.buildActivity(VehicleAddActivity.class, open).setup().get();
        await(() -> text(edit, R.id.plate_no).length() > 0);
        assertEquals(edit.getString(R.string.activity_vehicleditor), text(edit, R.id.workstation_title_name));
        assertEquals("Old", text(edit, R.id.vehicle_name));
        assertEquals("Model-02", text(edit, R.id.vehicle_model));
        // Speed stays disabled because the loaded vehicle has no IMEI.
        assertFalse(edit.findViewById(R.id.speed).isEnabled());

        ((EditText) edit.findViewById(R.id.vehicle_name)).setText("New");
        String imei = newImei();
        ((EditText) edit.findViewById(R.id.imei)).setText(imei);
        edit.findViewById(R.id.submit).performClick();
        await(edit::isFinishing);
        assertEquals(Constants.ReloadCode, shadowOf(edit).getResultCode());
        OpenVehicle stored = vehicle("川A20202");
        assertEquals(id, stored.getId());
        assertEquals("New", stored.getVehicleName());
        assertEquals(imei, stored.getImei());
        assertEquals(1, vehicles().size());

        // Returning ReloadCode makes the detail screen reload its fields. It also sets ReloadCode
        // as its own result, so the screen that opened it can refresh too.
        shadowOf(detail).receiveResult(open, Constants.ReloadCode, null);
        await(() -> "New".equals(text(detail, R.id.vehicle_name)));
        assertTrue(detail.findViewById(R.id.validity_layout).isShown());
        assertEquals(Constants.ReloadCode, shadowOf(detail).getResultCode());
    }
}
