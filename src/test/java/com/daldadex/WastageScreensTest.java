/*
 * Tests the wastage screens as a manager against a fresh backend: each test logs in, opens Food
 * Safety then Wastage, and drives the items, production, calculator and logs tabs. Results are
 * checked twice, in what the lists and toasts show and in backend.store(), whose tables hold what
 * the app sent. The expected data (the dish Bread rolls with id w-1 and location loc-1) must
 * already be in the backend's store, because the app creates neither.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.daldadex.component.fragment.kotlin.wastage.KLProductionFragment;
import com.daldadex.component.fragment.kotlin.wastage.KLWastageDishFragment;
import com.daldadex.component.fragment.kotlin.wastage.KLXWastageDishCalculatorFragment;
import com.daldadex.component.fragment.kotlin.wastage.KLXWastageLogsFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class WastageScreensTest {
    private BackendStub backend;
    private HomeActivity home;

    @Before
    public void openWastage() {
        backend = Backend.start();
        Backend.network(true);
        home = HomeMenu.open(backend, "manager@riverside.example", "Manager#2024");
        HomeMenu.tap(home, "Food Safety", "Wastage");
    }

    @After
    public void stopBackend() {
        Backend.stop(backend);
    }

    /**
     * Returns the first stored row where key equals value, or null when none matches.
     */
    private JsonObject stored(String table, String key, String value) {
        List<JsonObject> rows = backend.store().where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Null-safe for both the row and the key, so str(stored(...), ...) gives null instead of
     * throwing when nothing was stored.
     */
    private static String str(JsonObject row, String key) {
        return row == null || !row.has(key) ? null : row.get(key).getAsString();
    }

    /**
     * Sets the text directly, so no keyboard or focus change is involved.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * String.valueOf turns "no toast yet" into "null", so polling before the first toast does not
     * throw.
     */
    private void awaitToast(String text) {
        Backend.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aWastageItemIsAddedEditedAndDeleted() {
        RecyclerView list = HomeMenu.find(home.getSupportFragmentManager(), KLWastageDishFragment.class).requireView().findViewById(R.id.recycler);
        HomeMenu.assertShows(list, "Bread rolls ( SKU : BR-01 )");

        list.getRootView().findViewById(R.id.add_wastage).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // Saving with an empty name is refused with a toast, and the dialog stays open for the
        // retry below.
        add.findViewById(R.id.dialog_save_button).performClick();
        awaitToast("Please enter food item name");
        type(add, R.id.dialog_food_edit_text, "Apple pie");
        type(add, R.id.dialog_production_cost_edit_text, "1.5");
        add.findViewById(R.id.dialog_save_button).performClick();
        // No selling price was typed, so the row shows "-" for it.
        HomeMenu.assertShows(list, "Cost Price : 1.5   Selling Price : -");
        JsonObject pie = stored("wastageItems", "name", "Apple pie");
        // The saved item carries the location of the logged-in manager.
        assertEquals("loc-1", str(pie, "locationId"));
        assertFalse(add.isShowing());

        HomeMenu.row(list, "Apple pie").findViewById(R.id.recycler_view_wastage_item_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Apple pie", ((EditText) edit.findViewById(R.id.dialog_food_edit_text)).getText().toString());
        type(edit, R.id.dialog_food_edit_text, "Apple tart");
        edit.findViewById(R.id.dialog_save_button).performClick();
        HomeMenu.assertShows(list, "Apple tart");
        // Looked up by the original _id, so the edit updated the same record instead of adding
        // one.
        assertEquals("Apple tart", str(backend.store().find("wastageItems", str(pie, "_id")), "name"));

        HomeMenu.row(list, "Apple tart").findViewById(R.id.recycler_view_wastage_item_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_button).performClick();
        // Deleting the added item leaves the two rows that were there before it was added.
        Backend.await(() -> HomeMenu.rows(list).size() == 2);
        assertNull(backend.store().find("wastageItems", str(pie, "_id")));
    }

    @Test
    public void aProductionLogIsAddedListedAndDeleted() {
        // Waits for the dish list first, so dishes have loaded before the production dialog is
        // opened.
        HomeMenu.assertShows(HomeMenu.find(home.getSupportFragmentManager(), KLWastageDishFragment.class).requireView().findViewById(R.id.recycler), "Bread rolls");
        KLProductionFragment production = HomeMenu.find(home.getSupportFragmentManager(), KLProductionFragment.class);
        RecyclerView list = production.requireView().findViewById(R.id.recycler);
        production.requireView().findViewById(R.id.add_production).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        Backend.await(() -> true);
        add.findViewById(R.id.save_button).performClick();
        awaitToast("Please enter quantity");
        // Clears the previous toast. Otherwise the next awaitToast would pass on the old one,
        // whatever the second save did.
        ShadowToast.reset();
        // A lone "." is not a usable number, so it is refused the same way as an empty field, and
        // nothing is stored.
        type(add, R.id.quantity_et, ".");
        add.findViewById(R.id.save_button).performClick();
        awaitToast("Please enter quantity");
        assertTrue(backend.store().table("productionLogs").isEmpty());
        type(add, R.id.quantity_et, "12");
        add.findViewById(R.id.save_button).performClick();
        // The quantity is shown as a decimal, so 12 appears as 12.0.
        HomeMenu.assertShows(list, "Quantity in Units - 12.0");
        JsonObject log = stored("productionLogs", "dishId", "w-1");
        assertEquals("Bread rolls", str(log, "name"));
        assertEquals("loc-1", str(log, "locationId"));

        HomeMenu.row(list, "Bread rolls").findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> backend.store().table("productionLogs").isEmpty());
        // With its only log gone, the production tab shows its empty or error view.
        Backend.await(() -> production.requireView().findViewById(R.id.error_view).isShown());
    }

    /** The row of that dish on whichever calculator page lists it. */
    private View stockRow(String dish) {
        KLXWastageDishCalculatorFragment calculator = HomeMenu.find(home.getSupportFragmentManager(), KLXWastageDishCalculatorFragment.class);
        View[] row = new View[1];
        Backend.await(() -> {
            for (Fragment page : calculator.getChildFragmentManager().getFragments()) {
                RecyclerView list = page.getView() == null ? null : page.getView().findViewById(R.id.recycler_view);
                if (list != null && HomeMenu.rows(list).stream().anyMatch(r -> r.contains(dish))) row[0] = HomeMenu.row(list, dish);
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void recordedWastageShowsInTheLogs() {
        // An item added on the Items tab, whose form sets no fresh, frozen or grocery flag.
        RecyclerView items = HomeMenu.find(home.getSupportFragmentManager(), KLWastageDishFragment.class).requireView().findViewById(R.id.recycler);
        items.getRootView().findViewById(R.id.add_wastage).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        type(add, R.id.dialog_food_edit_text, "Apple pie");
        type(add, R.id.dialog_production_cost_edit_text, "0.2");
        type(add, R.id.dialog_selling_cost_edit_text, "0.8");
        add.findViewById(R.id.dialog_save_button).performClick();
        HomeMenu.assertShows(items, "Apple pie");
        String pie = str(stored("wastageItems", "name", "Apple pie"), "_id");
        // Opening home again rebuilds the Wastage screen, so the calculator pages load a list that
        // includes the new item.
        home = HomeMenu.open(backend, "manager@riverside.example", "Manager#2024");
        HomeMenu.tap(home, "Food Safety", "Wastage");

        stockRow("Apple pie").performClick();
        // Submitting with every quantity empty is refused with a toast.
        stockRow("Apple pie").findViewById(R.id.recycler_view_submit_button).performClick();
        awaitToast("Please enter at least one quantity!");
        View row = stockRow("Apple pie");
        ((EditText) row.findViewById(R.id.recycler_view_item_edit_text_produced)).setText("20");
        ((EditText) row.findViewById(R.id.recycler_view_item_edit_text_sold)).setText("15");
        ((EditText) row.findViewById(R.id.recycler_view_item_edit_text_wasted)).setText("2");
        // Stores 20 produced, 15 sold and 2 wasted for this dish.
        row.findViewById(R.id.recycler_view_submit_button).performClick();
        awaitToast("Wastage saved");
        JsonObject saved = stored("wastageTransactions", "dishId", pie);
        assertEquals(2, saved.get("quantityWasted").getAsInt());

        Backend.await(() -> true);
        HomeMenu.tap(home, "Food Safety", "Wastage");
        // 3 matches 20 produced minus 15 sold minus 2 wasted.
        assertTrue(HomeMenu.texts(stockRow("Apple pie")).contains("Stock: 3"));
        KLXWastageLogsFragment logs = HomeMenu.find(home.getSupportFragmentManager(), KLXWastageLogsFragment.class);
        RecyclerView list = logs.requireView().findViewById(R.id.recycler);
        HomeMenu.assertShows(list, "Produced:20\nSold:15");
        assertTrue(HomeMenu.texts(HomeMenu.row(list, "Apple pie")).contains("2\n9.0\n0.4"));

        ((TabLayout) home.findViewById(R.id.wastage_tab_layout)).getTabAt(3).select();
        Backend.await(() -> true);
        // Counts the requests made so far, so the wait below looks only at requests made after the
        // range changes.
        int asked = backend.requests().size();
        Spinner range = logs.requireView().findViewById(R.id.spinner);
        // The Spinner is measured and laid out, then selected without animation. The selection
        // listener fires and the logs are fetched again for the new range.
        range.measure(0, 0);
        range.layout(0, 0, 1000, 100);
        range.setSelection(2, false);
        Backend.await(() -> backend.requests().subList(asked, backend.requests().size()).contains("POST /api/wastage/logs"));
        // The saved transaction is still listed under the newly selected range.
        HomeMenu.assertShows(list, "Produced:20");
    }
}
