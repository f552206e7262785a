/*
 * Drives the thermometer screen through the home menu under Robolectric, with a simulated
 * Bluetooth probe and, in some tests, cloud loggers served by the local backend. Before each test,
 * start() gives a fresh backend, clears the static singletons and the simulator registry,
 * registers one probe and grants the scan permissions. Cloud loggers appear only in tests that
 * call cloudKey, because start() clears the key properties. The row helpers read rows through the
 * adapter's getView, which builds unattached views. pickFromMenu instead lays the list out for
 * real, because a row's popup menu needs an on-screen anchor.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;


import com.daldadex.component.activity.DeviceSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import app.ble.CloudAdapter;
import app.ble.Probe;
import app.ble.SimulatedDevice;
import app.ble.ThermalManager;
import app.ble.Thermometer;
import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ThermometerTest {
    /**
     * Both runtime permissions the scan checks. Most tests grant them and one denies them before
     * opening the screen.
     */
    private static final String[] BLUETOOTH_PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    private BackendStub backend;
    private SimulatedDevice probe;

    @Before
    public void start() {
        backend = Backend.start();
        Backend.network(true);
        // These statics can carry over from an earlier test in the same run. Without this reset,
        // an old ThermalManager would keep its device list and an old CloudAdapter its settings.
        ThermalManager.instance = null;
        CloudAdapter.instance = null;
        SimulatedDevice.instances.clear();
        // Points the cloud client at this test's backend. Clearing the key pair means cloud
        // loggers are listed only where a test calls cloudKey.
        System.setProperty("daldadex.cloudUrl", backend.baseUrl());
        System.clearProperty("daldadex.cloudKeyId");
        System.clearProperty("daldadex.cloudSecretId");
        // The 80 and 21.456f here come back in the first test as "Battery : 80%" and, rounded by
        // %.2f, "Temp : 21.46".
        probe = new SimulatedDevice(RuntimeEnvironment.getApplication(), "SIM:01", "Walk-in probe", 80, 21.456f);
        SimulatedDevice.instances.add(probe);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_PERMISSIONS);
    }

    @After
    public void stop() {
        Backend.stop(backend);
    }

    /** Home, More Checks, Thermometers: the screen lists what the scan finds. */
    private HomeActivity openThermometers() {
        HomeActivity home = HomeMenu.open(backend);
        HomeMenu.tap(home, "More Checks", "Thermometers");
        // The list is looked up until it exists, because the screen opened by the tap is not
        // inflated straight away.
        Backend.await(() -> home.findViewById(R.id.thermometer_list) != null);
        return home;
    }

    /** The cloud account's key pair, from the settings the app takes it from. */
    private static void cloudKey(String secretId) {
        System.setProperty("daldadex.cloudKeyId", "6f1c2b7e-3d4a-4e5b-9c6d-7e8f9a0b1c2d");
        System.setProperty("daldadex.cloudSecretId", secretId);
    }

    /**
     * Linear search by displayed name that builds one row view per entry. It returns -1 when no
     * row matches, which is why callers test ">= 0" to check presence.
     */
    private static int rowOf(HomeActivity home, String name) {
        ListView list = home.findViewById(R.id.thermometer_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(text(row(home, i), R.id.deviceName))) return i;
        }
        return -1;
    }

    /**
     * Asks the adapter for a new, unattached view instead of reading the one on screen. Callers
     * therefore fetch the row again after each change to see current text.
     */
    private static View row(HomeActivity home, int index) {
        ListView list = home.findViewById(R.id.thermometer_list);
        return list.getAdapter().getView(index, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string
     * exactly, or null. contentEquals also compares styled CharSequence text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks an entry of the popup menu of the row on screen, which shows in its own window. */
    private static void pickFromMenu(HomeActivity home, int index, String title) {
        ListView list = home.findViewById(R.id.thermometer_list);
        // An unlaid-out ListView has no child views, so it is measured at exactly 1000x2000 and
        // laid out first. Only after that can getChildAt(index) return the row. Child index equals
        // adapter position here only because a fresh layout starts unscrolled at position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(index).findViewById(R.id.menu_img).performClick();
        // Runs the posted work so the popup window exists before the window roots are searched.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The popup is a separate window, so every root WindowManagerGlobal tracks is searched,
        // not just the activity's decor view.
        for (String name : windows.getViewRootNames()) {
            View entry = find(windows.getRootView(name), title);
            if (entry != null && entry.getParent() != null) {
                View item = entry;
                while (!(item.getParent() instanceof ListView)) item = (View) item.getParent();
                ListView menu = (ListView) item.getParent();
                int position = menu.getPositionForView(item);
                menu.performItemClick(item, position, menu.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no window shows an entry with that exact title.
        throw new AssertionError("no menu entry " + title);
    }

    @Test
    public void aFoundThermometerConnectsShowsItsReadingsAndDisconnects() {
        HomeActivity home = openThermometers();
        ListView list = home.findViewById(R.id.thermometer_list);
        // Exactly one row, because the only registered simulator is the one from start().
        Backend.await(() -> list.getCount() == 1);
        assertEquals("Walk-in probe", text(row(home, 0), R.id.deviceName));
        assertEquals("Disconnected", text(row(home, 0), R.id.connectionState));
        assertEquals("Connect", text(row(home, 0), R.id.connectButton));

        row(home, 0).findViewById(R.id.connectButton).performClick();
        // Connecting completes asynchronously, so the state text is polled rather than read once.
        Backend.await(() -> "Connected".equals(text(row(home, 0), R.id.connectionState)));
        assertEquals(String.format("Temp : %.2f Battery : 80%%", 21.46f), text(row(home, 0), R.id.battery_temp));
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.battery_temp).getVisibility());

        // New reading on sensor 0 and a new battery level. The await checks that both reach the
        // row without reconnecting.
        probe.setReading(0, 3.5f);
        probe.setBatteryLevel(75);
        Backend.await(() -> text(row(home, 0), R.id.battery_temp).equals(String.format("Temp : %.2f Battery : 75%%", 3.5f)));

        row(home, 0).findViewById(R.id.connectButton).performClick();
        Backend.await(() -> "Disconnected".equals(text(row(home, 0), R.id.connectionState)));
        assertFalse(probe.isConnected());

        // Moves the main looper's clock on 10 s so that timed callbacks run. After that, the
        // status line reports the count found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Backend.await(() -> "1 thermometer(s) found".contentEquals(((TextView) home.findViewById(R.id.thermometer_status)).getText()));
    }

    @Test
    public void theScanWaitsForTheBluetoothPermissions() throws Exception {
        // Denied before the screen opens, so the scan's own permission check fails and it has to
        // ask.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(BLUETOOTH_PERMISSIONS);
        HomeActivity home = openThermometers();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Compared as lists, so both permissions must be requested together and in this order.
        assertEquals(Arrays.asList(BLUETOOTH_PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        assertEquals(0, ((ListView) home.findViewById(R.id.thermometer_list)).getCount());
        // The manifest declares what the scan asks for.
        assertTrue(Arrays.asList(home.getPackageManager().getPackageInfo(home.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
                .containsAll(Arrays.asList(BLUETOOTH_PERMISSIONS)));

        // Scan tapped again while the request is unanswered: Android answers that second request at once with nothing granted.
        home.findViewById(R.id.thermometer_scan).performClick();
        assertEquals(home.getString(R.string.thermometer_permission_required),
                ((TextView) home.findViewById(R.id.thermometer_status)).getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BLUETOOTH_PERMISSIONS);
        // The permission answer is delivered by hand. The grant comes first so that a recheck
        // inside the callback also passes. The scan then resumes and lists the probe.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Backend.await(() -> ((ListView) home.findViewById(R.id.thermometer_list)).getCount() == 1);
    }

    @Test
    public void theRowMenuShowsInfoOpensSettingsAndDeletes() {
        HomeActivity home = openThermometers();
        ListView list = home.findViewById(R.id.thermometer_list);
        Backend.await(() -> list.getCount() == 1);

        pickFromMenu(home, 0, "Info");
        TextView info = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(info.getText().toString().contains("Address: SIM:01"));
        assertTrue(info.getText().toString().contains("Sensor 0 type: Simulated"));
        ShadowDialog.getLatestDialog().dismiss();

        pickFromMenu(home, 0, "Settings");
        // Settings starts DeviceSettingsActivity and names the device by the "deviceaddress"
        // extra.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("SIM:01", settings.getStringExtra("deviceaddress"));
        // The activity is built from the captured intent, as Android would start it.
        DeviceSettingsActivity screen = Robolectric.buildActivity(DeviceSettingsActivity.class, settings).setup().get();
        assertEquals("Walk-in probe", ((TextView) screen.findViewById(R.id.device_settings_name)).getText().toString());
        screen.findViewById(R.id.device_settings_fahrenheit).performClick();
        // The unit is checked on the probe object itself, so the settings screen changes the
        // device and not only what is shown.
        assertEquals(Thermometer.TemperatureUnit.FAHRENHEIT, probe.getUnit(Probe.SensorType.TEMPERATURE));

        pickFromMenu(home, 0, "Delete");
        Backend.await(() -> list.getCount() == 0);
        // Delete removes the device from ThermalManager as well as from the list.
        assertTrue(ThermalManager.getInstance(home).getDevices().isEmpty());
    }

    @Test
    public void cloudLoggersOfTheAccountAreListedAndAConnectedOneShowsItsCachedState() {
        cloudKey("0a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d");
        HomeActivity home = openThermometers();
        // Waits until both cloud loggers are listed. Other rows, such as the simulated probe, may
        // also be present.
        Backend.await(() -> rowOf(home, "Cold room logger") >= 0 && rowOf(home, "10223345 ThermaQ") >= 0);
        // requests() records each call as a method, a path and an operation name, so this shows
        // the account's connections were fetched.
        assertTrue(backend.requests().contains("POST /externalapp.asmx GetMyConnectionsEx2"));

        row(home, rowOf(home, "Cold room logger")).findViewById(R.id.connectButton).performClick();
        Backend.await(() -> "Connected".equals(text(row(home, rowOf(home, "Cold room logger")), R.id.connectButton)));
        View logger = row(home, rowOf(home, "Cold room logger"));
        // 3.4 and 83 come from the cached instrument info, fetched once the logger connects.
        assertEquals(String.format("Temp : %.2f Battery : 83%%", 3.4f), text(logger, R.id.battery_temp));
        assertTrue(backend.requests().contains("POST /externalapp.asmx GetCachedInstrumentInfo"));
        // Assumes the list shows ThermalManager's devices in the same order, so a row index picks
        // the matching device.
        Thermometer device = ThermalManager.getInstance(home).getDevices().get(rowOf(home, "Cold room logger"));
        assertEquals(3.4f, device.getSensor(0).getMinValue(), 0.01f);
        assertEquals("Cold room", device.getSensor(0).getLabel());
        // The one-sensor logger takes a new unit.
        pickFromMenu(home, rowOf(home, "Cold room logger"), "Settings");
        Robolectric.buildActivity(DeviceSettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get()
                .findViewById(R.id.device_settings_fahrenheit).performClick();
        // Taken, signature and all: the logger then waits for the instrument's next broadcast.
        Backend.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith(": Client settings request")));

        // logger is the earlier unattached row view. The test relies on its button still acting on
        // the same logger.
        logger.findViewById(R.id.connectButton).performClick();
        Backend.await(() -> "Disconnected".equals(text(row(home, rowOf(home, "Cold room logger")), R.id.connectionState)));
        // Connected again, it shows the unit and name it holds once the logger broadcasts after the request (polls 10 s apart).
        row(home, rowOf(home, "Cold room logger")).findViewById(R.id.connectButton).performClick();
        // Each poll advances the looper clock by 1 s. The 10 s gap between logger polls therefore
        // passes within about ten polls. The wait ends only when both the unit and the label
        // match.
        Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return device.getUnit(Probe.SensorType.TEMPERATURE) == Thermometer.TemperatureUnit.FAHRENHEIT && "Cold room".equals(device.getSensor(0).getLabel());
        });
    }

    @Test
    public void anUncalibratedSimulatorIsNotListedAndAnUnknownAddressHasNoSettings() {
        // A simulator marked uncalibrated is left out of the scan results, so the scan below finds
        // nothing.
        probe.calibrated = false;
        HomeActivity home = openThermometers();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Backend.await(() -> "0 thermometer(s) found".contentEquals(((TextView) home.findViewById(R.id.thermometer_status)).getText()));
        assertEquals(0, ((ListView) home.findViewById(R.id.thermometer_list)).getCount());

        // An address no scan has found makes the settings screen show a toast and finish itself
        // rather than open.
        DeviceSettingsActivity screen = Robolectric.buildActivity(DeviceSettingsActivity.class,
                new Intent(home, DeviceSettingsActivity.class).putExtra("deviceaddress", "SIM:99")).setup().get();
        assertEquals("Thermometer not found", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongCloudKeyListsNoLogger() {
        // A secret other than the one the logger-listing test uses.
        cloudKey("0a1b2c3d-4e5f-4a6b-8c7d-000000000000");
        HomeActivity home = openThermometers();
        // The cloud part of the scan reports failure first. After 10 s of looper time, the
        // Bluetooth scan still lists the probe on its own.
        Backend.await(() -> "Scan failed: unspecified scan failure".contentEquals(((TextView) home.findViewById(R.id.thermometer_status)).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Backend.await(() -> "1 thermometer(s) found".contentEquals(((TextView) home.findViewById(R.id.thermometer_status)).getText()));
        assertEquals(1, ((ListView) home.findViewById(R.id.thermometer_list)).getCount());
        assertEquals("Walk-in probe", text(row(home, 0), R.id.deviceName));
    }
}
