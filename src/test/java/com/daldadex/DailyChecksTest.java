package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** The fixed daily checks, each opened from Home's "More Checks" tile, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DailyChecksTest {
    private BackendStub backend;
    private HomeActivity home;

    @Before
    public void openHome() {
        backend = Backend.start();
        Backend.network(true);
        Backend.signIn("manager@riverside.example", "Manager#2024");
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        Backend.await(() -> backend.requests().contains("GET /api/custom/v2/get/biz-1/loc-1") && tiles().getCount() > 0);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private ListView tiles() {
        return home.findViewById(R.id.listView);
    }

    /** Taps "More Checks" on Home, then the sub-menu item of that title. */
    private void open(String item) {
        for (int i = 0; i < tiles().getCount(); i++) {
            View label = tiles().getAdapter().getView(i, null, tiles()).findViewById(R.id.label);
            if ("More Checks".contentEquals(((TextView) label).getText())) label.performClick();
        }
        Backend.await(() -> home.findViewById(R.id.fragment_sub_menu_recycler_view) != null);
        RecyclerView menu = home.findViewById(R.id.fragment_sub_menu_recycler_view);
        for (View row : rows(menu)) {
            if (shows(row, item)) row.performClick();
        }
        Backend.await(() -> true);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (!(view instanceof android.view.ViewGroup)) return false;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 20000);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private List<JsonObject> saved(String type) {
        synchronized (backend.store()) {
            return backend.store().savedChecks().stream().filter(c -> type.equals(c.get("type").getAsString())).toList();
        }
    }

    /** Taps a button that ignores taps within 300 ms of the last one (the emulated clock starts near 0). */
    private void tap(int button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.findViewById(button).performClick();
    }

    private void awaitToast(String text) {
        try { Backend.await(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))); } catch (AssertionError e) { throw new AssertionError(ShadowToast.getTextOfLatestToast() + " " + backend.requests()); }
    }

    @Test
    public void aProbeCheckIsSavedWithBothTestsAndTheBattery() {
        int before = saved("probe").size();
        open("Probe Check");
        RecyclerView items = home.findViewById(R.id.fragment_probe_check_recycler_view_probe_check_list);
        CompoundButton working = home.findViewById(R.id.fragment_probe_check_is_probe_working_switch);
        rows(items).get(0).performClick();
        assertEquals(false, working.isChecked());
        rows(items).get(1).performClick();
        assertTrue(working.isChecked());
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
}
