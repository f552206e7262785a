/*
 * Exercises the admin screens of HomeActivity under Robolectric. Each test opens Home through
 * HomeMenu, reaches a screen from the Manage sub-menu, and taps and types into its views. Most
 * tests then check what the screen shows, the request log through requested(), and the stored JSON
 * rows through stored(). A backend is started before each test with the network on, and it is
 * stopped after. Every view lookup goes through the home field and the fragment in Home's
 * container, so home must be reassigned whenever the activity is recreated or replaced. Rows are
 * found by exact text after a forced layout, because RecyclerView only creates child views for
 * rows it has laid out.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.OpenableColumns;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionStore;
import app.settings.PreferenceStore;
import app.support.AppConfig;

import com.daldadex.component.customview.KLWheelPicker;
import com.daldadex.component.fragment.kotlin.auth.KLLoginActivity;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** The admin screens reached from Home's "Manage" menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {
    /**
     * Sign-in emails for the two accounts the tests use; each is paired with its password at the
     * call sites, and only ADMIN is used for Email Reports, Contracts and Business Details.
     */
    private static final String MANAGER = "manager@riverside.example";
    private static final String ADMIN = "admin@riverside.example";
    /**
     * Set anew in startBackend for each test; requested() reads its request log and stored() reads
     * its tables.
     */
    private BackendStub backend;
    /**
     * The Home activity that all view lookups go through; it is reassigned after
     * controller.recreate() and HomeMenu.purchase, since lookups must reach the live instance.
     */
    private HomeActivity home;

    @After
    public void stopBackend() {
        // Paired with startBackend, so each test starts and stops its own backend.
        Backend.stop(backend);
    }

    @Before
    public void startBackend() {
        backend = Backend.start();
        // The network is on before any screen loads; ApiClientTest shows that with it off, a call
        // makes no request at all.
        Backend.network(true);
    }

    private boolean requested(String request) {
        // An exact match on "METHOD path", such as "GET /api/users"; order and repeat count are
        // not checked.
        return backend.requests().contains(request);
    }

    private void openHome(String email, String password) {
        home = HomeMenu.open(backend, email, password);
        // Waiting for the dashboard settings call means Home's start-up request has reached the
        // backend before a test taps into the menu.
        Backend.await(() -> requested("POST /api/settings/dashboard"));
    }

    private ListView tiles() {
        // May be null once the sub-menu has taken the tiles' place, which openFromManage checks
        // for.
        return home.findViewById(R.id.listView);
    }

    /** Taps Home's "Manage" tile (unless its sub-menu is open), then the sub-menu item with this title. */
    private void openFromManage(String title) {
        // Each tile is built through the adapter with a null convertView rather than read from
        // on-screen children, so a tile outside the visible area is still found. Only the label
        // reading exactly Manage is clicked, and the loop stops at once when tiles() is null.
        for (int i = 0; tiles() != null && i < tiles().getCount(); i++) {
            TextView label = tiles().getAdapter().getView(i, null, tiles()).findViewById(R.id.label);
            if ("Manage".contentEquals(label.getText())) label.performClick();
        }
        // Commits the fragment change started by the click now, so the sub-menu's RecyclerView can
        // be looked up.
        home.getSupportFragmentManager().executePendingTransactions();
        Backend.await(() -> home.findViewById(R.id.fragment_sub_menu_recycler_view) != null);
        // Looked up on the activity, not through screen(), because the sub-menu row is what opens
        // the screen.
        View row = row(home.findViewById(R.id.fragment_sub_menu_recycler_view), title);
        assertNotNull("no menu item " + title, row);
        row.performClick();
        // The condition is already true, so all that is relied on here is what Backend.await
        // itself does before checking it.
        Backend.await(() -> true);
    }

    private Fragment screen() {
        // Whichever fragment is on top of Home's container: the sub-menu, an admin screen, or
        // whatever back() returns to.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Exact specs of 1000 by 20000 pixels give the list room to create a child for every row
        // of a short list; a row placed past 20000 pixels would still have no child and would not
        // be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    /** The shown row of a list holding a text view with this text, or null. */
    private static View row(RecyclerView list, String text) {
        // Returning null lets await conditions poll before the list exists.
        if (list == null) return null;
        laidOut(list);
        // Only laid-out children are searched, never the adapter, so the row must be one the list
        // has bound.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        // contentEquals compares characters whatever CharSequence holds them, and the whole text
        // must match, so a row showing "INV-1001" is not found by "INV".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // The search goes depth-first through nested layouts, so the text may sit anywhere inside
        // the row.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private View view(int id) {
        // requireView throws IllegalStateException while the fragment has no view, so call this
        // only once the screen is showing.
        return screen().requireView().findViewById(id);
    }

    /**
     * Sets the text directly with no key events; like view(), it needs the screen to be showing.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        view(id).performClick();
        // The same always-true wait as in openFromManage, after each tap.
        Backend.await(() -> true);
    }

    private static void awaitToast(String text) {
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing. Only the latest toast is compared, so a toast replaced by a later one is
        // missed.
        Backend.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** The stored row of a table whose key holds this value, or null. */
    private JsonObject stored(String table, String key, String value) {
        // Locks the store object, as the tests do when they edit a table, so the two never
        // overlap. The first row whose key reads as this string wins. A miss returns null, which
        // callers that chain .get() hit as a NullPointerException.
        synchronized (backend.store()) {
            return backend.store().table(table).stream().filter(u -> u.has(key) && value.equals(u.get(key).getAsString())).findFirst().orElse(null);
        }
    }

    private JsonObject storedUser(String name) {
        // Users are matched by display name, so with two users of the same name the first stored
        // is returned.
        return stored("users", "name", name);
    }

    /** Waits until the screen's list (by id) shows a row holding this text, and returns the row. */
    private View awaitRow(int list, String text) {
        // getView() is checked first because the screen may not have built its view yet; the row
        // is then looked up once more to return it.
        Backend.await(() -> screen().getView() != null && row(screen().requireView().findViewById(list), text) != null);
        return row(screen().requireView().findViewById(list), text);
    }

    private void back() {
        // Pops synchronously, so screen() names the previous fragment straight after.
        home.getSupportFragmentManager().popBackStackImmediate();
        Backend.await(() -> true);
    }

    /**
     * Presses the positive button of the latest dialog; that dialog must be an AlertDialog or the
     * cast throws.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ---- users --------------------------------------------------------------------------------------------------

    @Test
    public void aManagerAddsEditsAndDeletesAnEmployee() {
        openHome(MANAGER, "Manager#2024");
        openFromManage("Manage Users");
        // Both the users request and the seeded employee's row must appear, so the list has loaded
        // before add is tapped.
        Backend.await(() -> requested("GET /api/users") && row(home.findViewById(R.id.recycler), "Ben Carter") != null);

        click(R.id.add_button);
        // The add button opens a list of user kinds; item 0 opens the Add Employee form whose
        // heading is checked below.
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = types.getListView();
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        Backend.await(() -> view(R.id.user_pin_edit_text) != null);
        assertEquals("Add Employee", ((TextView) view(R.id.heading)).getText().toString());
        type(R.id.name_edit_text, "Eve Stone");
        // A two-digit PIN is refused with a toast and the user is not stored; four digits pass.
        type(R.id.user_pin_edit_text, "44");
        click(R.id.add_user);
        awaitToast("Pin must be 4 characters");
        type(R.id.user_pin_edit_text, "4444");
        ListView houses = (ListView) view(R.id.list_view_house);
        // Ticking house row 1 alone is stored as houses ["foh"], per the assertion below.
        houses.getAdapter().getView(1, null, houses).findViewById(R.id.checkbox).performClick();
        click(R.id.add_user);
        awaitToast("User added");
        JsonObject eve = storedUser("Eve Stone");
        assertEquals("4444", eve.get("pin").getAsString());
        assertEquals("[\"foh\"]", eve.get("houses").toString());
        // No location is picked on the form, yet the user is stored with loc-1.
        assertEquals("[\"loc-1\"]", eve.get("locationIds").toString());
        Backend.await(() -> row(home.findViewById(R.id.recycler), "Eve Stone") != null);

        // Edit opens the same form filled in, with the PIN shown as saved.
        row(home.findViewById(R.id.recycler), "Eve Stone").findViewById(R.id.edit).performClick();
        Backend.await(() -> view(R.id.add_user) != null);
        assertEquals("4444", ((EditText) view(R.id.user_pin_edit_text)).getText().toString());
        type(R.id.name_edit_text, "Eve Hart");
        click(R.id.add_user);
        awaitToast("User updated");
        // The _id is the same before and after, so the edit updated the row rather than adding
        // one.
        assertEquals(eve.get("_id"), storedUser("Eve Hart").get("_id"));

        Backend.await(() -> row(home.findViewById(R.id.recycler), "Eve Hart") != null);
        // Delete asks first; the dialog's positive button is pressed straight after.
        row(home.findViewById(R.id.recycler), "Eve Hart").findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete call carries the user's _id in its path; the wait also covers the list
        // dropping the row.
        Backend.await(() -> requested("POST /api/users/delete/" + eve.get("_id").getAsString()) && row(home.findViewById(R.id.recycler), "Eve Hart") == null);
        assertNull(storedUser("Eve Hart"));
    }

    @Test
    public void aDeletedUsersNextCallIsRefusedAndOpensTheLoginForm() {
        openHome(MANAGER, "Manager#2024");
        // The signed-in manager's row is removed straight from the store, under the same lock
        // stored() takes, so the backend no longer knows the account.
        synchronized (backend.store()) {
            backend.store().table("users").removeIf(u -> "u-manager".equals(u.get("_id").getAsString()));
        }
        // Opening the users screen makes the next call, which the backend then refuses.
        openFromManage("Manage Users");
        Backend.await(() -> {
            // getNextStartedActivity removes the intent it returns, so each poll looks at a newer
            // started activity until the login screen appears.
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && KLLoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // After the refusal the session user is cleared, Home is finishing, and a logout call is
        // sent.
        assertNull(SessionStore.requireInstance().getUserData());
        assertTrue(home.isFinishing());
        Backend.await(() -> requested("POST /api/settings/logout"));
    }

    // ---- suppliers ----------------------------------------------------------------------------------------------

    @Test
    public void aManagerAddsEditsAndDeletesASupplierAndSeesItsInvoices() {
        openHome(MANAGER, "Manager#2024");
        openFromManage("Suppliers");
        // View invoices opens the supplier's invoice list, whose heading is the supplier name
        // followed by " Invoices".
        awaitRow(R.id.recycler, "Fresh Farm Produce").findViewById(R.id.view_invoices).performClick();
        awaitRow(R.id.recycler, "INV-1001");
        assertEquals("Fresh Farm Produce Invoices", ((TextView) view(R.id.heading)).getText().toString());
        back();

        // Back on the supplier list, its first row must show again before add is tapped.
        awaitRow(R.id.recycler, "Fresh Farm Produce");
        click(R.id.add_button);
        // Saving an empty form puts "Required" on the name field; String.valueOf reads the error
        // CharSequence as text.
        click(R.id.add);
        assertEquals("Required", String.valueOf(((EditText) view(R.id.supplier_name)).getError()));
        type(R.id.supplier_name, "Daily Bread Bakery");
        type(R.id.supplier_telephone, "+441170000009");
        click(R.id.add);
        awaitToast("Supplier added");
        JsonObject bakery = stored("suppliers", "name", "Daily Bread Bakery");
        // The supplier is stored with loc-1 although no location was chosen.
        assertEquals("loc-1", bakery.get("locationId").getAsString());

        awaitRow(R.id.recycler, "Daily Bread Bakery").findViewById(R.id.edit).performClick();
        Backend.await(() -> view(R.id.supplier_address) != null);
        type(R.id.supplier_address, "2 Mill Lane, Bristol");
        click(R.id.add);
        awaitToast("Supplier updated");
        assertEquals("2 Mill Lane, Bristol", stored("suppliers", "name", "Daily Bread Bakery").get("address").getAsString());

        // The row is found by its new address, which the list shows after the edit.
        awaitRow(R.id.recycler, "2 Mill Lane, Bristol").findViewById(R.id.delete).performClick();
        confirm();
        // Suppliers are deleted with DELETE on their _id, while users use a POST.
        Backend.await(() -> requested("DELETE /api/suppliers/" + bakery.get("_id").getAsString()) && row(home.findViewById(R.id.recycler), "Daily Bread Bakery") == null);
        assertNull(stored("suppliers", "name", "Daily Bread Bakery"));
    }

    // ---- email report subscriptions -----------------------------------------------------------------------------

    @Test
    public void anAdminSwitchesLocationReportsAndAddsAndDeletesARecipient() {
        openHome(ADMIN, "Admin#2024");
        openFromManage("Email Reports");
        ((CompoundButton) awaitRow(R.id.recycler, "Weekly summary").findViewById(R.id.check)).setChecked(true);
        // Switching a location report on saves at once, with no save button.
        Backend.await(() -> requested("POST /api/settings/savesubscription"));
        // Matching on the JSON text depends on Gson writing name before isEnabled, with no spaces.
        Backend.await(() -> stored("subscriptions", "locationId", "loc-1").toString().contains("{\"name\":\"Weekly summary\",\"isEnabled\":true}"));

        // After the first tap on add, error_view is shown; the sheet used below is the dialog
        // shown after the second tap.
        click(R.id.add_button);
        assertTrue(view(R.id.error_view).isShown());
        click(R.id.add_button);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.email_edit_text)).setText("chef@riverside");
        sheet.findViewById(R.id.dialog_save_button).performClick();
        // An address without a dot in its domain is refused with a toast, and the same sheet is
        // then filled in again.
        awaitToast("Enter a valid email");
        ((EditText) sheet.findViewById(R.id.email_edit_text)).setText("chef@riverside.example");
        ((CompoundButton) row(sheet.findViewById(R.id.dialog_recycler), "Missed checks alert").findViewById(R.id.check)).setChecked(true);
        // Only Missed checks alert was ticked, so the stored recipient has it enabled and Daily
        // summary disabled.
        sheet.findViewById(R.id.dialog_save_button).performClick();
        awaitRow(R.id.recycler, "chef@riverside.example");
        JsonObject recipient = stored("subscriptions", "emailId", "chef@riverside.example");
        assertTrue(recipient.toString().contains("{\"name\":\"Missed checks alert\",\"isEnabled\":true}"));
        assertTrue(recipient.toString().contains("{\"name\":\"Daily summary\",\"isEnabled\":false}"));

        // Tapping the recipient's row reopens its sheet; its cancel button leads to a delete that
        // must be confirmed.
        awaitRow(R.id.recycler, "chef@riverside.example").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
        confirm();
        // Once the recipient is deleted, the screen shows error_view again.
        Backend.await(() -> requested("POST /api/settings/deletesubscription") && view(R.id.error_view).isShown());
        assertNull(stored("subscriptions", "emailId", "chef@riverside.example"));
    }

    // ---- screens rebuilt by the system, as on a rotation --------------------------------------------------------

    @Test
    public void recreatedScreensStillShowAndSaveWhatTheyWereOpenedWith() {
        // A controller rather than just the activity, so the test can recreate Home as the system
        // would.
        ActivityController<HomeActivity> controller = HomeMenu.controller(backend, ADMIN, "Admin#2024");
        home = controller.get();
        openFromManage("Manage Users");
        awaitRow(R.id.recycler, "Ben Carter").findViewById(R.id.edit).performClick();
        Backend.await(() -> view(R.id.add_user) != null);
        // Recreated while the edit form is open; the form typed into next belongs to the new
        // instance.
        home = controller.recreate().get();
        type(R.id.name_edit_text, "Ben Cole");
        click(R.id.add_user);
        awaitToast("User updated");
        // The save after recreation still updates the same user, so the rebuilt form kept which
        // user it edits.
        assertEquals("u-emp-1", storedUser("Ben Cole").get("_id").getAsString());
        awaitRow(R.id.recycler, "Ben Cole");
        // Back from the edit form to the user list.
        back();

        openFromManage("Suppliers");
        awaitRow(R.id.recycler, "Fresh Farm Produce").findViewById(R.id.view_invoices).performClick();
        awaitRow(R.id.recycler, "INV-1001");
        // Recreated on the invoice list, which must still show the same supplier's invoices and
        // heading.
        home = controller.recreate().get();
        awaitRow(R.id.recycler, "INV-1001");
        assertEquals("Fresh Farm Produce Invoices", ((TextView) view(R.id.heading)).getText().toString());
        // Two pops: first the invoices, then the supplier list.
        back();
        back();

        openFromManage("Email Reports");
        awaitRow(R.id.recycler, "Weekly summary");
        // The same double tap on add as in the email report test.
        click(R.id.add_button);
        click(R.id.add_button);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.email_edit_text)).setText("chef@riverside.example");
        sheet.findViewById(R.id.dialog_save_button).performClick();
        awaitRow(R.id.recycler, "chef@riverside.example");
        // Recreated with the new recipient listed; the rebuilt screen must still list it and still
        // add another.
        home = controller.recreate().get();
        awaitRow(R.id.recycler, "chef@riverside.example");
        click(R.id.add_button);
        Dialog next = ShadowDialog.getLatestDialog();
        ((EditText) next.findViewById(R.id.email_edit_text)).setText("sous@riverside.example");
        ((CompoundButton) row(next.findViewById(R.id.dialog_recycler), "Missed checks alert").findViewById(R.id.check)).setChecked(true);
        next.findViewById(R.id.dialog_save_button).performClick();
        awaitRow(R.id.recycler, "sous@riverside.example");
        // The second recipient's ticked report is saved after recreation too.
        assertTrue(stored("subscriptions", "emailId", "sous@riverside.example").toString().contains("{\"name\":\"Missed checks alert\",\"isEnabled\":true}"));
    }

    // ---- contracts ----------------------------------------------------------------------------------------------

    @Test
    public void anAdminAddsAContractAndEditsAnother() {
        openHome(ADMIN, "Admin#2024");
        openFromManage("Contracts");
        // Before a purchase, the screen refuses with this toast.
        awaitToast("Feature not present in free version");
        // purchase returns a new Home activity, so home is reassigned before the menu is used
        // again.
        home = HomeMenu.purchase(backend, ADMIN, "Admin#2024");
        openFromManage("Contracts");
        awaitRow(R.id.recycler_view, "Pest control");
        // The add button is awaited until it is shown, then tapped.
        Backend.await(() -> view(R.id.btn_add_new_contract).isShown());
        click(R.id.btn_add_new_contract);
        // Saving with no type chosen is refused with a toast.
        click(R.id.fragment_contract_add_button);
        awaitToast("Please select Contract Type");
        ((Spinner) view(R.id.spinner_type)).setSelection(1);
        ((Spinner) view(R.id.spinner_payment_frequency)).setSelection(2);
        ((Spinner) view(R.id.spinner_location)).setSelection(0);
        // The spinner positions just set, 1, 2 and 0, give type Fire safety, frequency Yearly and
        // an empty locationId, per the assertions below.
        type(R.id.supplier_name, "Blaze Safety Ltd");
        type(R.id.contract_number, "BS-88");
        type(R.id.cost_edit_text, "250");
        click(R.id.fragment_contract_add_button);
        awaitRow(R.id.recycler_view, "BS-88");
        JsonObject added = stored("contracts", "contractNumber", "BS-88");
        assertEquals("Fire safety", added.get("typeOfContract").getAsString());
        assertEquals("Yearly", added.get("paymentFrequency").getAsString());
        // An empty locationId is what the business-wide choice stores.
        assertEquals("", added.get("locationId").getAsString());

        // The business-wide contract opens on the "Business wide" entry, so it stays business-wide.
        awaitRow(R.id.recycler_view, "BS-88").findViewById(R.id.edit).performClick();
        // instanceof is false for null, so this wait also covers the form not being shown yet.
        Backend.await(() -> view(R.id.supplier_name) instanceof EditText);
        assertEquals("Blaze Safety Ltd", ((EditText) view(R.id.supplier_name)).getText().toString());
        type(R.id.cost_edit_text, "520");
        click(R.id.fragment_contract_add_button);
        // The list shows the cost, so the row is found by 520.
        awaitRow(R.id.recycler_view, "520");
        assertEquals("520", stored("contracts", "contractNumber", "BS-88").get("cost").getAsString());
        assertEquals("", stored("contracts", "contractNumber", "BS-88").get("locationId").getAsString());
    }

    // ---- daily status notification time -------------------------------------------------------------------------

    @Test
    public void theDailyStatusTimeIsSavedAndReadBack() {
        openHome(MANAGER, "Manager#2024");
        openFromManage("Daily Status");
        // The screen loads its settings from the business's global settings.
        Backend.await(() -> requested("GET /api/settings/globalsettings/biz-1"));
        // Notifications start switched off.
        assertFalse(((CompoundButton) view(R.id.is_enabled_notification)).isChecked());
        click(R.id.set_reminder_time);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((KLWheelPicker) sheet.findViewById(R.id.wheel_hour_picker)).setSelectedItemPosition(7);
        ((KLWheelPicker) sheet.findViewById(R.id.wheel_minute_picker)).setSelectedItemPosition(45);
        // Wheel positions 7 and 45, set just before, are saved as hour 7 and minute 45, per the
        // stored JSON checked below.
        sheet.findViewById(R.id.dialog_save_button).performClick();
        // The hour is shown with two digits.
        assertEquals("07", ((TextView) view(R.id.text_view_time_hour)).getText().toString());
        click(R.id.save_button);
        awaitToast("Daily status time saved");
        // The saved block has notifications enabled, although the switch was never touched.
        assertEquals("{\"dailyStatusNotificationEnabled\":true,\"dailyStatusHr\":7,\"dailyStatusMin\":45}",
                stored("businesses", "_id", "biz-1").get("dailyStatus").toString());

        openFromManage("Daily Status");
        // On reopening, the saved time is read back; the minute is awaited because it arrives with
        // the load.
        Backend.await(() -> "45".contentEquals(((TextView) view(R.id.text_view_time_min)).getText()));
        assertTrue(((CompoundButton) view(R.id.is_enabled_notification)).isChecked());
        assertEquals("07", ((TextView) view(R.id.text_view_time_hour)).getText().toString());
    }

    // ---- business details ---------------------------------------------------------------------------------------

    @Test
    public void anAdminSavesTheBusinessDetailsAfterConfirmingTheUnitChange() throws IOException {
        openHome(ADMIN, "Admin#2024");
        openFromManage("Business Details");
        // A new logo picked from the gallery comes back through the activity's result and is uploaded.
        File logo = new File(home.getFilesDir(), "logo.png");
        Files.write(logo.toPath(), "logo".getBytes());
        Uri image = Uri.parse("content://gallery.example/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{logo.getAbsolutePath()}});
        shadowOf(home.getContentResolver()).setCursor(image, cursor);
        click(R.id.change_logo_layout);
        // The change-logo tap shows a popup window, and its gallery entry starts the pick.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_photo_gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick's result is delivered to Home, carrying the image URI.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        awaitToast("Logo Updated");
        assertTrue(requested("POST /api/upload"));
        // The logo URL saved in preferences points under /files/, and the logo view is shown.
        assertTrue(PreferenceStore.fromContext(home).getLogoUrl().contains("/files/"));
        assertEquals(View.VISIBLE, view(R.id.logo_img).getVisibility());

        type(R.id.business_address, "1 High Street, London");
        // Spaces around the VAT number are stripped before saving, as the stored value shows.
        type(R.id.vat_number, " GB123456789 ");
        ((CompoundButton) view(R.id.tempUnitToggle)).setChecked(true);
        // With the unit toggle checked just before, saving asks to confirm the unit change; the
        // negative button cancels, so no details request is made.
        click(R.id.save_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(requested("POST /api/settings/businessdetails"));

        click(R.id.save_button);
        // The second save is confirmed and goes through.
        confirm();
        awaitToast("Business details saved");
        JsonObject business = stored("businesses", "_id", "biz-1");
        assertEquals("GB123456789", business.get("vatNumber").getAsString());
        assertEquals("1 High Street, London", business.get("billingAddress").getAsString());
        assertEquals("F", business.getAsJsonObject("tempConfig").get("tempUnit").getAsString());
        assertEquals("F", PreferenceStore.fromContext(home).getTempUnit());
        // Back on Home, which reloads its menu and settings as it is shown again: the screen opens on the saved unit.
        home.getSupportFragmentManager().popBackStackImmediate();
        Backend.await(() -> "F".equals(AppConfig.getShortUnit()));
        openFromManage("Business Details");
        // The toggle opens checked, following the saved unit.
        assertTrue(((CompoundButton) view(R.id.tempUnitToggle)).isChecked());
    }

    // ---- business documents -------------------------------------------------------------------------------------

    @Test
    public void aPickedFileIsUploadedListedRenamedAndRemoved() throws IOException {
        openHome(MANAGER, "Manager#2024");
        openFromManage("Documents");
        // The document list is requested before upload is tapped.
        Backend.await(() -> requested("GET /api/settings/documents"));
        // Upload starts a GET_CONTENT picker.
        click(R.id.fragment_documents_upload_button);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(home.getFilesDir(), "haccp-plan.pdf");
        Files.write(picked.toPath(), "%PDF-1.4 plan".getBytes());
        // A file URI for a real file is returned as the pick.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The row shows the file's own name; the stored document has a /files/ URL and type pdf.
        awaitRow(R.id.fragment_documents_recycler_view, "haccp-plan.pdf");
        JsonObject document = stored("documents", "name", "haccp-plan.pdf");
        assertTrue(requested("POST /api/upload"));
        assertTrue(document.get("url").getAsString().contains("/files/"));
        assertEquals("pdf", document.get("type").getAsString());

        awaitRow(R.id.fragment_documents_recycler_view, "haccp-plan.pdf").findViewById(R.id.recycler_view_document_item_edit).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // No id is used for the rename field, so findEditText takes the first EditText under the
        // dialog's window.
        findEditText(rename.getWindow().getDecorView()).setText("HACCP plan");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRow(R.id.fragment_documents_recycler_view, "HACCP plan");
        // The _id is the same, so renaming changed the stored document rather than adding one.
        assertEquals(document.get("_id"), stored("documents", "name", "HACCP plan").get("_id"));

        awaitRow(R.id.fragment_documents_recycler_view, "HACCP plan").findViewById(R.id.recycler_view_document_item_delete).performClick();
        confirm();
        // Removal is a POST to removedoc, and the wait also covers the row leaving the list.
        Backend.await(() -> requested("POST /api/settings/removedoc") && row(home.findViewById(R.id.fragment_documents_recycler_view), "HACCP plan") == null);
        assertNull(stored("documents", "name", "HACCP plan"));
    }

    @Test
    public void aFileFromTheDownloadsProviderIsUploadedUnderItsOwnName() {
        // A content URI whose file name is known only from the DISPLAY_NAME column of the provider
        // registered below.
        Uri download = Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A1000000033");
        // The registered provider answers every query with one row naming the file and reports
        // application/pdf; insert, delete and update do nothing.
        ShadowContentResolver.registerProviderInternal(download.getAuthority(), new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor row = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
                row.addRow(new Object[] {"allergen-matrix.pdf"});
                return row;
            }
            @Override public String getType(Uri uri) { return "application/pdf"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String where, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        // Reading the URI yields these bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(download, new ByteArrayInputStream("%PDF-1.4 matrix".getBytes()));
        openHome(MANAGER, "Manager#2024");
        openFromManage("Documents");
        click(R.id.fragment_documents_upload_button);
        // The pick result carries the content URI itself, so the stored name can only come from
        // the provider's query.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(download));
        awaitRow(R.id.fragment_documents_recycler_view, "allergen-matrix.pdf");
        // The stored type is pdf.
        assertEquals("pdf", stored("documents", "name", "allergen-matrix.pdf").get("type").getAsString());
    }

    /**
     * Depth-first: returns the view itself if it is an EditText, otherwise the first EditText
     * found among its children in order, or null.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
