/*
 * Checks the staff temperature and staff training screens reached from Home's Food Safety menu,
 * against a fresh backend in each test. Each test opens Home through HomeMenu, taps a menu path,
 * and fills the add form or dialog. It then reads both the backend's tables and the rebuilt list.
 * Validation toasts are checked before anything is saved, and an empty table proves that the save
 * was refused. The training table is seeded with 25 rows to show that the list loads 20 at first
 * and fetches the rest after it is laid out.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.component.fragment.kotlin.KLAddTemperatureRecordFragment;
import com.daldadex.component.fragment.kotlin.KLStaffTrainingFragment;
import com.daldadex.component.fragment.kotlin.KLTemperatureRecordListFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class StaffScreensTest {
    private BackendStub backend;

    @Before
    public void startBackend() {
        backend = Backend.start();
        Backend.network(true);
    }

    @After
    public void stopBackend() {
        Backend.stop(backend);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the toast, since a save's toast shows only after the backend answers.
     */
    private void awaitToast(String message) {
        Backend.await(() -> message.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aStaffTemperatureIsRecordedAndListed() {
        HomeActivity home = HomeMenu.open(backend);
        assertTrue(HomeMenu.tap(home, "Food Safety", "Staff Temperatures") instanceof KLTemperatureRecordListFragment);
        // An empty list shows the error view; waiting for it shows the list has loaded before a
        // record is added.
        Backend.await(() -> home.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.btn_add_record).performClick();
        assertTrue(HomeMenu.shown(home) instanceof KLAddTemperatureRecordFragment);
        Spinner users = home.findViewById(R.id.user_spinner);
        // Index 0 is a listed user; the second test shows that the last index instead needs a
        // typed name.
        HomeMenu.select(users, 0);
        String name = users.getSelectedItem().toString();
        ((EditText) home.findViewById(R.id.employee_temp)).setText("38.2");
        // At 38.2 the note appears, and a comment becomes mandatory for this reading.
        assertEquals(View.VISIBLE, home.findViewById(R.id.note).getVisibility());
        home.findViewById(R.id.add).performClick();
        assertEquals("Comment is mandatory as body temperature is above normal", ShadowToast.getTextOfLatestToast());
        // The save is refused before any request, so the table stays empty.
        assertTrue(backend.store().table("temperatureRecords").isEmpty());

        ((EditText) home.findViewById(R.id.comment)).setText("Sent home");
        home.findViewById(R.id.add).performClick();
        awaitToast("Temperature record saved");
        JsonObject saved = backend.store().table("temperatureRecords").get(0);
        assertEquals(name, saved.get("name").getAsString());
        // The 0.01 tolerance allows for how the double was stored.
        assertEquals(38.2, saved.get("temperature").getAsDouble(), 0.01);
        assertEquals("loc-1", saved.get("locationId").getAsString());

        Backend.await(() -> HomeMenu.shown(home) instanceof KLTemperatureRecordListFragment
                && ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        View row = HomeMenu.layout((RecyclerView) home.findViewById(R.id.recycler)).getChildAt(0);
        assertEquals(name, text(row, R.id.recycler_view_item_name));
        // The decimal separator follows the locale, so either a dot or a comma is accepted.
        assertTrue(text(row, R.id.recycler_view_item_temperature).matches("38[.,]2 °C"));
        // A reading this high is shown in red in the list.
        assertEquals(home.getResources().getColor(R.color.red), ((TextView) row.findViewById(R.id.recycler_view_item_temperature)).getCurrentTextColor());
    }

    @Test
    public void aRecordNeedsAUserPickedAndAnOtherPersonAName() {
        HomeActivity home = HomeMenu.open(backend);
        HomeMenu.tap(home, "Food Safety", "Staff Temperatures");
        Backend.await(() -> backend.requests().contains("GET /api/settings/gettemperaturerecord"));
        home.findViewById(R.id.btn_add_record).performClick();
        HomeMenu.shown(home);
        ((EditText) home.findViewById(R.id.employee_temp)).setText("36.5");
        home.findViewById(R.id.add).performClick();
        // Lets the click's work run before the toast is read.
        Backend.await(() -> true);
        assertEquals("Select a user", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store().table("temperatureRecords").isEmpty());

        Spinner users = home.findViewById(R.id.user_spinner);
        // Choosing the last entry reveals the name field, which is then mandatory.
        HomeMenu.select(users, users.getCount() - 1);
        Backend.await(() -> home.findViewById(R.id.employee_name).isShown());
        home.findViewById(R.id.add).performClick();
        assertEquals("Name is mandatory", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.employee_name)).setText("Visiting chef");
        home.findViewById(R.id.add).performClick();
        awaitToast("Temperature record saved");
        assertEquals("Visiting chef", backend.store().table("temperatureRecords").get(0).get("name").getAsString());
    }

    @Test
    public void theRecordListOutlivesTheAppGoingToTheBackground() {
        // A controller is used so that the activity's lifecycle can be driven by hand.
        ActivityController<HomeActivity> controller = HomeMenu.controller(backend);
        HomeActivity home = controller.get();
        HomeMenu.tap(home, "Food Safety", "Staff Temperatures");
        Backend.await(() -> backend.requests().contains("GET /api/settings/gettemperaturerecord"));
        // Goes to the background and comes back; the same list screen and its add button must
        // still be shown.
        controller.pause().stop();
        controller.restart().start().resume();
        assertTrue(HomeMenu.shown(home) instanceof KLTemperatureRecordListFragment);
        assertTrue(home.findViewById(R.id.btn_add_record).isShown());
    }

    /**
     * Opens the add dialog from the fab, picks a method by index, types text if any is given and
     * saves; it returns the dialog, which stays open when the save is refused.
     */
    private static Dialog addTraining(HomeActivity home, int method, String typed) {
        home.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner methods = dialog.findViewById(R.id.dialog_methods_spinner);
        // A selection made before the listener is set would not reach the dialog's logic.
        Backend.await(() -> methods.getOnItemSelectedListener() != null);
        HomeMenu.select(methods, method);
        if (typed != null) ((EditText) dialog.findViewById(R.id.dialog_method_edit_text)).setText(typed);
        dialog.findViewById(R.id.dialog_save_button).performClick();
        return dialog;
    }

    @Test
    public void trainingIsAddedAndListed() {
        HomeActivity home = HomeMenu.open(backend);
        assertTrue(HomeMenu.tap(home, "Food Safety", "Staff Training") instanceof KLStaffTrainingFragment);
        Backend.await(() -> home.findViewById(R.id.error_view).isShown());

        // Index 3 is the choice that needs typed text and is saved as Other; empty text is
        // refused.
        Dialog dialog = addTraining(home, 3, "");
        assertEquals("Please enter method..", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.store().table("trainings").isEmpty());
        ((EditText) dialog.findViewById(R.id.dialog_method_edit_text)).setText("Allergen briefing");
        dialog.findViewById(R.id.dialog_save_button).performClick();
        awaitToast("Training record saved");
        // A successful save closes the dialog.
        assertFalse(dialog.isShowing());

        List<JsonObject> rows = backend.store().table("trainings");
        assertEquals(1, rows.size());
        assertEquals("Other", rows.get(0).get("safeMethodCategory").getAsString());
        assertEquals("Allergen briefing", rows.get(0).get("safeMethod").getAsString());
        RecyclerView list = home.findViewById(R.id.recycler);
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = HomeMenu.layout(list).getChildAt(0);
        assertEquals("Allergen briefing", text(row, R.id.recycler_view_staff_training_item_safe_method));
        assertEquals(rows.get(0).get("employeeName").getAsString(), text(row, R.id.recycler_view_staff_training_item_employee_name));
    }

    @Test
    public void trainingIsListedPageByPage() {
        // Seeds 25 rows for one location, one per day, which is more than the first page shows.
        for (int day = 1; day <= 25; day++) {
            backend.store().insert("trainings", JsonParser.parseString(String.format("{\"businessId\":\"biz-1\",\"locationId\":\"loc-1\","
                    + "\"employeeName\":\"Ben Carter\",\"safeMethod\":\"Induction\",\"trainingDate\":\"2026-01-%02dT09:00:00.000Z\"}", day)).getAsJsonObject());
        }
        HomeActivity home = HomeMenu.open(backend);
        HomeMenu.tap(home, "Food Safety", "Staff Training");
        RecyclerView list = home.findViewById(R.id.recycler);
        // The first page holds 20 rows.
        Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        // Laying out the list brings its end into view, which fetches the remaining 5 rows.
        HomeMenu.layout(list);
        Backend.await(() -> list.getAdapter().getItemCount() == 25);
        // Exactly two page requests are made: the first 20 rows, then the remaining 5.
        assertEquals(2, backend.requests().stream().filter("POST /api/settings/gettraining"::equals).count());
    }
}
