/*
 * Boots the manifest's application without the test server. It checks that the application class
 * is SolririaApplication, that the client's host equals BuildConfig.HOST_NAME, and that the
 * client's parameter object carries the app's package name.
 */
package com.solriria.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.solriria.personal.model.UserApi;
import com.work.api.open.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void bootSetsUpTheApiClient() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SolririaApplication);
        assertEquals(BuildConfig.HOST_NAME, ApiClient.getApiConfig().getHostName());
        UserApi userApi = (UserApi) ApiClient.getApiConfig().getParamObj();
        assertEquals("com.solriria.personal", userApi.getPackageName());
    }
}
