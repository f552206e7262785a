package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.component.fragment.kotlin.catering.KLCateringEventFoodItemsFragment;
import com.daldadex.component.fragment.kotlin.catering.KLCateringEventFragment;
import com.daldadex.component.fragment.kotlin.catering.KLCateringFoodStateContainerFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class FoodScreensTest {
    private BackendStub backend;

    @Before
    public void startBackend() {
        backend = Backend.start();
        Backend.network(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void awaitToast(String message) {
        Backend.await(() -> message.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    private static View row(HomeActivity home, int position) {
        RecyclerView list = HomeMenu.layout((RecyclerView) home.findViewById(R.id.recycler));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private JsonObject event(int index) {
        return backend.store().table("cateringEvents").get(index);
    }

    @Test
    public void aCateringFunctionIsCreatedAndListed() {
        HomeActivity home = HomeMenu.open(backend);
        assertTrue(HomeMenu.tap(home, "Food Safety", "Catering Events") instanceof KLCateringEventFragment);
        Backend.await(() -> backend.requests().contains("GET /api/settings/events"));

        home.findViewById(R.id.add_event).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.dialog_save_button).performClick();
        assertEquals("Venue is mandatory", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.dialog_venue_edit_text)).setText("Town Hall");
        ((EditText) sheet.findViewById(R.id.dialog_client_edit_text)).setText("Smith wedding");
        sheet.findViewById(R.id.dialog_save_button).performClick();
        assertEquals("Event date is mandatory", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.dialog_date_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> !picker.isShowing());
        sheet.findViewById(R.id.dialog_save_button).performClick();
        awaitToast("Function created");
        assertFalse(sheet.isShowing());

        assertEquals("Town Hall", event(0).get("venue").getAsString());
        assertTrue(event(0).get("date").getAsString().startsWith("2026-06-2"));
        Backend.await(() -> ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        assertEquals("Smith wedding", text(row(home, 0), R.id.client));
    }

    @Test
    public void aFoodItemGoesThroughEachStageAndIsDeleted() {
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
        sheet.findViewById(R.id.dialog_save_button).performClick();
        awaitToast("Function updated");
        JsonArray items = event(0).getAsJsonArray("cateringItems");
        assertEquals("Roast chicken", items.get(0).getAsJsonObject().get("dishName").getAsString());
        assertEquals("Roast chicken (12 units)", text(row(home, 0), R.id.food_name));

        row(home, 0).findViewById(R.id.mark_btn).performClick();
        assertTrue(HomeMenu.shown(home) instanceof KLCateringFoodStateContainerFragment);
        HomeMenu.layout(home.getWindow().getDecorView());
        home.findViewById(R.id.mark_dispatched).performClick();
        assertEquals("Temperature is mandatory", ShadowToast.getTextOfLatestToast());
        String[][] stages = {{"dispatch_temp_edit_text", "mark_dispatched", "dispatch", "dispatchTemp", "4.0"},
                {"arrival_temp_edit_text", "mark_arrived", "arrival", "arrivalTemperature", "5.0"},
                {"holder_temp_edit_text", "mark_stored", "venuehold", "venueHoldingChillerTemp", "3.0"},
                {"serving_temp_edit_text", "mark_served", "serving", "finalServiceTemp", "70.0"}};
        for (String[] stage : stages) {
            ((EditText) home.findViewById(id(home, stage[0]))).setText(stage[4]);
            home.findViewById(id(home, stage[1])).performClick();
            awaitToast("Function updated");
            JsonObject item = event(0).getAsJsonArray("cateringItems").get(0).getAsJsonObject();
            assertEquals(stage[2], item.get("status").getAsString());
            assertEquals(Float.parseFloat(stage[4]), item.get(stage[3]).getAsFloat(), 0.01);
        }
        assertEquals("Served", text(home.getWindow().getDecorView(), R.id.date_header_text_view));

        home.getSupportFragmentManager().popBackStackImmediate();
        row(home, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("Function updated");
        assertEquals(0, event(0).getAsJsonArray("cateringItems").size());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    private static int id(HomeActivity home, String name) {
        return home.getResources().getIdentifier(name, "id", home.getPackageName());
    }
}
