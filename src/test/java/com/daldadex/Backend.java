package com.daldadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import api.callback.ApiCallback;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import app.session.SessionStore;
import app.settings.PreferenceStore;

import com.android.billingclient.api.BillingClient;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.daldadex.repository.KLWebClient;
import com.daldadex.repository.models.LoginPost;
import com.daldadex.repository.models.LoginResponse;
import com.daldadex.repository.responsemodels.ResponseModel;
import com.daldadex.repository.restinterface.AuthRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import app.support.CustomDataHolder;

import stubs.backend.BackendStub;

/** The backend stand-in in the test's own process, with the app pointed at it. */
final class Backend {
    static BackendStub start() {
        // The app keeps one PreferenceStore, menu and templates for good; each test's application starts without them.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        CustomDataHolder.Companion.getInstance().clear();
        BackendStub backend = BackendStub.start(0);
        System.setProperty("daldadex.baseUrl", backend.baseUrl());
        System.setProperty("daldadex.weatherUrl", backend.baseUrl());
        System.setProperty("daldadex.addressUrl", backend.baseUrl());
        // The library's own initializer comes in through the merged manifest, which Robolectric does not build.
        if (!WorkManager.isInitialized()) WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        return backend;
    }

    /** Stops the stand-in; requests still under way are dropped so that no answer reaches the next test, nor a purchase. */
    static void stop(BackendStub backend) {
        BillingClient.reset();
        RequestQueue queue = queue();
        if (queue != null) queue.cancelAll(request -> true);
        if (backend != null) backend.stop();
    }

    private static RequestQueue queue() {
        return ReflectionHelpers.getStaticField(KLWebClient.class, "sRequestQueue");
    }

    /** Wi-Fi and mobile networks, named as the app looks for them, both connected or both not. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /** Logs in through the app's repository and keeps the session as the login screen does. */
    static LoginResponse signIn(String email, String password) {
        Result<ResponseModel<ArrayList<LoginResponse>>> result = new Result<>();
        new AuthRepository().login(new LoginPost(email, password, "android"), result);
        await(result::answered);
        LoginResponse login = result.response.getData().get(0);
        PreferenceStore.fromContext(RuntimeEnvironment.getApplication()).setToken(login.getToken());
        PreferenceStore.fromContext(RuntimeEnvironment.getApplication()).setLocationId(login.getUser().getLocationIds().get(0));
        SessionStore.requireInstance().saveUserData(login.getUser());
        SessionStore.requireInstance().saveEmployees(login.getUsers());
        return login;
    }

    /** Runs the main looper, where Volley answers, until done holds (10 s at most). */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer in time");
            idleAWhile();
        }
        // Answers to requests still under way are delivered too (2 s at most), so that what the test reads next is settled.
        RequestQueue queue = queue();
        Set<?> underWay = queue == null ? Set.of() : ReflectionHelpers.getField(queue, "mCurrentRequests");
        for (long quiet = System.currentTimeMillis() + 2_000; !underWay.isEmpty() && System.currentTimeMillis() < quiet; ) {
            idleAWhile();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleAWhile() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the activity has started the screen; returns the intent that started it. */
    static Intent awaitStarted(Activity from, Class<?> screen) {
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) started[0] = next;
            return started[0] != null;
        });
        return started[0];
    }

    /** A callback that keeps what it was given. */
    static final class Result<T> implements ApiCallback<T> {
        T response;
        VolleyError error;
        final List<String> errors = new ArrayList<>();

        @Override
        public void onSuccess(T response) {
            this.response = response;
        }

        @Override
        public void onError(VolleyError error, String message) {
            this.error = error;
            errors.add(message);
        }

        boolean answered() {
            return response != null || !errors.isEmpty();
        }
    }

    private Backend() {
    }
}
