/*
 * Drives the account screens under Robolectric against the server object inherited from AppTest.
 * Each test builds a screen, types into its fields and clicks, then waits with await for a toast,
 * a text change, a log line or a started activity. Follow-on screens are built from the intent the
 * previous screen started, so its extras carry over. Tests set up accounts with server.addUser and
 * read codes with server.lastSmsCode. Password changes are confirmed by a direct API login rather
 * than through the UI.
 */
package com.solriria.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.solriria.personal.activity.ChangePwdActivity;
import com.solriria.personal.activity.ForgetActivity;
import com.solriria.personal.activity.LoginActivity;
import com.solriria.personal.activity.MainActivity;
import com.solriria.personal.activity.RegisterActivity;
import com.solriria.personal.activity.SettingActivity;
import com.solriria.personal.dialog.CountryDialog;
import com.solriria.personal.dialog.LogoutDialog;
import com.solriria.personal.factory.UserService;
import com.solriria.personal.model.UserApi;
import com.work.api.open.ApiClient;
import com.work.api.open.Solriria;
import com.work.api.open.model.AppLoginReq;
import com.work.api.open.model.BaseResp;
import com.work.api.open.model.User;
import com.work.api.open.model.client.OpenCountry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs through their screens: consent, login, country, register, reset, change, sign-out. */
public class AccountTest extends AppTest {

