package com.daldadex;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.backend.BackendStub;

/** Home with a signed-in user, and its menu: a tile, then an item of the tile's sub-menu. Screens' lists read as texts. */
final class HomeMenu {
    private HomeMenu() {
    }

    static HomeActivity open(BackendStub backend, String email, String password) {
        Backend.signIn(email, password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        ListView tiles = home.findViewById(R.id.listView);
        Backend.await(() -> backend.requests().contains("GET /api/custom/v2/get/biz-1/loc-1") && tiles.getCount() > 0);
        return home;
    }

    /** Taps the Home tile, then the sub-menu item of that title. */
    static void tap(HomeActivity home, String tile, String item) {
        Backend.await(() -> home.findViewById(R.id.listView) != null);
        ListView tiles = home.findViewById(R.id.listView);
        for (int i = 0; i < tiles.getCount(); i++) {
            View button = tiles.getAdapter().getView(i, null, tiles).findViewById(R.id.label);
            if (tile.contentEquals(((TextView) button).getText())) {
                button.performClick();
            }
        }
        Backend.await(() -> home.findViewById(R.id.fragment_sub_menu_recycler_view) != null);
        RecyclerView subMenu = home.findViewById(R.id.fragment_sub_menu_recycler_view);
        row(subMenu, item).performClick();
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
}
