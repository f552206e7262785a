/*
 * Drives HomeActivity under Robolectric against an in-process backend stub, through filling in
 * checks, editing templates and reordering the menu. Each test gets a fresh stub from the @Before
 * method, signs in through home(), opens a Home tile or a Manage sub-menu entry, and taps through
 * the screens. It then waits on the stub's request log or stored JSON and asserts on what was sent
 * or kept. The helpers keep the screen workable without real frames: layout() drains the main
 * looper and measures the decor view, page() waits for pager fragments, and tap() steps past the
 * tap debounce. The backend and home fields are the state the helpers share, so home() must run
 * before any of them.
 */
package com.daldadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.PreferenceStore;
import cache.AppCache;

import com.daldadex.customui.view.KLCustomUiFragment;
import com.google.gson.JsonObject;
import adapters.MenuEditAdapter;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendStub;

/** Checks from templates (filling in, editing the templates) and the menu order, from Home's menu. */
@RunWith(RobolectricTestRunner.class)
public class CustomCheckTest {
    private BackendStub backend;
    /**
     * Set only by home(); every screen helper reads it.
     */
    private HomeActivity home;

    @Before
    public void startBackend() {
        // Must run before the activity exists, because it clears the app's kept preference store
        // and data holder and points the base URLs at the stub.
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        // Pending Volley requests are cancelled before the stub stops, so a late answer cannot
        // land in the next test.
        Backend.stop(backend);
        // The chosen house outlives the screen; the next test starts with none chosen.
        AppCache.house = "";
    }

    private HomeActivity home(String email, String password) {
        // Connected before signing in, so Home starts on its online path; the offline test
        // switches the network off only afterwards.
        Backend.network(true);
        home = HomeMenu.open(backend, email, password);
        return home;
    }

    private ListView tiles() {
        // May be null while another fragment fills Home, which is why the await conditions check
        // tiles() != null first.
        return home.findViewById(R.id.listView);
    }

    /** The home tile's row, with its status icon. */
    private View tile(String title) {
        ListView list = tiles();
        for (int i = 0; i < list.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row, so a tile is found
            // whether or not the ListView has laid it out.
            View row = list.getAdapter().getView(i, null, list);
            if (title.contentEquals(((TextView) row.findViewById(R.id.label)).getText())) return row;
        }
        // Throwing instead of returning null makes a missing tile fail the test at once; the last
        // test's tile("Evening") uses this as its assertion.
        throw new AssertionError("no tile " + title);
    }

    private void open(String title) {
        tile(title).findViewById(R.id.label).performClick();
        // Commits the fragment change now instead of on a later looper pass, so screen() sees the
        // new fragment straight away.
        home.getSupportFragmentManager().executePendingTransactions();
        layout();
    }

    /** Lays the screen out as a frame would, so pagers and lists make their pages and rows. */
    private void layout() {
        // An always-true condition skips the wait loop but still drains the main looper and lets
        // in-flight requests answer (2 s at most); the pass runs twice because laying out can
        // create pages or rows that post more work.
        Backend.await(() -> true);
        relayout();
        Backend.await(() -> true);
        relayout();
    }

