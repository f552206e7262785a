/*
 * Robolectric tests for check reminders opened from Home's Manage menu, the AlarmManager alarms
 * and notifications that enabled reminders produce, and push messages handled by
 * FCMMessageReceivedService. Before each test, signedIn starts a BackendStub, turns on the network
 * and signs in the manager. Home is then built directly by home(backend), which waits for the
 * custom template and the tile list. The find helper locates views by exact text inside ListViews,
 * whose rows it builds through the adapter, and inside RecyclerViews, which it lays out first.
 * Saved reminders are read back from the backend's reminders table, and alarms from the
 * AlarmManager shadow.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionStore;
import app.settings.PreferenceStore;
import app.support.CustomDataHolder;

import com.daldadex.component.customview.KLWheelPicker;
import com.daldadex.component.fragment.kotlin.auth.KLLoginActivity;
import com.daldadex.notifications.FCMMessageReceivedService;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendStub;

/** Check reminders from Home's menu, the alarms and notifications they give, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    /**
     * This is the request the reminder editor sends when saving for loc-1. If it is missing from
     * the request log, no save reached the backend.
     */
    private static final String SAVE = "POST /api/settings/notification/loc-1";
    private BackendStub backend;
    /**
     * This is the application context, used for system services, preferences and local broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The stand-in started, with the manager (who has the Manage menu) signed in. */
    static BackendStub signedIn() {
        // Sign-in happens here, before any Home exists, so home(backend) can build the activity
        // right away without signing in itself.
        BackendStub backend = Backend.start();
        Backend.network(true);
        Backend.signIn("manager@riverside.example", "Manager#2024");
        return backend;
    }

    @Before
    public void startBackend() {
        backend = signedIn();
    }

    @After
    public void stopBackend() {
        Backend.stop(backend);
    }

    static HomeActivity home(BackendStub backend) {
        // This waits only until the template has loaded and the tile list exists, not until the
        // list has rows.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        Backend.await(() -> CustomDataHolder.Companion.getInstance().getCustomTemplate() != null && home.findViewById(R.id.listView) != null);
        return home;
    }

    private HomeActivity home() {
        return home(backend);
    }

    /**
     * A depth-first search that returns the first TextView whose text exactly equals the given
     * text, or null if none does. A ListView's rows are built through its adapter's getView and
     * searched; these rows are new views, not the list's own children. A RecyclerView is measured
     * unspecified and laid out at 1000×4000 first, so that its children exist. Every ViewGroup,
     * including a ListView, then has its attached children searched.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ListView list) {
            for (int i = 0; i < list.getCount(); i++) {
                View row = find(list.getAdapter().getView(i, null, list), text);
                if (row != null) return row;
            }
        }
        if (root instanceof RecyclerView recycler) {
            recycler.measure(0, 0);
            recycler.layout(0, 0, 1000, 4000);
        }
        if (root instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = find(group.getChildAt(i), text);
                if (child != null) return child;
            }
        }
        return null;
    }

    /** Home → Manage → Check Reminders, once the list has come. */
    static RecyclerView openReminders(HomeActivity home) {
        HomeMenu.tap(home, "Manage", "Check Reminders");
        Backend.await(() -> home.findViewById(R.id.recycler) != null && find(home.findViewById(R.id.recycler), "Fridge Temperatures") != null);
        return home.findViewById(R.id.recycler);
    }

    /**
     * This climbs exactly two parents from the matching label to reach the row, so it depends on
     * the row layout nesting the label two levels deep. If no label matches, name is null and the
     * call throws.
     */
    private static View row(RecyclerView list, String check) {
        View name = find(list, check);
        return (View) name.getParent().getParent();
    }

    /**
     * Returns the first stored reminder whose templateId matches, or null if there is none.
     */
    private JsonObject stored(String templateId) {
        return backend.store().table("reminders").stream().filter(r -> templateId.equals(r.get("templateId").getAsString())).findFirst().orElse(null);
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void remindersAreListedSwitchedOnAndEditedFromHome() {
        HomeActivity home = home();
        RecyclerView list = openReminders(home);
        // Five reminders are listed. The Fridge Temperatures row must show its time, its repeat
        // count and its interval as loaded.
        assertEquals(5, list.getAdapter().getItemCount());
        View fridge = row(list, "Fridge Temperatures");
        assertEquals("09:00", ((TextView) fridge.findViewById(R.id.text_view_time)).getText().toString());
        assertEquals("1 time", ((TextView) fridge.findViewById(R.id.text_view_repeat)).getText().toString());
        assertEquals("04:00", ((TextView) fridge.findViewById(R.id.text_view_interval)).getText().toString());

        // Switching a reminder on saves it and schedules its alarm.
        ((SwitchCompat) row(list, "Opening Checks").findViewById(R.id.is_enabled)).performClick();
        // Turning on the Opening Checks switch must store that reminder with isDone true and
        // schedule exactly one alarm.
        Backend.await(() -> stored("t-opening") != null && !alarms().isEmpty());
        assertTrue(stored("t-opening").get("isDone").getAsBoolean());
        assertEquals(1, alarms().size());

        // Edit: weekends at 07:30.
        fridge.findViewById(R.id.edit_layout).performClick();
        // In the editor, the weekends option is chosen. Hour picker position 7 and minute position
        // 30 must then read back as "07" and "30".
        Backend.await(() -> home.findViewById(R.id.save_reminder_button) != null);
        home.findViewById(R.id.sat_sun_text_view).performClick();
        home.findViewById(R.id.set_reminder_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Backend.await(() -> true);
        ((KLWheelPicker) picker.findViewById(R.id.wheel_hour_picker)).setSelectedItemPosition(7);
        ((KLWheelPicker) picker.findViewById(R.id.wheel_minute_picker)).setSelectedItemPosition(30);
        picker.findViewById(R.id.dialog_save_button).performClick();
        assertEquals("07", ((TextView) home.findViewById(R.id.text_view_time_hour)).getText().toString());
        assertEquals("30", ((TextView) home.findViewById(R.id.text_view_time_min)).getText().toString());
        // The toast shadow is reset, so the awaited "Reminder saved" cannot be a toast from
        // earlier in the test.
        ShadowToast.reset();
        home.findViewById(R.id.save_reminder_button).performClick();
        // After the save, some alarm must trigger at 07:30. SimpleDateFormat uses the JVM's
        // default time zone for this check.
        Backend.await(() -> "Reminder saved".equals(ShadowToast.getTextOfLatestToast()));
        // The list under the edit sets the edited reminder's alarms at once.
        assertTrue(alarms().stream().anyMatch(a -> "07:30".equals(new SimpleDateFormat("HH:mm").format(new Date(a.getTriggerAtMs())))));

        // The stored record must hold hour 7, minute 30 and times 3. Its first days entry must
        // have monday off and sunday on, and the reminder must still be enabled.
        JsonObject saved = stored("t-fridge");
        assertEquals(7, saved.getAsJsonObject("reminder").get("hour").getAsInt());
        assertEquals(30, saved.getAsJsonObject("reminder").get("minute").getAsInt());
        assertEquals(3, saved.getAsJsonObject("customFrequency").get("times").getAsInt());
        assertFalse(saved.getAsJsonArray("days").get(0).getAsJsonObject().get("monday").getAsBoolean());
        assertTrue(saved.getAsJsonArray("days").get(0).getAsJsonObject().get("sunday").getAsBoolean());
        assertTrue(saved.get("isDone").getAsBoolean());
        // Back on the list, read back from the stand-in.
        Backend.await(() -> home.findViewById(R.id.recycler) != null && find(home.findViewById(R.id.recycler), "07:30") != null);
    }

    @Test
    public void aRecreatedReminderEditorStillShowsAndSavesItsReminder() {
        // The controller is kept so recreate() can rebuild the activity. controller.get() then
        // returns the new instance, so home is read again after recreate. The rebuilt editor must
        // still show hour "09", and its save must store times 3.
        ActivityController<HomeActivity> controller = HomeMenu.controller(backend);
        row(openReminders(controller.get()), "Fridge Temperatures").findViewById(R.id.edit_layout).performClick();
        Backend.await(() -> controller.get().findViewById(R.id.save_reminder_button) != null);
        controller.recreate();
        HomeActivity home = controller.get();
        Backend.await(() -> home.findViewById(R.id.save_reminder_button) != null);
        assertEquals("09", ((TextView) home.findViewById(R.id.text_view_time_hour)).getText().toString());
        home.findViewById(R.id.sat_sun_text_view).performClick();
        home.findViewById(R.id.save_reminder_button).performClick();
        Backend.await(() -> "Reminder saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, stored("t-fridge").getAsJsonObject("customFrequency").get("times").getAsInt());
    }

    @Test
    public void aRepeatWithAZeroIntervalIsNotSaved() {
        HomeActivity home = home();
        // For Closing Checks, choosing item 2 of the repeat dialog gives "2 times". Saving then
        // shows the zero-interval toast, asserted with no wait, and the SAVE request never appears
        // in the log.
        row(openReminders(home), "Closing Checks").findViewById(R.id.edit_layout).performClick();
        Backend.await(() -> home.findViewById(R.id.save_reminder_button) != null);
        home.findViewById(R.id.repeat_dropdown_layout).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        choices.performItemClick(choices.getAdapter().getView(2, null, choices), 2, 2);
        assertEquals("2 times", ((TextView) home.findViewById(R.id.repeat_value_text_view)).getText().toString());
        home.findViewById(R.id.save_reminder_button).performClick();
        assertEquals("Interval can't be zero", ShadowToast.getTextOfLatestToast());
        Backend.await(() -> true);
        assertFalse(backend.requests().contains(SAVE));
    }

    @Test
    public void aMonthlyReminderSavedUnchangedKeepsItsFrequencyAndDays() {
        // The first reminders record, the one saved back as t-fridge, is made Monthly with times 5
        // and monday off before Home loads. Saving it in the editor without edits must keep those
        // values.
        JsonObject fridge = backend.store().table("reminders").get(0);
        fridge.addProperty("repeatType", "Monthly");
        fridge.getAsJsonObject("customFrequency").addProperty("times", 5);
        fridge.getAsJsonArray("days").get(0).getAsJsonObject().addProperty("monday", false);
        HomeActivity home = home();
        row(openReminders(home), "Fridge Temperatures").findViewById(R.id.edit_layout).performClick();
        Backend.await(() -> home.findViewById(R.id.save_reminder_button) != null);
        home.findViewById(R.id.save_reminder_button).performClick();
        Backend.await(() -> "Reminder saved".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject saved = stored("t-fridge");
        assertEquals(5, saved.getAsJsonObject("customFrequency").get("times").getAsInt());
        assertFalse(saved.getAsJsonArray("days").get(0).getAsJsonObject().get("monday").getAsBoolean());
    }

    @Test
    public void anEnabledReminderBecomesAnAlarmWhoseNotificationOpensTheCheck() {
        // The reminder is enabled in the store before Home is built, so the alarms come from
        // Home's load alone. Two alarms are expected, and the first repeats every day.
        backend.store().table("reminders").get(0).addProperty("isDone", true);
        home();
        Backend.await(() -> !alarms().isEmpty());
        // Fridge Temperatures: every day at 09:00 and once more four hours later.
        assertEquals(2, alarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).getIntervalMs());

        // Firing the first alarm must post exactly one notification titled after the check. Its
        // content intent, read from the PendingIntent shadow, targets HomeActivity and carries the
        // templateId, view and type extras.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
        Backend.await(() -> true);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Fridge Temperatures", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("t-fridge", open.getStringExtra("templateId"));
        assertEquals("custom", open.getStringExtra("view"));
        assertEquals("check", open.getStringExtra("type"));
    }

    private void push(Intent message) {
        // Delivers a message by creating the service with the intent and running one start command
        // with flags 0 and start id 1.
        Robolectric.buildService(FCMMessageReceivedService.class, message).create().startCommand(0, 1);
        Backend.await(() -> true);
    }

    private static Intent data(String... keyValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments come in key/value pairs. For example, data("notificationType", "unauth") sets
        // one extra. An odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        return intent;
    }

    @Test
    public void pushMessagesRegisterTheTokenAndReloadWhatChanged() {
        // The day's checks changed: Home fetches its menu, which carries their status, again.
        home();
        // The menu fetches are counted before the push, so the await below can only pass on a new
        // fetch.
        long menus = menuRequests();
        push(data("notificationType", "sync", "locationId", "loc-1", "changeType", "checkdata", "lastUpdated", "3"));
        Backend.await(() -> menuRequests() > menus);

        // A new-token message must store the token in preferences with no wait, then register the
        // device, which sets the user's deviceToken in the store.
        push(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-2"));
        assertEquals("fcm-2", PreferenceStore.fromContext(app).getFcmToken());
        Backend.await(() -> backend.requests().contains("POST /api/settings/registerdevice"));
        assertEquals("fcm-2", backend.store().user("manager@riverside.example").get("deviceToken").getAsString());

        // The receiver records each local broadcast's action. A loc-2 change must broadcast
        // nothing. A custommenu change on loc-1 must broadcast only menu_changed, asserted with no
        // wait. An employees change must lead to employee_changed and a request for the loc-1
        // employee list.
        List<String> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("menu_changed");
        filter.addAction("employee_changed");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // Another location's change is not this device's.
        push(data("notificationType", "sync", "locationId", "loc-2", "changeType", "custommenu", "lastUpdated", "1"));
        assertTrue(broadcasts.isEmpty());
        push(data("notificationType", "sync", "locationId", "loc-1", "changeType", "custommenu", "lastUpdated", "1"));
        assertEquals(List.of("menu_changed"), broadcasts);
        push(data("notificationType", "sync", "locationId", "loc-1", "changeType", "employees", "lastUpdated", "2"));
        Backend.await(() -> broadcasts.contains("employee_changed"));
        assertTrue(backend.requests().contains("GET /api/users/employees/loc-1"));
    }

    private long menuRequests() {
        // Counts exact matches of the menu fetch for biz-1/loc-1 in the request log.
        return backend.requests().stream().filter("GET /api/customMenu/v2/get/biz-1/loc-1"::equals).count();
    }

    @Test
    public void anUnauthMessageLogsOut() {
        HomeActivity home = home();
        // An unauth message must start the login activity and leave the session with no user data.
        push(data("notificationType", "unauth"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(KLLoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(SessionStore.requireInstance().getUserData());
    }
}
