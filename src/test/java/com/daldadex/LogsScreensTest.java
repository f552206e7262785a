/*
 * Robolectric tests that drive Home's Manage menu through HomeMenu against a BackendStub: the
 * invoice list and its location filter, the paged list of saved logs, emailing and downloading the
 * report, the paid-plan gate on a custom report range, and the dashboard's chart and logs. Before
 * each test a fresh backend is started with the network on and Home is opened as the manager;
 * after each test the backend is stopped. Some tests reopen Home as another user and replace the
 * field. Results are read from the backend's store and request log and from the Toast, Dialog and
 * DownloadManager shadows. Conditions that settle later are polled with Backend.await rather than
 * checked once.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import com.daldadex.component.fragment.kotlin.KLLocationViewLogFragment;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class LogsScreensTest {
    private BackendStub backend;
    private HomeActivity home;

    /**
     * The backend has to be started and the network turned on before HomeMenu.open, because open
     * signs in and then waits for the custom template and the Home tiles to load.
     */
    @Before
    public void openHome() {
        backend = Backend.start();
        Backend.network(true);
        home = HomeMenu.open(backend, "manager@riverside.example", "Manager#2024");
    }

    /**
     * Stopping the backend after every test means the next test starts from a backend it started
     * itself.
     */
    @After
    public void stopBackend() {
        Backend.stop(backend);
    }

    @Test
    public void deliveryInvoicesAreFilteredByLocationAndOpenedByTheirUrl() {
        // Both invoices must show before filtering, so that the single row left after the filter
        // can be compared against this full list.
        HomeMenu.tap(home, "Manage", "Invoices");
        RecyclerView list = home.findViewById(R.id.recycler);
        HomeMenu.assertShows(list, "INV-2001");
        HomeMenu.assertShows(list, "INV-1001");

        Spinner locations = home.findViewById(R.id.spinner);
        // The spinner is measured and laid out so that its adapter can be read. Item 1 is asserted
        // to be the High Street location before it is picked, so the filter below is known to
        // target that location.
        locations.measure(0, 0);
        locations.layout(0, 0, 1000, 100);
        assertEquals("Riverside Kitchen - High Street", locations.getAdapter().getItem(1).toString());
        locations.setSelection(1, false);
        // The filter may apply after a delay, so the test polls until exactly one row is left.
        // That row must not be INV-2001, which shows the other location's invoice was removed.
        Backend.await(() -> HomeMenu.rows(list).size() == 1);
        assertFalse(HomeMenu.rows(list).get(0).contains("INV-2001"));

        // The row's view button must start an ACTION_VIEW intent on the invoice's PDF URL. The
        // intent is read from the activity shadow's queue of started activities.
        HomeMenu.row(list, "INV-1001").findViewById(R.id.view_invoices).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://files.riverside.example/invoices/INV-1001.pdf", opened.getDataString());
    }

    @Test
    public void aFilteredInvoiceRowShowsOnlyItsOwnTemperature() {
        home = HomeMenu.open(backend, "admin@riverside.example", "Admin#2024");
        HomeMenu.tap(home, "Manage", "Invoices");
        RecyclerView list = home.findViewById(R.id.recycler);
        // In the unfiltered list, "4 C" is shown. HomeMenu.select sets position 2 and then lays
        // the spinner out, so the selection listener fires as it would after a touch. Once only
        // INV-2001 is left, that row must not carry the "4 C" temperature from the other invoice.
        HomeMenu.assertShows(list, "4 C");
        HomeMenu.select(home.findViewById(R.id.spinner), 2);
        Backend.await(() -> HomeMenu.rows(list).size() == 1 && HomeMenu.rows(list).get(0).contains("INV-2001"));
        assertFalse(HomeMenu.rows(list).get(0).contains("4 C"));
    }

    /**
     * String.valueOf turns a missing toast (null) into "null". The check then just keeps polling
     * instead of throwing.
     */
    private void awaitToast(String text) {
        Backend.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void savedLogsLoadThirtyAPageAndTheNextOnScrolling() {
        // This inserts 35 probe checks for today, timed from 00:01 to 00:35 because the hour is
        // i/60 and the minute is i%60. For example, i = 35 gives T00:35:00.000Z, which makes check
        // 35 the newest.
        for (int i = 1; i <= 35; i++) {
            JsonObject check = new JsonObject();
            check.addProperty("type", "probe");
            check.addProperty("name", "Probe Check " + i);
            check.addProperty("businessId", "biz-1");
            check.addProperty("locationId", "loc-1");
            check.addProperty("house", "boh");
            check.addProperty("userId", "u-emp-1");
            check.addProperty("entryTime", LocalDate.now() + String.format("T%02d:%02d:00.000Z", i / 60, i % 60));
            backend.store().insert("savedChecks", check);
        }
        HomeMenu.tap(home, "Manage", "View Logs");
        RecyclerView list = home.findViewById(R.id.fragment_view_log_recycler_view_logs);
        Backend.await(() -> list.getAdapter().getItemCount() > 0);
        // The first page holds 30 items, with the newest first. Row 0 must start with "Probe Check
        // 35" followed on the next line by the user's name.
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals("Probe Check 35\nBen Carter", HomeMenu.rows(list).get(0).substring(0, "Probe Check 35\nBen Carter".length()));
        android.view.View row = HomeMenu.row(list, "Probe Check 35");
        // The time label's left edge must be to the right of the date label's right edge, so the
        // two do not overlap once the row is laid out.
        org.junit.Assert.assertTrue("the date and the time run together", row.findViewById(R.id.recycler_view_fragment_view_log_item_text_view_time).getLeft()
                > row.findViewById(R.id.recycler_view_fragment_view_log_item_text_view_date).getRight());

        // Scrolling far past the end loads the next page. The total of 38 includes checks in the
        // store other than the 35 inserted here, such as the Delivery Check and another user's
        // Probe Check asserted below.
        list.scrollBy(0, 100_000);
        Backend.await(() -> list.getAdapter().getItemCount() == 38);
        HomeMenu.assertShows(list, "Delivery Check");
        HomeMenu.assertShows(list, "Probe Check\nMark Patel");
    }

    @Test
    public void theReportIsEmailedToTheAddedAddressesAndDownloaded() {
        HomeMenu.tap(home, "Manage", "View Logs");
        Backend.await(() -> home.findViewById(R.id.bottom_layout).isShown());
        // The invalid address is rejected with a toast. Only the valid address is added, so the
        // stored report email holds a one-element array.
        home.findViewById(R.id.button_export).performClick();
        Dialog export = ShadowDialog.getLatestDialog();
        EditText email = export.findViewById(R.id.emails_edit_text);
        email.setText("not-an-email");
        export.findViewById(R.id.add_email).performClick();
        awaitToast("Please enter a valid email address");
        email.setText("owner@riverside.example");
        export.findViewById(R.id.add_email).performClick();
        export.findViewById(R.id.send_email_button).performClick();
        awaitToast("Report sent to owner@riverside.example");
        assertEquals("[\"owner@riverside.example\"]", backend.store().table("reportEmails").get(0).get("emails").toString());

        // The download dialog's confirm button uses the same send_email_button id. The report id
        // stored by the backend is then used to build the expected download URL.
        home.findViewById(R.id.button_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_email_button).performClick();
        awaitToast("Report ready");
        String id = backend.store().table("reports").get(0).get("_id").getAsString();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        // Request ids need not start at 0, so ids are probed upward until one is found. The count
        // of 1 asserted just above means a request exists for the loop to find.
        DownloadManager.Request request = null;
        for (long i = 0; request == null; i++) request = shadow.getRequest(i);
        assertEquals(backend.baseUrl() + "/reports/" + id + ".pdf", shadowOf(request).getUri().toString());
    }

    @Test
    public void theCustomReportRangeOpensOnceThePaidPlanIsBought() {
        // On the free plan, the custom range only shows a toast and the date selection stays
        // hidden. HomeMenu.purchase then opens Home twice: the first time syncs the subscription,
        // and the second shows the paid menu, where the date layout opens.
        HomeMenu.tap(home, "Manage", "View Logs");
        Backend.await(() -> home.findViewById(R.id.bottom_layout).isShown());
        home.findViewById(R.id.button_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_select).performClick();
        awaitToast("Feature not available in free version");
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.date_select_layout).isShown());

        home = HomeMenu.purchase(backend, "manager@riverside.example", "Manager#2024");
        HomeMenu.tap(home, "Manage", "View Logs");
        Backend.await(() -> home.findViewById(R.id.bottom_layout).isShown());
        home.findViewById(R.id.button_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_select).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.date_select_layout).isShown());
    }

    @Test
    public void theDashboardListsTheLocationsAndALocationOpensItsChartAndLogs() {
        // The admin sees the dashboard. Tapping a location row opens KLLocationViewLogFragment,
        // which is found by searching nested fragment managers. Its first bar dataset must have
        // "delivery" as its first stack label, 7 entries, and a y value of 1 at index 3. Its log
        // list must show the Delivery Check but not Fridge Temperatures.
        home = HomeMenu.open(backend, "admin@riverside.example", "Admin#2024");
        HomeMenu.tap(home, "Manage", "Dashboard");
        RecyclerView dashboard = home.findViewById(R.id.recycler_view);
        HomeMenu.assertShows(dashboard, "Riverside Kitchen - Harbour");
        HomeMenu.assertShows(dashboard, "Fridge Temperatures");

        HomeMenu.row(dashboard, "Riverside Kitchen - Harbour").performClick();
        Backend.await(() -> HomeMenu.find(home.getSupportFragmentManager(), KLLocationViewLogFragment.class) != null);
        BarChart chart = home.findViewById(R.id.chart_layout);
        Backend.await(() -> chart.getData() != null);
        BarDataSet bars = (BarDataSet) chart.getData().getDataSetByIndex(0);
        assertEquals("delivery", bars.getStackLabels()[0]);
        assertEquals(7, bars.getEntryCount());
        assertEquals(1f, bars.getEntryForIndex(3).getY(), 0f);
        RecyclerView logs = HomeMenu.find(home.getSupportFragmentManager(), KLLocationViewLogFragment.class).requireView().findViewById(R.id.recycler_view);
        HomeMenu.assertShows(logs, "Delivery Check");
        assertFalse(HomeMenu.rows(logs).stream().anyMatch(r -> r.contains("Fridge Temperatures")));
    }
}