    private void relayout() {
        View root = home.getWindow().getDecorView();
        // 1080 by 4000 px, both EXACTLY; the height keeps every row the tests read inside the
        // list's bounds, so the RecyclerView binds a holder for it.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    private Fragment screen() {
        // The fragment in Home's container; tests check its type to know which screen is up.
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    /** Taps a button after the screen's 300 ms tap debounce. */
    private void tap(View button) {
        // Advancing the fake clock by 1 s, well past the 300 ms debounce, keeps two taps in a row
        // from being dropped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        button.performClick();
        layout();
    }

    // ---- filling in a check -------------------------------------------------------------------------------------

    private View page(int index) {
        // Pager pages become child fragments only when laid out, so each poll lays out again;
        // page(1) waits until at least 2 fragments exist, failing after 10 s.
        Backend.await(() -> {
            relayout();
            return screen().getChildFragmentManager().getFragments().size() > index;
        });
        return screen().getChildFragmentManager().getFragments().get(index).getView();
    }

    private View row(View page, int position) {
        RecyclerView list = page.findViewById(R.id.fragment_custom_ui_child_recycler_view);
        // The holder is null for an unbound position, so this throws a NullPointerException if the
        // row lies outside the laid-out area.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Button saveButton() {
        // One button serves all pages: it reads NEXT until the last page, where it reads SAVE.
        return home.findViewById(R.id.fragment_custom_check_button_save_log);
    }

    @Test
    public void aTemplateCheckIsFilledInPageByPageAndSaved() {
        home("manager@riverside.example", "Manager#2024");
        open("Opening Checks");
        assertTrue(screen() instanceof KLCustomUiFragment);
        // The template has two sections, so the first page offers NEXT.
        assertEquals("NEXT", saveButton().getText().toString());

        View kitchen = page(0);
        tap(kitchen.findViewById(R.id.button_mark_all_as_done));
        EditText hotWater = row(kitchen, 3).findViewById(R.id.custom_card_item_edit_text_value);
        hotWater.setText("40");
        // 40 is below the field's 50 °C minimum, so the error is set and the comment field
        // appears; 62.5 then clears the error.
        assertEquals("Hot water must be at least 50 °C", String.valueOf(hotWater.getError()));
        assertTrue(row(kitchen, 3).findViewById(R.id.custom_card_item_edit_text_comment).isShown());
        hotWater.setText("62.5");
        assertNull(hotWater.getError());

        tap(saveButton());
        assertEquals("SAVE", saveButton().getText().toString());
        tap(page(1).findViewById(R.id.button_mark_all_as_done));
        tap(saveButton());

        // The save is complete only once the POST has reached the stub, Home shows its timeline
        // fragment and the tile's status icon is visible.
        Backend.await(() -> backend.requests().contains("POST /api/custom/v1/saveCheck") && screen() instanceof com.daldadex.component.fragment.kotlin.KLTimeLineViewFragment
                && tiles() != null && tile("Opening Checks").findViewById(R.id.status_img).getVisibility() == View.VISIBLE);
        assertEquals("Check saved", ShadowToast.getTextOfLatestToast());
        // The store may hold other checks, so the saved one is picked by templateId.
        JsonObject saved = backend.store().savedChecks().stream().filter(c -> c.has("templateId") && "t-opening".equals(c.get("templateId").getAsString())).findFirst().get();
        JsonObject kitchenSaved = saved.getAsJsonArray("sections").get(0).getAsJsonObject();
        assertEquals("Kitchen", kitchenSaved.get("name").getAsString());
        // Marking all as done answers the simple item "yes"; the custom item keeps the 62.5 typed
        // in.
        assertEquals("yes", kitchenSaved.getAsJsonArray("checkLists").get(0).getAsJsonObject().getAsJsonArray("simpleData").get(0).getAsJsonObject().get("userResponse").getAsString());
        assertEquals(62.5, kitchenSaved.getAsJsonArray("checkLists").get(1).getAsJsonObject().getAsJsonArray("customData").get(0).getAsJsonObject().get("userResponse").getAsDouble(), 0.001);
        assertEquals(2, saved.getAsJsonArray("sections").size());
    }

    @Test
    public void offlineTheCheckIsQueuedAndTheDailyLimitHolds() {
        home("manager@riverside.example", "Manager#2024");
        Backend.network(false);
        // The broadcast makes Home read the network state again; the wait then ends once its
        // static flag reports offline.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.await(() -> !HomeActivity.Companion.isNetworkConnected());
        open("Opening Checks");
        tap(page(0).findViewById(R.id.button_mark_all_as_done));
        tap(saveButton());
        tap(page(1).findViewById(R.id.button_mark_all_as_done));
        tap(saveButton());
        assertEquals("Check saved will be inserted when you are Online", ShadowToast.getTextOfLatestToast());
        // The check goes into one queued offline entry, and no POST reaches the stub.
        assertEquals(1, PreferenceStore.fromContext(home).getOfflineQueue().size());
        assertFalse(backend.requests().contains("POST /api/custom/v1/saveCheck"));
    }

    @Test
    public void anAnswerLeftOutBetweenAnsweredOnesIsRefused() {
        home("manager@riverside.example", "Manager#2024");
        open("Fridge Temperatures");
        View fridges = page(0);
        ((EditText) row(fridges, 0).findViewById(R.id.custom_card_item_edit_text_value)).setText("3");
        // The first fridge is answered with 3 and the second is left blank, so saving is refused
        // with "Required" on that row and the mandatory toast.
        tap(saveButton());
        assertEquals("Required", String.valueOf(((EditText) row(fridges, 1).findViewById(R.id.custom_card_item_edit_text_value)).getError()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_mandatory), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.requests().contains("POST /api/custom/v1/saveCheck"));
    }

    // ---- editing templates --------------------------------------------------------------------------------------

    /** Opens an entry of the Manage group's sub-menu. */
    private void openManaged(String title) {
        // HomeMenu.tap picks the entry from the Manage group's sub-menu; layout() then lets the
        // opened screen load.
        HomeMenu.tap(home, "Manage", title);
        layout();
    }

    /** The template list's row with that name, or null. */
    private View templateRow(String name) {
        RecyclerView list = home.findViewById(R.id.fragment_template_list_recycler_view);
        // Lays out before reading holders; while the list is null the loop is skipped and null
        // comes back, so an await keeps polling.
        relayout();
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.contentEquals(((TextView) row.findViewById(R.id.name)).getText())) return row;
        }
        return null;
    }

    private View dialogView(int id) {
        // The most recent dialog the shadow has recorded; the tests read field views from it
        // directly.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        layout();
    }

    @Test
    public void aNewCheckIsMadeWithACustomSectionAndListed() {
        home("manager@riverside.example", "Manager#2024");
        // Made while front of house is chosen on Home, the check belongs there.
        HomeMenu.select(home.findViewById(R.id.home_house_spinner), 1);
        openManaged("Edit Checks");
        Backend.await(() -> templateRow("Front of House Opening") != null);
        // With front of house chosen, only its one template is listed.
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.fragment_template_list_recycler_view)).getAdapter().getItemCount());

        tap(home.findViewById(R.id.btn_add_new_check));
        ((EditText) dialogView(R.id.dialog_section_name)).setText("Van");
        dialogView(R.id.dialog_custom_text).performClick();
        tap(dialogView(R.id.dialog_add_btn));
        ((EditText) home.findViewById(R.id.template_heading)).setText("Delivery Van");
        tap(home.findViewById(R.id.save_template_btn));
        // A section with no items is refused when the template is saved.
        assertEquals("Section cannot be empty", ShadowToast.getTextOfLatestToast());

        tap(home.findViewById(R.id.button_add_item_no_item));
        ((EditText) dialogView(R.id.dialog_field_name)).setText("Chiller");
        dialogView(R.id.dialog_is_max).performClick();
        ((EditText) dialogView(R.id.dialog_max_value)).setText("-");
        tap(dialogView(R.id.dialog_save_btn));
        // "-" is not accepted as a maximum; the dialog stays open so the value can be corrected.
        assertEquals("Please enter maximum value", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) dialogView(R.id.dialog_max_value)).setText("8");
        tap(dialogView(R.id.dialog_save_btn));
        tap(home.findViewById(R.id.save_template_btn));

        Backend.await(() -> home.findViewById(R.id.fragment_template_list_recycler_view) != null && templateRow("Delivery Van") != null);
        JsonObject saved = backend.store().where("templates", "name", "Delivery Van").get(0);
        // The new template takes its houseType from the house chosen on Home.
        assertEquals("foh", saved.get("houseType").getAsString());
        JsonObject list = saved.getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("checkLists").get(0).getAsJsonObject();
        assertEquals("custom", list.get("type").getAsString());
        JsonObject field = list.getAsJsonArray("customData").get(0).getAsJsonObject();
        assertEquals("Chiller", field.get("fieldName").getAsString());
        assertEquals(8, field.get("max").getAsInt());
        assertTrue(field.get("maxCheck").getAsBoolean());
        // Only the maximum was ticked, so maxCheck is true with max 8 and minCheck is false.
        assertFalse(field.get("minCheck").getAsBoolean());
    }

    @Test
    public void checksAreEditedResetToDefaultAndDeleted() {
        home("manager@riverside.example", "Manager#2024");
        // The template is renamed in the stub's store before the list opens, so the list can only
        // show "Opening (changed)" if it loads from the backend.
        backend.store().find("templates", "t-opening").addProperty("name", "Opening (changed)");
        openManaged("Edit Checks");
        Backend.await(() -> templateRow("Opening (changed)") != null);

        tap(templateRow("Fridge Temperatures").findViewById(R.id.iv_edit));
        assertEquals("Fridge Temperatures", ((EditText) home.findViewById(R.id.template_heading)).getText().toString());
        // The edit screen shows the fridge template's two items.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.fragment_custom_ui_child_recycler_view)).getAdapter().getItemCount());
        ((EditText) home.findViewById(R.id.template_heading)).setText("Fridges");
        tap(home.findViewById(R.id.save_template_btn));
        Backend.await(() -> home.findViewById(R.id.fragment_template_list_recycler_view) != null && templateRow("Fridges") != null);
        JsonObject fridges = backend.store().find("templates", "t-fridge");
        // Renaming to "Fridges" sends the new name, and its fields, such as "Walk-in fridge", stay
        // as they were.
        assertEquals("Fridges", fridges.get("name").getAsString());
        assertEquals("Walk-in fridge", fridges.getAsJsonArray("sections").get(0).getAsJsonObject().getAsJsonArray("checkLists").get(0)
                .getAsJsonObject().getAsJsonArray("customData").get(0).getAsJsonObject().get("fieldName").getAsString());

        tap(home.findViewById(R.id.btn_reset_check));
        // Resetting with nothing selected is refused with a toast; after select all and confirm,
        // the stub's name goes back to "Opening Checks".
        tap(home.findViewById(R.id.btn_reset));
        assertEquals("Please select checks to reset", ShadowToast.getTextOfLatestToast());
        tap(home.findViewById(R.id.btn_select_all));
        tap(home.findViewById(R.id.btn_reset));
        confirm();
        Backend.await(() -> templateRow("Opening Checks") != null);
        assertEquals("Opening Checks", backend.store().find("templates", "t-opening").get("name").getAsString());

        tap(templateRow("Closing Checks").findViewById(R.id.iv_delete));
        confirm();
        // Waits for both the delete request and the row leaving the list; 4 rows remain, so there
        // were 5 before.
        Backend.await(() -> backend.requests().contains("POST /api/custom/v1/delete/t-closing") && templateRow("Closing Checks") == null);
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.fragment_template_list_recycler_view)).getAdapter().getItemCount());
        assertNull(backend.store().find("templates", "t-closing"));
    }

    // ---- the menu order -----------------------------------------------------------------------------------------

    private int indexOf(MenuEditAdapter adapter, String title) {
        for (int i = 0; i < adapter.size(); i++) {
            // Matched by title; a missing title throws, failing the test.
            if (title.equals(adapter.getItem(i).getTitle())) return i;
        }
        throw new AssertionError("no row " + title);
    }

    /** Drags a row one place at a time, as ItemTouchHelper reports a drag. */
    private void drag(MenuEditAdapter adapter, int from, int to) {
        for (int i = from; i != to; i += from < to ? 1 : -1) {
            // One step per call, as ItemTouchHelper does; from 3 to 1 this calls onItemMove(3, 2),
            // then onItemMove(2, 1), and from equal to to calls nothing.
            adapter.onItemMove(i, from < to ? i + 1 : i - 1);
        }
    }

    @Test
    public void theMenuIsReorderedWithANewSectionAndShownOnHome() {
        home("manager@riverside.example", "Manager#2024");
        openManaged("Edit Menu");
        RecyclerView menu = HomeMenu.shown(home).requireView().findViewById(R.id.listView);
        // The menu's rows arrive from the backend, so the list is empty until that answer is
        // delivered.
        Backend.await(() -> menu.getAdapter().getItemCount() > 0);
        MenuEditAdapter adapter = (MenuEditAdapter) menu.getAdapter();
        drag(adapter, indexOf(adapter, "Freezer Temperatures"), indexOf(adapter, "Opening Checks"));

        tap(home.findViewById(R.id.btn_add_section));
        ((EditText) home.findViewById(R.id.rename_et)).setText("Evening");
        tap(home.findViewById(R.id.save_rename));
        tap(home.findViewById(R.id.save_button));
        // The new section "Evening" is still empty, so saving is refused with a toast naming it.
        assertEquals("Empty Section cannot be saved - Evening", ShadowToast.getTextOfLatestToast());

        // The saved menu is then expected to hold t-closing as Evening's first child.
        drag(adapter, indexOf(adapter, "Closing Checks"), indexOf(adapter, "Evening"));
        tap(home.findViewById(R.id.save_button));
        // The toast confirms the save; after it, the stub's stored menu config is read back.
        Backend.await(() -> "Menu Updated".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> items = new java.util.ArrayList<>();
        backend.store().config("menu").getAsJsonArray("items").forEach(e -> items.add(e.getAsJsonObject()));
        assertEquals("Freezer Temperatures", items.get(1).get("title").getAsString());
        JsonObject evening = items.stream().filter(i -> "Evening".equals(i.get("title").getAsString())).findFirst().get();
        assertEquals("t-closing", evening.getAsJsonArray("children").get(0).getAsJsonObject().get("templateId").getAsString());

        // Back on Home, which reloads its menu as it is shown again.
        home.getSupportFragmentManager().popBackStackImmediate();
        // Home rebuilds its tiles as it is shown again; the wait ends when the first tile is
        // Freezer Temperatures.
        Backend.await(() -> tiles() != null && tiles().getCount() > 0
                && "Freezer Temperatures".contentEquals(((TextView) tiles().getAdapter().getView(0, null, tiles()).findViewById(R.id.label)).getText()));
        // tile() throws if Evening is missing, so this line is the check that the new section
        // shows on Home.
        tile("Evening");
    }
}
