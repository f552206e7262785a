package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.session.SessionStore;
import app.settings.PreferenceStore;

import cache.AppCache;

import com.daldadex.customui.apiresponsemodels.CustomMenuResponse;
import com.daldadex.customui.apiresponsemodels.CustomTemplateResponse;
import com.daldadex.customui.apiresponsemodels.TemplateResponseModel;
import com.daldadex.repository.models.EmployeeResponse;
import com.daldadex.repository.models.LoginPost;
import com.daldadex.repository.models.LoginResponse;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.restinterface.AuthRepository;
import com.daldadex.repository.restinterface.CustomUiRepository;
import com.daldadex.repository.restinterface.UserAPIRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class RestBackendTest {
    private static BackendStub backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop(backend);
    }

    @Before
    public void openScreen() {
        Backend.network(true);
        AppCache.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        AppCache.house = "boh";
    }

    private static ResponseModel<ArrayList<LoginResponse>> login(String email, String password) {
        Backend.Result<ResponseModel<ArrayList<LoginResponse>>> result = new Backend.Result<>();
        new AuthRepository().login(new LoginPost(email, password, "android"), result);
        Backend.await(result::answered);
        return result.response;
    }

    @Test
    public void loginChecksThePasswordAgainstTheStore() {
        ResponseModel<ArrayList<LoginResponse>> good = login("manager@riverside.example", "Manager#2024");
        assertEquals(200, good.getCode());
        LoginResponse login = good.getData().get(0);
        assertFalse(login.getToken().isEmpty());
        assertEquals("biz-1", login.getUser().getBusinessId());
        assertFalse(login.getUsers().isEmpty());

        ResponseModel<ArrayList<LoginResponse>> wrong = login("manager@riverside.example", "guess");
        assertNotEquals(200, wrong.getCode());
        assertEquals("Invalid email or password", wrong.getMessage());
    }

    @Test
    public void expiredTokenGoesThroughTheRefreshPath() {
        String oldToken = Backend.signIn("manager@riverside.example", "Manager#2024").getToken();
        backend.expireTokens();

        Backend.Result<EmployeeResponse> expired = new Backend.Result<>();
        UserAPIRepository.getEmployees("loc-1", expired);
        Backend.await(() -> expired.errors.size() == 2);
        assertEquals(List.of("Refreshing session..", "Session refreshed"), expired.errors);
        assertTrue(backend.requests().contains("POST /api/matrix/exchangeToken"));
        String newToken = PreferenceStore.fromContext(RuntimeEnvironment.getApplication()).getToken();
        assertNotEquals(oldToken, newToken);
        assertEquals(newToken, SessionStore.requireInstance().getUserData().getAuthToken());

        Backend.Result<EmployeeResponse> retried = new Backend.Result<>();
        UserAPIRepository.getEmployees("loc-1", retried);
        Backend.await(retried::answered);
        assertEquals("200", retried.response.getCode());
    }

    @Test
    public void menuAndTemplatesOfALocationComeFromTheStore() {
        Backend.signIn("manager@riverside.example", "Manager#2024");
        Backend.Result<CustomMenuResponse> menu = new Backend.Result<>();
        CustomUiRepository.getCustomMenu("biz-1", "loc-1", menu);
        Backend.await(menu::answered);
        List<String> titles = menu.response.getData().get(0).getCustomMenuItemModels().stream()
                .map(item -> item.getTitle()).collect(Collectors.toList());
        assertTrue(titles.contains("Opening Checks"));
        assertFalse(titles.contains("Front of House Opening"));

        Backend.Result<CustomTemplateResponse> templates = new Backend.Result<>();
        CustomUiRepository.getCustomTemplates("biz-1", "loc-1", templates);
        Backend.await(templates::answered);
        List<String> ids = templates.response.getTemplateResponseModelList().stream()
                .map(TemplateResponseModel::getId).collect(Collectors.toList());
        List<String> stored = backend.store().table("templates").stream()
                .filter(t -> "boh".equals(t.get("houseType").getAsString()))
                .map(t -> t.get("_id").getAsString()).collect(Collectors.toList());
        assertTrue(ids.containsAll(stored));
    }
}
