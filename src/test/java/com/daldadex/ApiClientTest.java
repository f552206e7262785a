/*
 * Checks how ApiClient hands replies to a Backend.Result callback: a parsed model, a reply that
 * fails to parse, no connection, a request built by a repository, and a token refreshed while no
 * activity is in front. Each test starts and stops its own backend; only tests that must reach it
 * switch the network on.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import api.callback.ApiClient;

import app.settings.PreferenceStore;

import cache.AppCache;

import com.daldadex.repository.models.LoginPost;
import com.daldadex.repository.models.LoginResponse;
import com.daldadex.repository.models.RefreshTokenResponse;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.restinterface.AuthRepository;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private BackendStub backend;

    @Before
    public void startBackend() {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        Backend.stop(backend);
    }

    @Test
    public void replyIsParsedIntoTheCallbacksModel() throws Exception {
        Backend.Result<RefreshTokenResponse> result = new Backend.Result<>();
        // deliverClassFetchResult parses the JSON into the given class and passes it to the
        // callback; newToken is read back as getTokenStr().
        ApiClient.deliverClassFetchResult(result, RefreshTokenResponse.class,
                new JSONObject("{\"code\":200,\"message\":\"ok\",\"newToken\":\"t-2\"}"));
        assertEquals(200, result.response.getCode());
        assertEquals("t-2", result.response.getTokenStr());
    }

    @Test
    public void replyThatDoesNotParseIsReportedThroughOnError() throws Exception {
        Backend.Result<RefreshTokenResponse> result = new Backend.Result<>();
        // A non-numeric code fails to parse, giving no response, an error object, and the parsing
        // message as the first error string.
        ApiClient.deliverClassFetchResult(result, RefreshTokenResponse.class, new JSONObject("{\"code\":\"two hundred\"}"));
        assertNull(result.response);
        assertNotNull(result.error);
        assertEquals(string(R.string.error_parsing_resp), result.errors.get(0));
    }

    @Test
    public void noConnectionIsReportedWithItsMessage() {
        // With the network off, nothing reaches the backend, and the callback gets the
        // no-connection message without an error object.
        Backend.network(false);
        Backend.Result<RefreshTokenResponse> result = new Backend.Result<>();
        new ApiClient().getTyped(result, "/api/anything", RefreshTokenResponse.class);
        assertNull(result.error);
        assertEquals(string(R.string.no_connection_error), result.errors.get(0));
        assertTrue(backend.requests().isEmpty());
    }

    @Test
    public void repositoryCallBuildsTheRequest() {
        Backend.network(true);
        Backend.Result<ResponseModel<ArrayList<LoginResponse>>> result = new Backend.Result<>();
        new AuthRepository().login(new LoginPost("manager@riverside.example", "Manager#2024", "android"), result);
        Backend.await(result::answered);
        // The last logged request is the login POST the repository built.
        assertEquals("POST /auth/login", backend.requests().get(backend.requests().size() - 1));
        assertEquals(200, result.response.getCode());
        assertEquals("Mark Patel", result.response.getData().get(0).getUser().getName());
    }

    @Test
    public void aTokenRefreshedWithNoScreenInFrontIsKept() {
        Backend.network(true);
        String token = Backend.signIn("manager@riverside.example", "Manager#2024").getToken();
        // No activity is in front while the refresh happens.
        AppCache.currentActivity = null;
        // Expired tokens make the call's token stale, so a refresh is needed.
        backend.expireTokens();
        Backend.Result<RefreshTokenResponse> result = new Backend.Result<>();
        new ApiClient().getTyped(result, "/api/users/employees/loc-1", RefreshTokenResponse.class);
        // Two error strings arrive, the second reporting the refresh; the new token is kept in
        // preferences and known to the backend.
        Backend.await(() -> result.errors.size() == 2);
        assertEquals("Session refreshed", result.errors.get(1));
        String stored = PreferenceStore.fromContext(RuntimeEnvironment.getApplication()).getToken();
        assertNotEquals(token, stored);
        assertNotNull(backend.store().session(stored));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
