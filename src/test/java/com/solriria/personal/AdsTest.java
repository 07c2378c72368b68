/*
 * Ad behaviour is checked end to end against the test server. With no fill, the user screen's
 * native-ad footer collapses. With the "zjAdOpen" setting false, no native ad is asked for. A
 * rewarded video started from the renewal web page makes the server set a vehicle's validity to
 * the day after the server's current day. Native-ad attempts are seen only through "SLog" log
 * lines. The rewarded flow is seen through toasts, the "ad_message" fragment and the server's "ad"
 * records. Every test signs in first, so the client's requests carry a token.
 */
package com.solriria.personal;

import static com.solriria.personal.WebTest.openWeb;
import static com.solriria.personal.WebTest.pageCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solriria.personal.activity.MainActivity;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.fragment.UserFragment;
import com.work.api.open.Solriria;
import com.work.api.open.model.AddVehicleReq;
import com.work.api.open.model.GetVehicleFromIdReq;
import com.work.api.open.model.GetVehicleFromIdResp;
import com.work.api.open.model.ListVehicleReq;
import com.work.api.open.model.ListVehicleResp;
import com.work.util.SharedUtils;
import com.zj.zjsdk.api.v2.rewarded.ZJRewardedAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

/** Ads: native ads show nothing when none is had; a rewarded video watched extends the validity. */
public class AdsTest extends AppTest {

    /**
     * Counts every "SLog" line whose message starts with "native ad", errors included, so the
     * number is how many native-ad loads have reported back, whatever their result.
     */
    private static long nativeAdLogs() {
        return ShadowLog.getLogsForTag("SLog").stream().filter(l -> l.msg.startsWith("native ad")).count();
    }

    /**
     * Clicks the second and then the fifth bottom-bar item; the no-fill test then waits for
     * exactly two native-ad log lines, and the current fragment afterwards is taken to be the
     * UserFragment.
     */
    private static MainActivity homeOnTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(4).performClick();
        return main;
    }

    @Test
    public void noNativeAdShowsNothing() {
        signIn();
        MainActivity main = homeOnTabs();
        // Both loads must have reported before the footer is inspected; the next assertion also
        // requires both to be the no-fill error, so a delivered ad would fail it.
        await(() -> nativeAdLogs() == 2);
        assertEquals(2, ShadowLog.getLogsForTag("SLog").stream().filter(l -> l.msg.equals("native ad error>>40020>>no ad available")).count());
        RecyclerView menu = Screens.laidOut(((UserFragment) main.getCurrentFragment()).getView().findViewById(R.id.user_list));
        // The footer is the last laid-out child of the menu list, and it must be both GONE and
        // zero high, not only invisible.
        ViewGroup footer = (ViewGroup) menu.getChildAt(menu.getChildCount() - 1);
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
        assertEquals(0, footer.getHeight());
    }

    @Test
    public void adsSwitchedOffAreNotAskedFor() {
        signIn();
        SharedUtils.putData("zjAdOpen", false);
        homeOnTabs();
        // A condition that is already true idles the main looper once, so any ad request posted
        // during setup has run and logged before the count is taken.
        await(() -> true);
        assertEquals(0, nativeAdLogs());
    }

    /**
     * Returns the first listed vehicle's id, which is the new one only because signIn registered a
     * fresh user who owns no other vehicle.
     */
    private static String addCar() {
        AddVehicleReq car = new AddVehicleReq();
        car.setPlateNo("京B67890");
        assertTrue(call(l -> Solriria.getSession().addVehicle(car, l)).isSuccess());
        return ((ListVehicleResp) call(l -> Solriria.getSession().listVehicle(new ListVehicleReq(), l))).getData().get(0).getId();
    }

    private static String validity(String carId) {
        GetVehicleFromIdReq req = new GetVehicleFromIdReq();
        req.setId(carId);
        return ((GetVehicleFromIdResp) call(l -> Solriria.getSession().getVehicleFromId(req, l))).getData().getValidity();
    }

    @Test
    public void rewardedVideoWatchedExtendsTheValidity() throws Exception {
        signIn();
        String carId = addCar();
        // The payload carries the view type, type 2 and the vehicle id as the page would send
        // them; the first call runs without test fill, so the test waits for the no-ad toast.
        WebHighActivity renew = openWeb("https://h5.example/#/pages/shop/renew?ad_open=true");
        String payload = "{\"viewType\":\"rewarded-video-ad\",\"type\":2,\"vehicleId\":\"" + carId + "\"}";
        pageCalls(renew, "clickView", payload);
        await(() -> "reward ad error>40020>>no ad available".equals(ShadowToast.getTextOfLatestToast()));

        // Test fill is switched off again in finally, so a timed-out wait cannot leave later tests
        // with an ad that always fills.
        ZJRewardedAd.setTestFill(true);
        try {
            pageCalls(renew, "clickView", payload);
            await(() -> renew.getSupportFragmentManager().findFragmentByTag("ad_message") != null);
        } finally {
            ZJRewardedAd.setTestFill(false);
        }
        assertEquals("观看完成，已为您延长有效期", Screens.text(
                renew.getSupportFragmentManager().findFragmentByTag("ad_message").getView(), R.id.content));
        // The server's last "ad" record is the view just watched; it must name the vehicle, be
        // marked as ended and carry the rewarded ad unit.
        List<Map<String, Object>> ads = server.records("ad");
        Map<String, Object> watched = ads.get(ads.size() - 1);
        assertEquals(carId, watched.get("vehicleId"));
        assertEquals(true, watched.get("ended"));
        assertEquals("YOUR_REWARDED_AD_ID", watched.get("adunit"));
        // The second field of signature() is the server's timestamp in epoch seconds, read as a
        // day in Asia/Shanghai: a time of 23:00 UTC is already the next day at UTC+8, so the
        // expected validity is that Shanghai day plus one, in yyyy-MM-dd form.
        long serverNow = Long.parseLong(signature()[1]);
        LocalDate serverToday = Instant.ofEpochSecond(serverNow).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate();
        assertEquals(serverToday.plusDays(1).toString(), validity(carId));
    }
}
