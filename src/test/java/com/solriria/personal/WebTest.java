/*
 * Opens the web container through WebHighActivity.startWebView and checks it on Robolectric's
 * shadow WebView. The checks cover the loaded URL, history and close, error reload, file choosing
 * via the camera, and sign-out on an expired session. openWeb captures the started intent and
 * builds the activity from it. pageCalls invokes a method of the registered JavaScript bridge by
 * reflection, as a page script would.
 */
package com.solriria.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solriria.personal.activity.LoginActivity;
import com.solriria.personal.activity.WebHighActivity;
import com.solriria.personal.factory.UserService;
import com.solriria.personal.view.WebViewHighProgress;
import com.work.api.open.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** The web container: URL with token and store, back and close, error reload, file input, session expiry. */
public class WebTest extends AppTest {

    /** The screen WebHighActivity.startWebView(url) opens. */
    static WebHighActivity openWeb(String url) {
        WebHighActivity.startWebView(RuntimeEnvironment.getApplication(), url);
        // The start uses the application context, so the intent is read from the application's
        // shadow, not from an activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebHighActivity web = Robolectric.buildActivity(WebHighActivity.class, intent).setup().get();
        await(() -> web.findViewById(R.id.webview) != null);
        return web;
    }

    /** What the page calls on window.android, as a page's script would. */
    static void pageCalls(WebHighActivity web, String method, String... args) throws Exception {
        // Methods are looked up by name with one String parameter per argument, so only all-String
        // signatures can be reached this way.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface(WebViewHighProgress.JS_NAME);
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        // getMethod finds public methods only, but invoking one through a non-public class is
        // still refused unless access is forced.
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        await(() -> true);
    }

    @Test
    public void pageGetsTheTokenAndBackGoesThroughHistoryThenCloses() {
        User user = signIn();
        WebHighActivity web = openWeb("https://h5.example/#/pages/shop/renew?ad_open=true");
        WebView view = web.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(view);
        // token and store are appended with & when the URL already has a query after the fragment,
        // and with ? when it has none, as the second URL shows.
        assertEquals("https://h5.example/#/pages/shop/renew?ad_open=true&token=" + user.getToken() + "&store=yitu",
                page.getLastLoadedUrl());
        assertEquals("https://docs.example/?token=" + user.getToken() + "&store=yitu",
                shadowOf((WebView) openWeb("https://docs.example/").findViewById(R.id.webview)).getLastLoadedUrl());

        // Two history entries plus a finished load let the page go back, so back takes one step in
        // history instead of closing.
        page.pushEntryToHistory("https://h5.example/a");
        page.pushEntryToHistory("https://h5.example/b");
        page.performSuccessfulPageLoadClientCallbacks();
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // The close button finishes the screen even while history remains.
        web.findViewById(R.id.web_close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void failedPageOffersReloadAndBackLeaves() {
        signIn();
        WebHighActivity web = openWeb("https://h5.example/#/pages/message/message");
        WebView view = web.findViewById(R.id.webview);
        // The error callback comes first and the finish callback second, and that order leaves the
        // error layout visible.
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://h5.example/");
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://h5.example/");
        View error = web.findViewById(R.id.error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(web.getString(R.string.text_discover_error), Screens.text(web.findViewById(android.R.id.content), R.id.error_text));
        // Tapping the error layout reloads the page and swaps the message to the loading text.
        error.performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertEquals(web.getString(R.string.text_loading), Screens.text(web.findViewById(android.R.id.content), R.id.error_text));

        shadowOf(view).pushEntryToHistory("https://h5.example/a");
        shadowOf(view).pushEntryToHistory("https://h5.example/b");
        // After a failed load, back closes the screen even with history present.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageFileInputGetsAPictureFromTheCamera() {
        signIn();
        WebHighActivity web = openWeb("https://h5.example/#/pages/feedback/feedback");
        WebView view = web.findViewById(R.id.webview);
        // A one-slot array, so the lambda can store the URIs it receives.
        Uri[][] chosen = new Uri[1][];
        // Returning true means the screen takes over the callback; the chooser parameters are
        // passed as null.
        assertTrue(shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> chosen[0] = uris, null));
        Intent camera = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to a content URI passed as EXTRA_OUTPUT. After RESULT_OK with no data,
        // that same URI is what the page receives.
        Uri picture = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", picture.getScheme());
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{picture}, chosen[0]);
    }

    @Test
    public void pageSessionExpiredSignsOutToLogin() throws Exception {
        signIn();
        WebHighActivity web = openWeb("https://h5.example/#/pages/manager/manager");
        pageCalls(web, "sessionExpired");
        // Session expiry clears the stored token and starts login in a new, cleared task, so no
        // earlier screen remains beneath it.
        assertNull(UserService.getInstance().getUser().getToken());
        Intent login = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }
}
