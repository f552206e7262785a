package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class LogsScreensTest {
    private BackendStub backend;
    private HomeActivity home;

    @Before
    public void openHome() {
        backend = Backend.start();
        Backend.network(true);
        home = HomeMenu.open(backend, "manager@riverside.example", "Manager#2024");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void deliveryInvoicesAreFilteredByLocationAndOpenedByTheirUrl() {
        HomeMenu.tap(home, "Manage", "Invoices");
        RecyclerView list = home.findViewById(R.id.recycler);
        HomeMenu.assertShows(list, "INV-2001");
        HomeMenu.assertShows(list, "INV-1001");

        Spinner locations = home.findViewById(R.id.spinner);
        locations.measure(0, 0);
        locations.layout(0, 0, 1000, 100);
        assertEquals("Riverside Kitchen - High Street", locations.getAdapter().getItem(1).toString());
        locations.setSelection(1, false);
        Backend.await(() -> HomeMenu.rows(list).size() == 1);
        assertFalse(HomeMenu.rows(list).get(0).contains("INV-2001"));

        HomeMenu.row(list, "INV-1001").findViewById(R.id.view_invoices).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://files.riverside.example/invoices/INV-1001.pdf", opened.getDataString());
    }
}
