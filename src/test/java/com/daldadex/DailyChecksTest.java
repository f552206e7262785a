/*
 * Drives each daily check screen reached through Home's More Checks menu and fills its form
 * through the real views. It then reads back what the backend store received. Before each test a
 * backend is started and the network switched on, and Home is opened against that backend. After
 * each test the backend is stopped. Saved records are read through saved, which filters the
 * store's saved checks by their type field, and each step waits on the toast it expects. The final
 * test turns the network off to follow one check through the offline preference queue and its
 * later sync.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.PreferenceStore;

import com.daldadex.customui.apiresponsemodels.SupplierResponseModel;
import com.daldadex.model.FileUploadViewModel;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** The fixed daily checks, each opened from Home's "More Checks" tile, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DailyChecksTest {
    /**
     * Set in openHome and stopped in stopBackend; every store read and request-log check in the
     * tests goes through this one instance.
     */
    private BackendStub backend;
    private HomeActivity home;

    @Before
    public void openHome() {
        backend = Backend.start();
        Backend.network(true);
        // Home is opened against this backend, so every check screen reached from it writes to the
        // store that saved reads.
        home = HomeMenu.open(backend);
    }

    @After
    public void stopBackend() {
        Backend.stop(backend);
    }

    /** Taps "More Checks" on Home, then the sub-menu item of that title. */
    private void open(String item) {
        HomeMenu.tap(home, "More Checks", item);
    }

    /**
     * A RecyclerView attaches its rows only during a layout pass, so the list is measured at an
     * exact 1000 px width and up to 20000 px tall and then laid out before the children are
     * collected. Rows past that height would not be attached. The list is built afresh on each
     * call, so callers fetch it again after a click changes the rows.
     */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private List<JsonObject> saved(String type) {
        // Locks on the store object while filtering, so no other code holding that lock changes
        // the saved checks mid-read. toList returns an unmodifiable snapshot.
        synchronized (backend.store()) {
            return backend.store().savedChecks().stream().filter(c -> type.equals(c.get("type").getAsString())).toList();
        }
    }

    /** Taps a button that ignores taps within 300 ms of the last one (the emulated clock starts near 0). */
    private void tap(int button) {
        // Idling the main looper for a second moves the emulated clock well past the 300 ms
        // window. It also runs any main-thread work left pending by the previous step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(button).performClick();
    }

    private void awaitToast(String text) {
        try {
            // String.valueOf turns a missing toast into the text null, so the match simply fails
            // instead of throwing.
            Backend.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } catch (AssertionError e) {
            // A failed wait is replaced by an error naming the toast actually shown and the
            // requests the backend recorded, so the failure shows whether the save was sent at
            // all.
            throw new AssertionError("shown: " + ShadowToast.getTextOfLatestToast() + ", requests: " + backend.requests());
        }
    }

    @Test
    public void aProbeCheckIsSavedWithBothTestsAndTheBattery() {
        // Counts the existing probe checks first, so the size assertion below checks for exactly
        // one new record rather than an absolute total.
        int before = saved("probe").size();
        open("Probe Check");
        RecyclerView items = home.findViewById(R.id.fragment_probe_check_recycler_view_probe_check_list);
        CompoundButton working = home.findViewById(R.id.fragment_probe_check_is_probe_working_switch);
        // Ticking the first row alone leaves the working switch off. Only once the second row is
        // also ticked does it turn on, and both test flags are then saved as true.
        rows(items).get(0).performClick();
        assertEquals(false, working.isChecked());
        rows(items).get(1).performClick();
        assertTrue(working.isChecked());
        // This checkbox is what makes isBatteryChanged true in the saved record.
        home.findViewById(R.id.checkbox).performClick();
        tap(R.id.fragment_probe_check_button_save_log);
        awaitToast("Check saved");
        List<JsonObject> probes = saved("probe");
        assertEquals(before + 1, probes.size());
        JsonObject probe = probes.get(probes.size() - 1);
        assertTrue(probe.get("isIceTestWorking").getAsBoolean() && probe.get("isBoilingWaterTestWorking").getAsBoolean());
        assertTrue(probe.get("isBatteryChanged").getAsBoolean());
        assertEquals("loc-1", probe.get("locationId").getAsString());
    }
    @Test
    public void aDeliveryIsSavedWithItsUploadedInvoice() throws Exception {
        open("Delivery Check");
        Spinner supplier = home.findViewById(R.id.fragment_delivery_check_supplier_spinner);
        // Position 0 of the supplier list is Fresh Farm Produce, which is saved under its id
        // sup-1. Position 0 of the packaging list is saved as Good.
        assertEquals("Fresh Farm Produce", ((SupplierResponseModel) supplier.getItemAtPosition(0)).getName());
        supplier.setSelection(0);
        ((Spinner) home.findViewById(R.id.fragment_delivery_check_packaging_state_spinner)).setSelection(0);
        // Saving before an invoice number is typed must be refused, with the toast and a Required
        // error on that field.
        tap(R.id.fragment_delivery_check_button_save_log);
        awaitToast("All Fields Are Mandatory");
        assertEquals("Required", ((EditText) home.findViewById(R.id.fragment_delivery_check_edit_text_invoice_number)).getError().toString());

        ((EditText) home.findViewById(R.id.fragment_delivery_check_edit_text_invoice_number)).setText("INV-77");
        ((EditText) home.findViewById(R.id.fragment_delivery_check_edit_text_product_name)).setText("Carrots");
        // The file holds four bytes, so the uploaded file record later reports size 4.
        File photo = File.createTempFile("invoice", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4});
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The resolver answers the picked gallery URI with this one-row cursor, whose DATA column
        // holds the temp file's path; that is how the screen reaches the file behind the content
        // URI.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][] {{photo.getAbsolutePath()}});
        shadowOf(home.getContentResolver()).setCursor(picked, row);
        home.findViewById(R.id.button_upload_invoice).performClick();
        // The upload button opens a popup. Its gallery entry starts an ACTION_PICK activity for
        // result, which the test answers with the prepared URI.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_photo_gallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ListView files = HomeMenu.shown(home).requireView().findViewById(R.id.listView);
        // Waits until the upload shows in the fragment's list with state 55. The URL read next is
        // the one the saved delivery must reference.
        Backend.await(() -> files.getCount() == 1 && ((FileUploadViewModel) files.getItemAtPosition(0)).getState() == 55);
        String url = ((FileUploadViewModel) files.getItemAtPosition(0)).getUrl();
        // The row name comes from the temp file's own name, taken from the path in the cursor.
        assertEquals(photo.getName(), ((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.name)).getText().toString());
        // The camera writes its photo through the app's file provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Declaring a camera feature and a resolvable capture activity lets the camera entry start
        // its capture intent, so its output URI can be inspected.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "Camera";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        home.findViewById(R.id.button_upload_invoice).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_camera).performClick();
        Uri output = shadowOf(home).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.daldadex.fileprovider", output.getAuthority());

        tap(R.id.fragment_delivery_check_button_save_log);
        awaitToast("Check saved");
        List<JsonObject> deliveries = saved("delivery");
        JsonObject delivery = deliveries.get(deliveries.size() - 1);
        assertEquals("sup-1", delivery.get("supplier").getAsString());
        assertEquals("INV-77", delivery.get("invoiceNumber").getAsString());
        assertEquals("Good", delivery.get("packagingState").getAsString());
        // The delivery's first URL must equal the one the list showed, and must end with /files/
        // plus the stored file record's id, which ties the saved check to the uploaded file.
        assertEquals(url, delivery.getAsJsonArray("urls").get(0).getAsString());
        JsonObject stored = backend.store().table("files").get(0);
        assertTrue(url.endsWith("/files/" + stored.get("_id").getAsString()));
        assertEquals(4, stored.get("size").getAsInt());
    }
    @Test
    public void anInjuryNeedsItsTypeAndIsSavedWithTheComment() {
        open("Injury Log");
        ((EditText) home.findViewById(R.id.fragment_injury_log_edit_text_comments)).setText("Cut finger on the slicer");
        tap(R.id.fragment_injury_check_button_save_log);
        awaitToast("Please select type of injury");
        // The refused attempt must not reach the store at all.
        assertTrue(saved("injury").isEmpty());
        ((Spinner) home.findViewById(R.id.fragment_injury_check_injury_type_spinner)).setSelection(0);
        tap(R.id.fragment_injury_check_button_save_log);
        awaitToast("Check saved");
        // Injury type position 0 is saved as Cut, and the comment text is saved under summary.
        JsonObject injury = saved("injury").get(0);
        assertEquals("Cut", injury.get("injuryType").getAsString());
        assertEquals("Cut finger on the slicer", injury.get("summary").getAsString());
    }

    @Test
    public void aStructureCheckNeedsAComment() {
        open("Structure Check");
        ((Spinner) home.findViewById(R.id.fragment_structure_check_injury_type_spinner)).setSelection(3);
        // Position 3 of the type spinner, saved below as Drains, still cannot be saved without a
        // comment.
        tap(R.id.fragment_structure_button_save_log);
        awaitToast("Comment is mandatory");
        ((EditText) home.findViewById(R.id.fragment_structure_edit_text_comments)).setText("Drain cover cracked");
        tap(R.id.fragment_structure_button_save_log);
        awaitToast("Check saved");
        JsonObject structure = saved("structure").get(0);
        assertEquals("Drains", structure.get("structureCheckType").getAsString());
        assertEquals("Drain cover cracked", structure.get("summary").getAsString());
    }
    @Test
    public void aPestCheckIsSavedWithAnUploadedPdf() {
        open("Pest Control");
        ((Spinner) home.findViewById(R.id.fragment_pest_check_pest_type_spinner)).setSelection(1);
        tap(R.id.fragment_pest_check_button_save_log);
        awaitToast("Comment is mandatory");

        Uri picked = Uri.parse("content://documents.example/report/3");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
        // The size column says 9, the byte length of the %PDF-1.4 header plus its newline that the
        // resolver serves as the file's content.
        row.setResults(new Object[][] {{"pest-visit.pdf", 9}});
        shadowOf(home.getContentResolver()).setCursor(picked, row);
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("%PDF-1.4\n".getBytes()));
        home.findViewById(R.id.button_upload_invoice).performClick();
        // This time the popup's document entry starts the picker, and the stored file's type is
        // later expected to be application/pdf.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_document).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ListView files = HomeMenu.shown(home).requireView().findViewById(R.id.listView);
        Backend.await(() -> files.getCount() == 1 && ((FileUploadViewModel) files.getItemAtPosition(0)).getState() == 55);

        ((EditText) home.findViewById(R.id.fragment_pest_control_edit_text_comments)).setText("Droppings behind the fridge");
        tap(R.id.fragment_pest_check_button_save_log);
        awaitToast("Check saved");
        JsonObject pest = saved("pest").get(0);
        // Pest type position 1 is saved as Droppings, under the field signofPest as it is spelled.
        assertEquals("Droppings", pest.get("signofPest").getAsString());
        assertEquals(((FileUploadViewModel) files.getItemAtPosition(0)).getUrl(), pest.getAsJsonArray("urls").get(0).getAsString());
        assertEquals("application/pdf", backend.store().table("files").get(0).get("type").getAsString());
    }
    @Test
    public void aFourWeeklyReviewNeedsTheDetailsOfAProblem() {
        open("Four Weekly Review");
        home.findViewById(R.id.yes_radio1).performClick();
        home.findViewById(R.id.no_radio2).performClick();
        // After these two answers, submitting asks for the description and the action, and the
        // saved review is then flagged as a problem.
        home.findViewById(R.id.submit_review).performClick();
        awaitToast("Please fill description and what did you do about it?");
        ((EditText) home.findViewById(R.id.description_edit_text)).setText("Fridge 2 ran warm");
        ((EditText) home.findViewById(R.id.what_did_you_do_edit_text)).setText("Called the engineer");
        home.findViewById(R.id.submit_review).performClick();
        awaitToast("Check saved");
        JsonObject review = saved("fourweekly").get(0);
        assertTrue(review.get("isProblem").getAsBoolean());
        assertEquals("Called the engineer", review.get("action").getAsString());
        // The month comes from the current date, so it is compared against the device clock's
        // month.
        assertEquals(LocalDate.now().getMonthValue(), review.get("month").getAsInt());
    }
    @Test
    public void aCheckSavedOfflineIsQueuedAndSentWhenTheNetworkIsBack() {
        // The queue is read straight from preferences, so the test sees exactly what the app
        // stored while offline.
        PreferenceStore prefs = PreferenceStore.fromContext(home);
        prefs.setMigrateToKotlin(true); // the app's launch has run its one-time queue migration
        open("Injury Log");
        // Going offline only after the screen is open means just the save takes the offline path.
        Backend.network(false);
        ((Spinner) home.findViewById(R.id.fragment_injury_check_injury_type_spinner)).setSelection(1);
        ((EditText) home.findViewById(R.id.fragment_injury_log_edit_text_comments)).setText("Steam burn");
        tap(R.id.fragment_injury_check_button_save_log);
        awaitToast("Check saved will be inserted when you are Online");
        // While offline, the check reaches no store and is held as exactly one queue entry.
        assertTrue(saved("injury").isEmpty());
        assertEquals(1, prefs.getOfflineQueue().size());

        // Remembers the queued entry, so the wait below can tell when that one, and not the later
        // one, has left the queue.
        String sent = prefs.getOfflineQueue().iterator().next();
        Backend.network(true);
        // The connectivity broadcast is delivered when the main looper idles, and it starts
        // sending the queue now that the network is back.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // A check queued while the batch is under way is kept for the next one.
        String later = "{\"locationId\":\"loc-1\",\"type\":\"injury\",\"data\":{\"comment\":\"Cut finger\"}}";
        prefs.addOfflineQueueItem(later);
        // Waits for the sync request and for the sent entry to leave the queue. The set must then
        // hold only the entry added mid-batch, so finishing a batch removes only what it sent.
        Backend.await(() -> backend.requests().contains("POST /api/settings/sync") && !prefs.getOfflineQueue().contains(sent));
        assertEquals(Set.of(later), prefs.getOfflineQueue());
        JsonObject injury = saved("injury").get(0);
        assertEquals("Burn", injury.get("injuryType").getAsString());
        // Once it is sent, the queued check is stored with the user id u-manager.
        assertEquals("u-manager", injury.get("userId").getAsString());
    }
}