    /**
     * Accepts the consent prompt first. Without it, submit only shows the consent toast, as the
     * first test shows.
     */
    private static LoginActivity agreedLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.confirm).performClick();
        return activity;
    }

    /**
     * setText replaces the field's text and fires its text watchers, just as typing would.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the activity to start the given screen and returns its intent. */
    private static Intent started(Activity activity, Class<?> screen) {
        // The one-element array lets the lambda keep the intent it saw so it can be returned.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns. An intent for some other screen is
        // therefore used up, and polling moves on to the next one.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(screen.getName()));
        return next[0];
    }

    private static void awaitToast(String text) {
        // Only the latest toast is compared, so a matching toast that a later one replaced is
        // missed.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Logs in through the API without any screen. The signature() values are used as nonce,
     * timestamp, appId and sign, in that order. The result is true only when the response reports
     * success.
     */
    private static boolean passwordLogsIn(String phone, String password) {
        AppLoginReq login = new AppLoginReq();
        login.setPhone(phone);
        login.setPassword(password);
        String[] sign = signature();
        login.setNonce(sign[0]);
        login.setTimestamp(sign[1]);
        login.setAppId(sign[2]);
        login.setSign(sign[3]);
        return call(l -> Solriria.getSession().appLogin(login, l)).isSuccess();
    }

    private static boolean signedIn() {
        // "Signed in" here means the saved user has a non-empty token.
        return !TextUtils.isEmpty(UserService.getInstance().getUser().getToken());
    }

    // ---- privacy consent and one-tap carrier sign-in ----

    @Test
    public void consentGatesSubmitAndOneTapWithoutCarrierStaysOnLogin() {
        // Without consent, submit shows the consent toast and leaves the checkbox unchecked.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox agreed = activity.findViewById(R.id.checked_xy);
        type(activity, R.id.phone, newPhone());
        type(activity, R.id.sms_code, "123456");
        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.toast_bottom_xy), ShadowToast.getTextOfLatestToast());
        assertFalse(agreed.isChecked());

        // Clears the logs so the wait below sees only lines written after this confirm.
        ShadowLog.clear();
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.xy_layout).getVisibility());
        assertTrue(agreed.isChecked());
        // getSInfo hands the SDK its secret; the carrier environment check then fails (600008).
        await(() -> ShadowLog.getLogsForTag("SLog").stream().anyMatch(l -> l.msg.contains("600008")));
        // After the carrier failure, no screen is started and no token is saved.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(signedIn());
    }

    @Test
    public void oneTapTokenRefusedByServerShowsItsMessage() {
        // With a test token the carrier step succeeds, so the refusal comes from the server. The
        // finally block resets the token so other tests are not affected.
        PhoneNumberAuthHelper.setTestToken("carrier-token");
        try {
            LoginActivity activity = agreedLogin();
            awaitToast("无法校验本机号码，请使用验证码登录");
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(signedIn());
        } finally {
            PhoneNumberAuthHelper.setTestToken(null);
        }
    }

    // ---- login ----

    @Test
    public void smsCodeLoginOpensMainAndSavesUser() {
        String phone = newPhone();
        server.addUser(phone, "secret1");
        LoginActivity activity = agreedLogin();
        // Switches to SMS mode before the phone is entered.
        activity.findViewById(R.id.sms_type).performClick();
        type(activity, R.id.phone, phone);
        activity.findViewById(R.id.send).performClick();
        // The send button shows the success text once the server accepts the code request.
        await(() -> activity.getString(R.string.text_send_success).equals(text(activity, R.id.send)));
        type(activity, R.id.sms_code, server.lastSmsCode(phone));
        activity.findViewById(R.id.submit).performClick();

        Intent main = started(activity, MainActivity.class);
        // MainActivity is started with CLEAR_TASK, so the login screen is not left on the back
        // stack.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(phone, UserService.getInstance().getUser().getPhone());
        assertTrue(signedIn());
    }

    @Test
    public void unregisteredPhoneGoesToRegisterAndWrongPasswordShowsAttemptsLeft() {
        String phone = newPhone();
        LoginActivity activity = agreedLogin();
        activity.findViewById(R.id.sms_type).performClick();
        type(activity, R.id.phone, phone);
        activity.findViewById(R.id.send).performClick();
        // For an unknown phone, send starts RegisterActivity instead of sending a code. The button
        // then returns to its initial text and is enabled again.
        started(activity, RegisterActivity.class);
        assertEquals(activity.getString(R.string.text_get_sms_code), text(activity, R.id.send));
        assertTrue(activity.findViewById(R.id.send).isEnabled());

        // On the same screen the phone is now registered, and password mode is selected.
        server.addUser(phone, "secret1");
        activity.findViewById(R.id.pwd_type).performClick();
        EditText password = activity.findViewById(R.id.password);
        password.setText("wrong1");
        activity.findViewById(R.id.submit).performClick();
        await(() -> password.getError() != null);
        // The expected error is the password-error string formatted with 9, the attempts left
        // after this first wrong password.
        assertEquals(activity.getString(R.string.text_password_error, 9), password.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(signedIn());
    }

    // ---- country picker ----

    @Test
    public void countryPickerFiltersAndStoresTheChosenCountry() {
        LoginActivity activity = agreedLogin();
        activity.findViewById(R.id.country_change).performClick();
        // Waits until the dialog is found by its tag and also has a view, since the list is read
        // from that view.
        CountryDialog[] dialog = new CountryDialog[1];
        await(() -> (dialog[0] = (CountryDialog) activity.getSupportFragmentManager().findFragmentByTag("country")) != null
                && dialog[0].getView() != null);
        RecyclerView list = dialog[0].getView().findViewById(R.id.recycler_view);
        // The full country list must have loaded before the filter is applied.
        await(() -> list.getAdapter().getItemCount() > 1);

        ((EditText) dialog[0].getView().findViewById(R.id.search)).setText("日本");
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The wait also covers the row being laid out, so there is a child view to click.
        await(() -> adapter.getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("日本", ((OpenCountry) adapter.getItem(0)).getName());
        list.getChildAt(0).performClick();

        await(() -> activity.getSupportFragmentManager().findFragmentByTag("country") == null);
        // A new CountryDialog reports the choice, so it was stored outside the dialog instance.
        // The phone field's label then shows the name with its dialling code.
        assertEquals("JPN", new CountryDialog().getSelectCountry().getCode());
        assertEquals("日本(+81)", ((MaterialEditText) activity.findViewById(R.id.phone)).getFloatingLabelText().toString());
    }

    // ---- register ----

    @Test
    public void registerSavesUserAndOpensMain() {
        LoginActivity login = agreedLogin();
        login.findViewById(R.id.register).performClick();
        // Built from the intent the login screen started, as the app itself would start it.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class,
                started(login, RegisterActivity.class)).setup().get();
        String phone = newPhone();
        type(activity, R.id.phone, phone);
        activity.findViewById(R.id.send).performClick();
        await(() -> activity.getString(R.string.text_send_success).equals(text(activity, R.id.send)));
        type(activity, R.id.code, server.lastSmsCode(phone));
        type(activity, R.id.password, "secret2");
        activity.findViewById(R.id.submit).performClick();

        started(activity, MainActivity.class);
        assertEquals(phone, UserService.getInstance().getUser().getPhone());
        // Logging in with the new password proves the server stored it.
        assertTrue(passwordLogsIn(phone, "secret2"));
    }

    @Test
    public void registerRefusesKnownPhoneAndWrongCode() {
        String known = newPhone();
        server.addUser(known, "secret1");
        // Built directly, with no login screen in front of it.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.phone, known);
        activity.findViewById(R.id.send).performClick();
        awaitToast("该手机号已注册，请直接登录");
        // For an already registered phone, sending fails with a toast and the button shows the
        // failure text.
        assertEquals(activity.getString(R.string.text_send_fail), text(activity, R.id.send));

        // A new phone with a code the server refuses: the error toast appears, submit is enabled
        // again, nothing is started and no token is saved.
        type(activity, R.id.phone, newPhone());
        type(activity, R.id.code, "000000");
        type(activity, R.id.password, "secret2");
        activity.findViewById(R.id.submit).performClick();
        awaitToast("验证码错误或已失效");
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(signedIn());
    }

    // ---- forgot password ----

    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        String phone = newPhone();
        server.addUser(phone, "secret1");
        LoginActivity login = agreedLogin();
        // The forget link is used from password mode.
        login.findViewById(R.id.pwd_type).performClick();
        login.findViewById(R.id.forget).performClick();
        ForgetActivity activity = Robolectric.buildActivity(ForgetActivity.class,
                started(login, ForgetActivity.class)).setup().get();
        type(activity, R.id.phone, phone);
        activity.findViewById(R.id.send).performClick();
        await(() -> activity.getString(R.string.text_send_success).equals(text(activity, R.id.send)));
        type(activity, R.id.sms_code, server.lastSmsCode(phone));
        type(activity, R.id.password, "newpass1");
        type(activity, R.id.confirm_password, "newpass1");
        activity.findViewById(R.id.submit).performClick();
        // On success the reset screen closes itself and shows its toast. The earlier login screen
        // is still alive and is reused below.
        await(activity::isFinishing);
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());

        // The login screen is still in password mode from the click above.
        type(login, R.id.phone, phone);
        type(login, R.id.password, "newpass1");
        login.findViewById(R.id.submit).performClick();
        started(login, MainActivity.class);
        assertEquals(phone, UserService.getInstance().getUser().getPhone());
    }

    @Test
    public void resetRefusesUnknownPhoneAndMismatchedPasswords() {
        ForgetActivity activity = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        type(activity, R.id.phone, newPhone());
        activity.findViewById(R.id.send).performClick();
        awaitToast("该手机号尚未注册，请先注册");
        assertEquals(activity.getString(R.string.text_send_fail), text(activity, R.id.send));

        // Mismatched passwords are caught on the device: the toast is checked at once without
        // waiting, submit stays enabled and the screen stays open.
        type(activity, R.id.sms_code, "123456");
        type(activity, R.id.password, "newpass1");
        type(activity, R.id.confirm_password, "newpass2");
        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.toast_no_password), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        assertFalse(activity.isFinishing());
    }

    // ---- change password ----

    @Test
    public void settingsRowChangesPassword() {
        // The old password typed below must match the one signIn registered.
        User user = signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView rows = settings.getRecyclerView();
        await(() -> rows.getChildCount() > 0);
        // The first settings row opens the change-password screen.
        rows.getChildAt(0).performClick();
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class,
                started(settings, ChangePwdActivity.class)).setup().get();
        type(activity, R.id.old_password, "secret1");
        type(activity, R.id.password, "newpass3");
        type(activity, R.id.confirm_password, "newpass3");
        activity.findViewById(R.id.submit).performClick();
        await(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(passwordLogsIn(user.getPhone(), "newpass3"));
    }

    @Test
    public void forcedChangeUsesTheLoginToken() {
        String phone = newPhone();
        String token = login(phone).getToken();

        // As LoginActivity opens it when the server asks for a new password: the user is not saved yet.
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class,
                new Intent().putExtra("token", token)).setup().get();
        type(activity, R.id.old_password, "secret1");
        type(activity, R.id.password, "newpass4");
        type(activity, R.id.confirm_password, "newpass4");
        activity.findViewById(R.id.submit).performClick();
        await(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(passwordLogsIn(phone, "newpass4"));
    }

    @Test
    public void changeRefusesWrongOldPasswordAndMismatch() {
        User user = signIn();
        // The mismatch is rejected on the device, so the toast is checked without waiting.
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(activity, R.id.old_password, "secret1");
        type(activity, R.id.password, "newpass5");
        type(activity, R.id.confirm_password, "newpass6");
        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.toast_no_password), ShadowToast.getTextOfLatestToast());

        // Now the new passwords match but the old one is wrong, so the server refuses the change.
        type(activity, R.id.old_password, "wrong1");
        type(activity, R.id.confirm_password, "newpass5");
        activity.findViewById(R.id.submit).performClick();
        awaitToast("原密码错误");
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
        // The failed change left the original password working.
        assertTrue(passwordLogsIn(user.getPhone(), "secret1"));
    }

    // ---- sign-out ----

    @Test
    public void logoutButtonSignsOutToLogin() {
        User user = signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView rows = settings.getRecyclerView();
        // Scrolls to the last row so the logout button gets laid out. RecyclerView creates only
        // visible rows, hence the wait on findViewById.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        await(() -> settings.findViewById(R.id.logout) != null);
        settings.findViewById(R.id.logout).performClick();
        LogoutDialog[] dialog = new LogoutDialog[1];
        await(() -> (dialog[0] = (LogoutDialog) settings.getSupportFragmentManager().findFragmentByTag("logout_app")) != null
                && dialog[0].getView() != null);
        dialog[0].getView().findViewById(R.id.confirm).performClick();

        Intent login = started(settings, LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(signedIn());
        // The server no longer takes the old token.
        ((UserApi) ApiClient.getApiConfig().getParamObj()).setToken(user.getToken());
        // Polled because call returns asynchronously. The test expects code −1 for the refused
        // token.
        await(() -> ((BaseResp) call(l -> Solriria.getSession().countMsg(l))).getCode() == -1);
    }

    @Test
    public void expiredTokenSignsOutToLogin() {
        // Saves a user whose token the server does not recognise, so the first authenticated
        // request fails.
        User stale = new User();
        stale.setPhone(newPhone());
        stale.setToken("expired-token");
        UserService.getInstance().save(stale);
        ChangePwdActivity activity = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(activity, R.id.old_password, "secret1");
        type(activity, R.id.password, "newpass7");
        type(activity, R.id.confirm_password, "newpass7");
        activity.findViewById(R.id.submit).performClick();

        // The failed request sends the user to LoginActivity with CLEAR_TASK, shows the expiry
        // toast and clears the saved token.
        Intent login = started(activity, LoginActivity.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(signedIn());
    }
}
