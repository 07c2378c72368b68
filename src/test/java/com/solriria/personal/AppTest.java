package com.solriria.personal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.work.api.open.ApiClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the tests: the app boots from its manifest, and the client's host setting points it at the
 * stand-in server (started once on a free port of this machine).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static StandInServer server;

    private static int phones;

    @Before
    public void pointAtServer() {
        if (server == null) {
            server = StandInServer.start(0);
        }
        ApiClient.getApiConfig().setHostName(server.getHostName());
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return String.valueOf(13800000000L + (++phones) + System.nanoTime() % 1000 * 1000);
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
