package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionStore;

import com.daldadex.component.fragment.kotlin.auth.KLLoginActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** The admin screens reached from Home's "Manage" menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {
    private static final String MANAGER = "manager@riverside.example";
    private BackendStub backend;
    private HomeActivity home;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Before
    public void startBackend() {
        backend = Backend.start();
        Backend.network(true);
    }

    private boolean requested(String request) {
        return backend.requests().contains(request);
    }

    private void openHome(String email, String password) {
        Backend.signIn(email, password);
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        Backend.await(() -> requested("POST /api/settings/dashboard") && tiles().getCount() > 0);
    }

    private ListView tiles() {
        return home.findViewById(R.id.listView);
    }

    /** Taps Home's "Manage" tile, then the sub-menu item with this title. */
    private void openFromManage(String title) {
        for (int i = 0; i < tiles().getCount(); i++) {
            TextView label = tiles().getAdapter().getView(i, null, tiles()).findViewById(R.id.label);
            if ("Manage".contentEquals(label.getText())) label.performClick();
        }
        Backend.await(() -> home.findViewById(R.id.fragment_sub_menu_recycler_view) != null);
        View row = row(home.findViewById(R.id.fragment_sub_menu_recycler_view), title);
        assertNotNull("no menu item " + title, row);
        row.performClick();
        Backend.await(() -> true);
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /** The shown row of a list holding a text view with this text, or null. */
    private static View row(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private View view(int id) {
        return screen().requireView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        Backend.await(() -> true);
    }

    private static void awaitToast(String text) {
        Backend.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private JsonObject storedUser(String name) {
        synchronized (backend.store()) {
            return backend.store().table("users").stream().filter(u -> u.has("name") && name.equals(u.get("name").getAsString())).findFirst().orElse(null);
        }
    }

    // ---- users --------------------------------------------------------------------------------------------------

    @Test
    public void aManagerAddsEditsAndDeletesAnEmployee() {
        openHome(MANAGER, "Manager#2024");
        openFromManage("Manage Users");
        Backend.await(() -> requested("GET /api/users") && row(home.findViewById(R.id.recycler), "Ben Carter") != null);

        click(R.id.add_button);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = types.getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        Backend.await(() -> view(R.id.user_pin_edit_text) != null);
        assertEquals("Add Employee", ((TextView) view(R.id.heading)).getText().toString());
        type(R.id.name_edit_text, "Eve Stone");
        type(R.id.user_pin_edit_text, "44");
        click(R.id.add_user);
        awaitToast("Pin must be 4 characters");
        type(R.id.user_pin_edit_text, "4444");
        ListView houses = (ListView) view(R.id.list_view_house);
        houses.getAdapter().getView(1, null, houses).findViewById(R.id.checkbox).performClick();
        click(R.id.add_user);
        awaitToast("User added");
        JsonObject eve = storedUser("Eve Stone");
        assertEquals("4444", eve.get("pin").getAsString());
        assertEquals("[\"foh\"]", eve.get("houses").toString());
        assertEquals("[\"loc-1\"]", eve.get("locationIds").toString());
        Backend.await(() -> row(home.findViewById(R.id.recycler), "Eve Stone") != null);

        row(home.findViewById(R.id.recycler), "Eve Stone").findViewById(R.id.edit).performClick();
        Backend.await(() -> view(R.id.add_user) != null);
        assertEquals("4444", ((EditText) view(R.id.user_pin_edit_text)).getText().toString());
        type(R.id.name_edit_text, "Eve Hart");
        click(R.id.add_user);
        awaitToast("User updated");
        assertEquals(eve.get("_id"), storedUser("Eve Hart").get("_id"));

        Backend.await(() -> row(home.findViewById(R.id.recycler), "Eve Hart") != null);
        row(home.findViewById(R.id.recycler), "Eve Hart").findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> requested("POST /api/users/delete/" + eve.get("_id").getAsString()) && row(home.findViewById(R.id.recycler), "Eve Hart") == null);
        assertNull(storedUser("Eve Hart"));
    }

    @Test
    public void aDeletedUsersNextCallIsRefusedAndOpensTheLoginForm() {
        openHome(MANAGER, "Manager#2024");
        synchronized (backend.store()) {
            backend.store().table("users").removeIf(u -> "u-manager".equals(u.get("_id").getAsString()));
        }
        openFromManage("Manage Users");
        Backend.await(() -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && KLLoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertNull(SessionStore.requireInstance().getUserData());
        assertTrue(home.isFinishing());
        Backend.await(() -> requested("POST /api/settings/logout"));
    }
}
