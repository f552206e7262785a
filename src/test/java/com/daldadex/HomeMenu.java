package com.daldadex;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.CustomDataHolder;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.Picasso;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendStub;

/** Home as the signed-in manager sees it, and its tiles and sub-menu items tapped by title. */
final class HomeMenu {
    static HomeActivity open(BackendStub backend) {
        return open(backend, "manager@riverside.example", "Manager#2024");
    }

    static HomeActivity open(BackendStub backend, String email, String password) {
        return controller(backend, email, password).get();
    }

    /** Home opened as the manager, with its controller, to send it to the background and back. */
    static ActivityController<HomeActivity> controller(BackendStub backend) {
        return controller(backend, "manager@riverside.example", "Manager#2024");
    }

    static ActivityController<HomeActivity> controller(BackendStub backend, String email, String password) {
        Backend.signIn(email, password);
        // Picasso takes its context from its own provider, which comes in through the merged manifest that Robolectric does not build.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
            // set by an earlier test of this run
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        Backend.await(() -> CustomDataHolder.Companion.getInstance().getCustomTemplate() != null && tiles(home) != null && tiles(home).getCount() > 0);
        return controller;
    }

    /** Buys the paid plan in the Play Billing stand-in; the Home opened next syncs it, the one after shows the paid menu. */
    static HomeActivity purchase(BackendStub backend, String email, String password) {
        BillingClient.purchase(new Purchase("GPA.1234-5678", "com.daldadex", "daldadex_pro_monthly", "token-1", 1_700_000_000_000L));
        open(backend, email, password);
        Backend.await(() -> backend.requests().contains("POST /api/settings/setappsubscription"));
        HomeActivity home = open(backend, email, password);
        Backend.await(() -> CustomDataHolder.Companion.getInstance().getCustomMenu().getConfig().isCustomReportEnabled());
        return home;
    }

    private static ListView tiles(HomeActivity home) {
        return home.findViewById(R.id.listView);
    }

    /** Taps the Home tile of that title. */
    static void tile(HomeActivity home, String title) {
        Backend.await(() -> home.findViewById(R.id.listView) != null);
        ListView tiles = tiles(home);
        for (int i = 0; i < tiles.getCount(); i++) {
            View label = tiles.getAdapter().getView(i, null, tiles).findViewById(R.id.label);
            if (title.contentEquals(((TextView) label).getText())) label.performClick();
        }
    }

    /** Taps the Home tile of the group, then the sub-menu item; returns the screen it shows. */
    static Fragment tap(HomeActivity home, String group, String item) {
        tile(home, group);
        // The tap's screen is shown at once, as the click's own turn of the main thread would show it.
        home.getSupportFragmentManager().executePendingTransactions();
        Backend.await(() -> home.findViewById(R.id.fragment_sub_menu_recycler_view) != null);
        RecyclerView subMenu = layout(home.findViewById(R.id.fragment_sub_menu_recycler_view));
        for (int i = 0; i < subMenu.getAdapter().getItemCount(); i++) {
            View row = subMenu.findViewHolderForAdapterPosition(i).itemView;
            if (item.contentEquals(((TextView) row.findViewById(R.id.recycler_view_add_an_entry_item_label)).getText())) {
                row.performClick();
                Backend.await(() -> true);
                return shown(home);
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    static Fragment shown(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.home_fragment_container);
    }

    /** Lays a list out so that its rows exist. */
    static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** Selects a spinner row as a touch does: the listener hears of it from the laid-out spinner, with its row view. */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position, false);
        layout(spinner);
        Backend.await(() -> true);
    }

    /** The first fragment of that class under the manager, searching child managers too. */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The texts shown in each row of a list, laid out in full first. */
    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /** The row whose texts contain the given text. */
    static View row(RecyclerView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    static String texts(View view) {
        if (view instanceof TextView text) return text.getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i))).append('\n');
        }
        return all.toString();
    }

    static void assertShows(RecyclerView list, String text) {
        Backend.await(() -> rows(list).stream().anyMatch(r -> r.contains(text)));
    }

    private HomeMenu() {
    }
}
