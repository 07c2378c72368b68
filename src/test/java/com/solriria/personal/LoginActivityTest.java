/*
 * Robolectric tests of the login screen, from the launcher intent to the home screen. Each test
 * that signs in first dismisses the privacy layer, switches to password mode, fills phone and
 * password, then submits against the fake `server` with a fresh phone. A normal password leads to
 * MainActivity with a saved token. The simple password "12345678" stops at a change-password
 * prompt with no token saved and opens ChangePwdActivity with the token in its extras.
 */
package com.solriria.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.solriria.personal.activity.ChangePwdActivity;
import com.solriria.personal.activity.LoginActivity;
import com.solriria.personal.activity.MainActivity;
import com.solriria.personal.dialog.ConfirmDialog;
import com.solriria.personal.factory.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTest {

    @Test
    public void launcherOpensLoginWithPrivacyLayer() {
        // The package's launcher intent must resolve to LoginActivity, which opens with the
        // privacy layer shown and submit disabled.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solriria.personal");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xy_layout).getVisibility());
        assertNotNull(activity.findViewById(R.id.phone));
        assertFalse(activity.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void passwordLoginOpensMainWithFiveTabs() {
        String phone = newPhone();
        server.addUser(phone, "secret1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.confirm).performClick();
        // Confirming hides the privacy layer completely rather than making it invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.xy_layout).getVisibility());
        activity.findViewById(R.id.pwd_type).performClick();
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        // Submit turns on only once phone and password are both filled.
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        activity.findViewById(R.id.submit).performClick();

        // A one-element array lets the lambda keep the intent it matched; intents popped before
        // MainActivity's are dropped.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(MainActivity.class.getName()));
        // A non-empty token shows the login result was saved before the home screen opened.
        assertFalse(UserService.getInstance().getUser().getToken().isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        await(() -> true);
        // The pager holds five pages, one per bottom tab.
        assertEquals(5, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        // A bar with no children counts as 0 so the assertion fails instead of the lookup
        // throwing.
        assertEquals(5, bar.getChildCount() > 0 ? countTabs(bar) : 0);
    }

    @Test
    public void simplePasswordLoginAsksForAChangeFirst() {
        String phone = newPhone();
        server.addUser(phone, "12345678");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.confirm).performClick();
        activity.findViewById(R.id.pwd_type).performClick();
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText("12345678");
        activity.findViewById(R.id.submit).performClick();

        await(() -> activity.getSupportFragmentManager().findFragmentByTag("change_pwd") != null);
        assertTrue(UserService.getInstance().getUser().getToken() == null);
        ConfirmDialog dialog = (ConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("change_pwd");
        // Confirming the prompt starts ChangePwdActivity.
        dialog.getDialog().findViewById(R.id.confirm).performClick();
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangePwdActivity.class.getName(), change.getComponent().getClassName());
        // The change screen receives the login token as an extra, as it has no saved user to read
        // one from.
        assertFalse(change.getStringExtra("token").isEmpty());
    }

    /**
     * Counts the tab buttons in the bar's item container, one child per tab.
     */
    private static int countTabs(BottomNavigationBar bar) {
        android.view.ViewGroup container = bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        return container.getChildCount();
    }
}
