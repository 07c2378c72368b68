package com.solriria.personal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.http.network.listener.OnResultDataListener;
import com.http.network.model.ResponseWork;
import com.solriria.personal.factory.UserService;
import com.solriria.personal.model.UserApi;
import com.work.api.open.ApiClient;
import com.work.api.open.Solriria;
import com.work.api.open.model.AppLoginReq;
import com.work.api.open.model.AppLoginResp;
import com.work.api.open.model.GetNowTimestampResp;
import com.work.api.open.model.User;
import com.work.api.open.model.client.OpenNowTimestamp;
import com.work.util.EncryptUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandInServer;

/**
 * Base of the tests: the app boots from its manifest, and the client's host setting points it at the
 * stand-in server (a fresh one for each test, on a free port of this machine).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    private static int phones;

    private TimeZone zone;

    @Before
    public void pointAtServer() {
        server = StandInServer.start(0);
        // A phone in China: the app sends local times, and the server reads them in Asia/Shanghai.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        ApiClient.getApiConfig().setHostName(server.getHostName());
        // The user cache is static and outlives the app of the previous test.
        UserService.getInstance().remove();
    }

    @After
    public void stopServer() {
        server.stop();
        TimeZone.setDefault(zone);
        // A listener that throws would end the app on a phone; the client only logs it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ApiClient")) {
            if ("onResult".equals(item.msg)) throw new AssertionError("a result listener threw", item.throwable);
        }
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return String.valueOf(13800000000L + (++phones) + System.nanoTime() % 1000 * 1000);
    }

    /** Sends one call through the app's client and waits for its answer. */
    protected static ResponseWork call(Consumer<OnResultDataListener> send) {
        ResponseWork[] answer = new ResponseWork[1];
        send.accept((request, response) -> answer[0] = response);
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** Runs the main looper for a second, time enough for answers from this machine to arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > end);
    }

    /** A fresh timestamp, nonce and the request signature as LoginActivity makes it. */
    protected static String[] signature() {
        OpenNowTimestamp t = ((GetNowTimestampResp) call(l -> Solriria.getSession().getNowTimestamp(l))).getData();
        return new String[]{t.getNonce(), t.getTimestamp(), t.getAppId(), EncryptUtils.getSHA256("appId="
                + t.getAppId() + "&timestamp=" + t.getTimestamp() + "&nonce=" + t.getNonce() + "&appSecret=" + t.getAppSecret())};
    }

    /** Registers a new user on the server and signs in as the app does after a login (user saved, token shared). */
    protected static User signIn() {
        User user = login(newPhone());
        UserService.getInstance().save(user);
        ((UserApi) ApiClient.getApiConfig().getParamObj()).setToken(user.getToken());
        return user;
    }

    /** Registers the phone on the server (password "secret1") and logs in by password; nothing is saved. */
    protected static User login(String phone) {
        server.addUser(phone, "secret1");
        AppLoginReq login = new AppLoginReq();
        login.setPhone(phone);
        login.setPassword("secret1");
        String[] sign = signature();
        login.setNonce(sign[0]);
        login.setTimestamp(sign[1]);
        login.setAppId(sign[2]);
        login.setSign(sign[3]);
        return ((AppLoginResp) call(l -> Solriria.getSession().appLogin(login, l))).getData();
    }

    /** Runs the main looper until the condition holds (answers arrive from background threads). */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
