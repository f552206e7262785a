/*
 * Spinner-style ArrayAdapter whose last list element serves as a hint. getCount reports one item
 * fewer, so the positions offered cover only the real choices. Both the closed view and the
 * drop-down rows are restyled on the views the base class creates.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldadex.DaldaDex;
import com.daldadex.R;

import java.util.List;

public class HintArrayAdapter<T> extends ArrayAdapter<T> {
    public final Context context;
    public List<T> items;

    public HintArrayAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    // Hides the last item of the list, which serves as the hint.
    @Override
    public int getCount() {
        // With three choices plus a hint, a list of size 4, this returns 3, so only positions 0 to
        // 2 are offered.
        return items.size() - 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates textViewResourceId, so the cast relies on that layout being a
        // TextView. Colour, size and padding are reapplied on every call because convertView may
        // be a recycled row.
        TextView itemRow = (TextView) super.getDropDownView(position, convertView, parent);
        itemRow.setTextColor(context.getResources().getColor(R.color.black_text_colour));
        itemRow.setTextSize(16);
        itemRow.setBackgroundColor(context.getResources().getColor(R.color.white));
        itemRow.setPadding(10, 20, 5, 20);
        return itemRow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView itemRow = (TextView) super.getView(position, convertView, parent);
        itemRow.setTextColor(context.getResources().getColor(R.color.black_text_colour));
        itemRow.setPadding(5, 5, 5, 5);
        itemRow.setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular());
        return itemRow;
    }
}
