/*
 * Drives the Food Safety screens reached from Home's menu: catering events and their food items,
 * the cooling log, food temperatures and allergens. Each test checks both what the screens show
 * and what lands in the backend store's tables. Every test starts its own backend with the network
 * up and stops it afterwards. Home is opened inside each test, sometimes through an
 * ActivityController so the activity can be recreated or sent to the background. Rows are fetched
 * with row, which lays out the list of the currently shown fragment before looking up a position.
 * Toasts are awaited and then cleared, so one message cannot satisfy a later wait.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.support.DateFormatter;
import com.daldadex.component.customview.DateTimeButton;
import com.daldadex.component.fragment.kotlin.KLCoolingLogFragment;
import com.daldadex.component.fragment.kotlin.KLFoodCheckFragment;
import com.daldadex.component.fragment.kotlin.allergen.KLAllergenAddDish;
import com.daldadex.component.fragment.kotlin.allergen.KLAllergenEditDish;
import com.daldadex.component.fragment.kotlin.allergen.KLAllergenFragment;
import com.daldadex.component.fragment.kotlin.catering.KLCateringEventFoodItemsFragment;
import com.daldadex.component.fragment.kotlin.catering.KLCateringEventFragment;
import com.daldadex.component.fragment.kotlin.catering.KLCateringFoodStateContainerFragment;
import com.daldadex.model.AllergenViewModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/**
 * Runs under Robolectric, so activities, dialogs, toasts, the clock and the main looper are
 * emulated in the test's JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodScreensTest {
    /**
     * Set in startBackend; tests that need existing data seed its tables directly before opening
     * Home.
     */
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

    /**
     * Clearing the toast record after a match means a later wait for the same text passes only on
     * a newly shown toast. The stage loop relies on this, since Function updated appears after
     * every step.
     */
    private static void awaitToast(String message) {
        Backend.await(() -> message.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    private static View row(HomeActivity home, int position) {
        return row(home, R.id.recycler, position);
    }

    /**
     * The list is looked up inside the fragment currently shown, not the whole activity, and laid
     * out first. findViewHolderForAdapterPosition gives null for a position not attached after
     * layout, and reading itemView then throws.
     */
    private static View row(HomeActivity home, int listId, int position) {
        RecyclerView list = HomeMenu.layout((RecyclerView) HomeMenu.shown(home).requireView().findViewById(listId));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Called again after each step rather than keeping one record, so every assertion reads the
     * event as the store holds it at that moment.
     */
    private JsonObject event(int index) {
        return backend.store().table("cateringEvents").get(index);
    }

    @Test
    public void aCateringFunctionIsCreatedAndListed() {
        HomeActivity home = HomeMenu.open(backend);
        assertTrue(HomeMenu.tap(home, "Food Safety", "Catering Events") instanceof KLCateringEventFragment);
        // The add button is used only after the screen has requested its events.
        Backend.await(() -> backend.requests().contains("GET /api/settings/events"));

        home.findViewById(R.id.add_event).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Validation reports the venue first when nothing is filled, and the date next once venue
        // and client are filled. Both refusals are immediate, so the toast is read without
        // waiting.
        sheet.findViewById(R.id.dialog_save_button).performClick();
        assertEquals("Venue is mandatory", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.dialog_venue_edit_text)).setText("Town Hall");
        ((EditText) sheet.findViewById(R.id.dialog_client_edit_text)).setText("Smith wedding");
        sheet.findViewById(R.id.dialog_save_button).performClick();
        assertEquals("Event date is mandatory", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.dialog_date_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 5 is June. The stored date is therefore expected to
        // start 2026-06-2, which pins the year and month but only the tens digit of the day.
        picker.updateDate(2026, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> !picker.isShowing());
        sheet.findViewById(R.id.dialog_save_button).performClick();
        awaitToast("Function created");
        // A successful save also closes the sheet.
        assertFalse(sheet.isShowing());

        assertEquals("Town Hall", event(0).get("venue").getAsString());
        assertTrue(event(0).get("date").getAsString().startsWith("2026-06-2"));
        Backend.await(() -> ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        assertEquals("Smith wedding", text(row(home, 0), R.id.client));
    }

    @Test
    public void aFoodItemGoesThroughEachStageAndIsDeleted() {
        // Seeds one event with no food items, so the first item added is at index 0 of
        // cateringItems and at row 0 of the list.
        backend.store().insert("cateringEvents", JsonParser.parseString("{\"businessId\":\"biz-1\",\"locationId\":\"loc-1\","
                + "\"venue\":\"Town Hall\",\"client\":\"Smith\",\"date\":\"2026-06-20T10:00:00.000Z\",\"cateringItems\":[]}").getAsJsonObject());
        HomeActivity home = HomeMenu.open(backend);
        HomeMenu.tap(home, "Food Safety", "Catering Events");
        Backend.await(() -> ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        row(home, 0).performClick();
        assertTrue(HomeMenu.shown(home) instanceof KLCateringEventFoodItemsFragment);

        home.findViewById(R.id.fab).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.dialog_quantity_edit_text)).setText("12");
        // Only the quantity is typed. The dish comes out as Roast chicken, and the row shows the
        // name followed by (12 units).
        sheet.findViewById(R.id.dialog_save_button).performClick();
        awaitToast("Function updated");
        JsonArray items = event(0).getAsJsonArray("cateringItems");
        assertEquals("Roast chicken", items.get(0).getAsJsonObject().get("dishName").getAsString());
        assertEquals("Roast chicken (12 units)", text(row(home, 0), R.id.food_name));

        row(home, 0).findViewById(R.id.mark_btn).performClick();
        assertTrue(HomeMenu.shown(home) instanceof KLCateringFoodStateContainerFragment);
        HomeMenu.layout(home.getWindow().getDecorView());
        home.findViewById(R.id.mark_dispatched).performClick();
        // Dispatching without a temperature is refused at once, before any stage is stored.
        assertEquals("Temperature is mandatory", ShadowToast.getTextOfLatestToast());
        // Each row holds the temperature field's id name, the button's id name, the status the
        // item must have afterwards, the record field holding the temperature and the value typed.
        // The rows run in the order the stages are marked.
        String[][] stages = {{"dispatch_temp_edit_text", "mark_dispatched", "dispatch", "dispatchTemp", "4.0"},
                {"arrival_temp_edit_text", "mark_arrived", "arrival", "arrivalTemperature", "5.0"},
                {"holder_temp_edit_text", "mark_stored", "venuehold", "venueHoldingChillerTemp", "3.0"},
                {"serving_temp_edit_text", "mark_served", "serving", "finalServiceTemp", "70.0"}};
        for (String[] stage : stages) {
            // Before arrival is recorded, a lone dot is typed to check that a non-number is
            // refused and the item stays at dispatch.
            if (stage[2].equals("arrival")) {
                ((EditText) home.findViewById(id(home, stage[0]))).setText(".");
                home.findViewById(id(home, stage[1])).performClick();
                assertEquals("Temperature must be a number", ShadowToast.getTextOfLatestToast());
                assertEquals("dispatch", event(0).getAsJsonArray("cateringItems").get(0).getAsJsonObject().get("status").getAsString());
            }
            ((EditText) home.findViewById(id(home, stage[0]))).setText(stage[4]);
            home.findViewById(id(home, stage[1])).performClick();
            awaitToast("Function updated");
            JsonObject item = event(0).getAsJsonArray("cateringItems").get(0).getAsJsonObject();
            assertEquals(stage[2], item.get("status").getAsString());
            // Compared as floats within 0.01, so the typed 4.0 matches a stored 4 either way.
            assertEquals(Float.parseFloat(stage[4]), item.get(stage[3]).getAsFloat(), 0.01);
        }
        // After the last stage, the container's header reads Served.
        assertEquals("Served", text(HomeMenu.shown(home).requireView(), R.id.date_header_text_view));
        // Reopened after serving, the arrival and holding steps stay locked.
        home.getSupportFragmentManager().popBackStackImmediate();
        row(home, 0).findViewById(R.id.mark_btn).performClick();
        assertTrue(HomeMenu.shown(home) instanceof KLCateringFoodStateContainerFragment);
        HomeMenu.layout(home.getWindow().getDecorView());
        assertEquals("Arrived", ((TextView) home.findViewById(R.id.mark_arrived)).getText().toString());
        assertEquals("Stored", ((TextView) home.findViewById(R.id.mark_stored)).getText().toString());

        home.getSupportFragmentManager().popBackStackImmediate();
        // Delete asks for confirmation, and only the positive button removes the item from the
        // event and from the list.
        row(home, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("Function updated");
        assertEquals(0, event(0).getAsJsonArray("cateringItems").size());
        assertEquals(0, ((RecyclerView) HomeMenu.shown(home).requireView().findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void aFoodItemsStepsOutliveTheScreenBeingRebuilt() {
        // Seeds an event whose one item has already been dispatched, so the next stage offered is
        // arrival.
        backend.store().insert("cateringEvents", JsonParser.parseString("{\"businessId\":\"biz-1\",\"locationId\":\"loc-1\",\"venue\":\"Town Hall\","
                + "\"client\":\"Smith\",\"date\":\"2026-06-20T10:00:00.000Z\",\"cateringItems\":[{\"dishId\":\"fi-1\",\"dishName\":\"Roast chicken\",\"status\":\"dispatch\",\"dispatchTime\":\"2026-06-20T08:00:00.000Z\"}]}").getAsJsonObject());
        ActivityController<HomeActivity> controller = HomeMenu.controller(backend);
        HomeActivity home = controller.get();
        HomeMenu.tap(home, "Food Safety", "Catering Events");
        Backend.await(() -> ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        row(home, 0).performClick();
        row(home, 0).findViewById(R.id.mark_btn).performClick();
        assertTrue(HomeMenu.shown(home) instanceof KLCateringFoodStateContainerFragment);

        // Recreating destroys and rebuilds the activity. The container fragment must come back
        // still showing the same dish.
        controller.recreate();
        HomeActivity again = controller.get();
        assertTrue(HomeMenu.shown(again) instanceof KLCateringFoodStateContainerFragment);
        HomeMenu.layout(again.getWindow().getDecorView());
        assertEquals("Roast chicken", text(HomeMenu.shown(again).requireView(), R.id.fragment_custom_text_view_heading));
        ((EditText) again.findViewById(R.id.arrival_temp_edit_text)).setText("5");
        // Marking arrival from the rebuilt screen shows it still updates the right item of the
        // right event.
        again.findViewById(R.id.mark_arrived).performClick();
        awaitToast("Function updated");
        assertEquals("arrival", event(0).getAsJsonArray("cateringItems").get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("Arrived", text(HomeMenu.shown(again).requireView(), R.id.date_header_text_view));

        // Back returns to the same event's item list, whose row button now offers the next stage,
        // Mark Stored.
        again.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(HomeMenu.shown(again) instanceof KLCateringEventFoodItemsFragment);
        assertEquals("Town Hall", text(HomeMenu.shown(again).requireView(), R.id.fragment_custom_text_view_heading));
        assertEquals("Mark Stored", text(row(again, 0), R.id.mark_btn));
    }

    @Test
    public void aCoolingEntryIsStartedThenFinished() {
        HomeActivity home = HomeMenu.open(backend);
        assertTrue(HomeMenu.tap(home, "Food Safety", "Cooling Log") instanceof KLCoolingLogFragment);
        Backend.await(() -> backend.requests().contains("POST /api/dishes/getctat"));
        home.findViewById(R.id.cooling_save_button).performClick();
        // Saving with neither a food item nor a start temperature is refused at once, before any
        // cooling record exists.
        assertEquals("Food item and start temperature are required", ShadowToast.getTextOfLatestToast());

        ((EditText) home.findViewById(R.id.cooling_start_temp)).setText("70");
        home.findViewById(R.id.cooling_save_button).performClick();
        // Starting stores a record for the selected dish with no endTime. The row of that
        // unfinished record shows the overlay and an empty end time.
        awaitToast("Cooling started");
        JsonObject entry = backend.store().table("cooling").get(0);
        assertEquals("Roast chicken", entry.get("dishName").getAsString());
        assertFalse(entry.has("endTime"));
        Backend.await(() -> ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        View pending = row(home, 0).findViewById(R.id.black_overlay);
        assertEquals(View.VISIBLE, pending.getVisibility());
        assertEquals("", text(row(home, 0), R.id.text_view_end_time));

        // Finishing keeps the entry's own dish, whatever the picker showed last.
        android.widget.Spinner dishes = home.findViewById(R.id.cooling_dish_spinner);
        // Changing both the dish and the start time on the form first means the checks after
        // tapping the pending row show that both are reloaded from the stored entry.
        HomeMenu.select(dishes, 2);
        DateTimeButton start = home.findViewById(R.id.cooling_start_time);
        start.onTimeSet(null, 23, 59, null, 0, 5);
        pending.performClick();
        assertEquals("Roast chicken", dishes.getSelectedItem().toString());
        // The start button shows the stored ISO start time, parsed and formatted with AM/PM, not
        // the 23:59 set just before.
        assertEquals(DateFormatter.formatDateTimeAmPm(DateFormatter.parseIso8601(entry.get("startTime").getAsString())),
                ((TextView) start.findViewById(R.id.custom_button_date_time_text_view_date_time)).getText().toString());
        ((EditText) home.findViewById(R.id.cooling_end_temp)).setText("8");
        home.findViewById(R.id.cooling_save_button).performClick();
        awaitToast("Cooling recorded");
        // Finishing updates the one record rather than adding another. entry was read before
        // finishing and now shows the end temperature, so the store changes that record object
        // itself.
        assertEquals(1, backend.store().table("cooling").size());
        assertEquals(8.0, entry.get("endTemperature").getAsDouble(), 0.01);
        assertEquals("Roast chicken", entry.get("dishName").getAsString());
        // The end-time text may read 8 or 8.0, then °C on and a date. Once finished, the row loses
        // its overlay.
        Backend.await(() -> ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1
                && text(row(home, 0), R.id.text_view_end_time).matches("8(\\.0)?°C on .*"));
        assertEquals(View.GONE, row(home, 0).findViewById(R.id.black_overlay).getVisibility());
    }

    private HomeActivity foodChecks() {
        // Unlike the other tests, signs in with explicit admin credentials before opening Food
        // Temperatures.
        HomeActivity home = HomeMenu.open(backend, "admin@riverside.example", "Admin#2024");
        assertTrue(HomeMenu.tap(home, "Food Safety", "Food Temperatures") instanceof KLFoodCheckFragment);
        // The adapter is checked for null first, since it may not be set until items load. The
        // wait ends once at least one row exists.
        Backend.await(() -> ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter() != null
                && ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() > 0);
        return home;
    }

    @Test
    public void aFoodItemIsAddedCheckedAndRemoved() {
        HomeActivity home = foodChecks();
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount());
        ((EditText) home.findViewById(R.id.food_check_new_item)).setText("Lasagne");
        // Adding stores the item for location loc-1 and grows the list from 3 to 4, with the new
        // item last at position 3.
        home.findViewById(R.id.food_check_add_button).performClick();
        awaitToast("Food item added");
        JsonObject lasagne = backend.store().where("foodItems", "name", "Lasagne").get(0);
        assertEquals("loc-1", lasagne.get("locationId").getAsString());
        Backend.await(() -> ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() == 4);

        row(home, 0).performClick();
        ((EditText) row(home, 0).findViewById(R.id.temperature_value)).setText("80");
        row(home, 0).findViewById(R.id.save_button).performClick();
        awaitToast("Check saved");
        JsonObject check = backend.store().where("savedChecks", "type", "food").get(0);
        // With the type spinner left untouched, the saved check's type is cooking.
        assertEquals("cooking", check.get("checkType").getAsString());
        assertEquals("Roast chicken", check.get("foodName").getAsString());
        assertEquals(80.0, check.get("temperature").getAsDouble(), 0.01);

        assertEquals("Lasagne", text(row(home, 3), R.id.recycler_view_custom_data_item_text_view_label));
        row(home, 3).findViewById(R.id.food_delete_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("Food item removed");
        // Removal deletes the stored record by its id, not just the row.
        assertNull(backend.store().find("foodItems", lasagne.get("_id").getAsString()));
        Backend.await(() -> ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() == 3);
    }

    @Test
    public void aChilledReadingAboveTheColdLimitNeedsAComment() {
        HomeActivity home = foodChecks();
        // Type position 1 lists two items, Beef stew first, with a hint giving a 0 to 8.0 °C
        // range.
        HomeMenu.select(home.findViewById(R.id.food_check_type_spinner), 1);
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount());
        row(home, 0).performClick();
        EditText value = row(home, 0).findViewById(R.id.temperature_value);
        assertEquals("Range :0-8.0°C", value.getHint().toString());
        value.setText("12");
        // 12 °C is above the 8.0 upper limit, so saving reveals the comment field with a Required
        // error and sends no temperature request. Only once a comment is typed does the save go
        // through.
        row(home, 0).findViewById(R.id.save_button).performClick();
        EditText comment = row(home, 0).findViewById(R.id.edit_text_comment);
        assertEquals("Required", String.valueOf(comment.getError()));
        assertEquals(View.VISIBLE, comment.getVisibility());
        assertFalse(backend.requests().contains("POST /api/dishes/foodtypetemp"));

        comment.setText("Chiller door left open");
        row(home, 0).findViewById(R.id.save_button).performClick();
        awaitToast("Check saved");
        JsonObject check = backend.store().where("savedChecks", "type", "food").get(0);
        assertEquals("Beef stew", check.get("foodName").getAsString());
        assertEquals("Chiller door left open", check.get("comment").getAsString());
    }

    private HomeActivity allergens() {
        HomeActivity home = HomeMenu.open(backend);
        // The Allergens screen is opened only after Home has requested the default allergen list.
        Backend.await(() -> backend.requests().contains("GET /api/dishes/allergens/default"));
        assertTrue(HomeMenu.tap(home, "Food Safety", "Allergens") instanceof KLAllergenFragment);
        return home;
    }

    private static int dishCount(HomeActivity home) {
        return ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** Taps a save button of the dish form, past the form's 300 ms guard against double taps. */
    private static void tapSave(HomeActivity home) {
        // Advances the emulated system clock by a second, well beyond the 300 ms guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        home.findViewById(R.id.btn_add_dish).performClick();
    }

    /**
     * Finds the allergen by name in the grid's adapter and clicks its position, passing the
     * position as the item id. A name not in the grid fails the test instead of clicking nothing.
     */
    private static void tapAllergen(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((AllergenViewModel) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no allergen " + name);
    }

    @Test
    public void aDishIsAddedWithItsAllergensAndTheListFiltersByAllergen() {
        HomeActivity home = allergens();
        // Two dishes exist before the new one, and saving returns to the list, which then holds
        // three.
        assertEquals(2, dishCount(home));
        home.findViewById(R.id.btn_add_new_dish).performClick();
        assertTrue(HomeMenu.shown(home) instanceof KLAllergenAddDish);
        tapSave(home);
        assertEquals("Please enter name for dish!", ShadowToast.getTextOfLatestToast());
        ((EditText) home.findViewById(R.id.edit_text_name)).setText("Peanut satay");
        tapAllergen(home.findViewById(R.id.gridview), "Peanuts");
        tapSave(home);
        Backend.await(() -> HomeMenu.shown(home) instanceof KLAllergenFragment && dishCount(home) == 3);
        JsonObject dish = backend.store().where("dishes", "name", "Peanut satay").get(0);
        // Allergens are stored as a map from allergen id to enabled, holding only the one picked.
        assertEquals("{\"al-peanuts\":\"enabled\"}", dish.get("allergens").toString());
        assertEquals("loc-1", dish.get("locationId").getAsString());

        home.findViewById(R.id.fab).performClick();
        // The fab opens the bottom filter menu. Back first closes that menu and leaves the list
        // screen in place.
        assertTrue(home.findViewById(R.id.bottom_menu).isShown());
        home.onBackPressed();
        assertFalse(home.findViewById(R.id.bottom_menu).isShown());
        assertTrue(HomeMenu.shown(home) instanceof KLAllergenFragment);
        home.findViewById(R.id.fab).performClick();
        // Applying the Fish filter narrows the list to the single new dish.
        tapAllergen(home.findViewById(R.id.gridview_filter), "Fish");
        home.findViewById(R.id.btn_apply_filter).performClick();
        Backend.await(() -> dishCount(home) == 1);
        assertEquals("Peanut satay", text(row(home, R.id.recycler_view, 0), R.id.item_name));
    }

    @Test
    public void theAllergenListOutlivesTheAppGoingToTheBackground() {
        ActivityController<HomeActivity> controller = HomeMenu.controller(backend);
        HomeActivity home = controller.get();
        assertTrue(HomeMenu.tap(home, "Food Safety", "Allergens") instanceof KLAllergenFragment);
        Backend.await(() -> dishCount(home) == 2);
        // Stops and restarts the same activity without recreating it; the allergen screen and its
        // two dishes must survive.
        controller.pause().stop();
        controller.restart().start().resume();
        assertTrue(HomeMenu.shown(home) instanceof KLAllergenFragment);
        assertEquals(2, dishCount(home));
    }

    @Test
    public void aDishIsRenamedThenDeletedAndTheChartIsBuilt() {
        HomeActivity home = allergens();
        // Row 0 is dish d-1, Fish and chips, opened in the edit form.
        row(home, R.id.recycler_view, 0).findViewById(R.id.edit).performClick();
        assertTrue(HomeMenu.shown(home) instanceof KLAllergenEditDish);
        EditText name = home.findViewById(R.id.edit_text_name);
        assertEquals("Fish and chips", name.getText().toString());
        name.setText("Fish supper");
        tapSave(home);
        // Waits for the return to the list and its refetch of the business's dishes before the
        // renamed row is checked.
        Backend.await(() -> HomeMenu.shown(home) instanceof KLAllergenFragment && backend.requests().contains("GET /api/dishes/biz-1"));
        assertEquals("Fish supper", backend.store().find("dishes", "d-1").get("name").getAsString());
        Backend.await(() -> "Fish supper".equals(text(row(home, R.id.recycler_view, 0), R.id.item_name)));
        // Row 1 is d-2, and deleting it after confirmation leaves a single dish.
        row(home, R.id.recycler_view, 1).findViewById(R.id.edit).performClick();
        assertTrue(HomeMenu.shown(home) instanceof KLAllergenEditDish);
        home.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> HomeMenu.shown(home) instanceof KLAllergenFragment && dishCount(home) == 1);
        assertNull(backend.store().find("dishes", "d-2"));

        // The chart download shows a toast and queues exactly one DownloadManager request.
        home.findViewById(R.id.download_allergen_chart).performClick();
        awaitToast("Downloading..");
        assertEquals(1, shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /**
     * Resolves a view id from its resource name for the stage table. An unknown name yields 0.
     */
    private static int id(HomeActivity home, String name) {
        return home.getResources().getIdentifier(name, "id", home.getPackageName());
    }
}
