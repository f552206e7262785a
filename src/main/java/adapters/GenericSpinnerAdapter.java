/*
 * A spinner adapter for any item type that restyles the TextViews ArrayAdapter builds. The closed
 * spinner view gets black text, small padding and the Montserrat Regular font from the app's
 * dependency provider. Drop-down rows get black 16sp text on a white background with wider
 * padding. Both overrides cast to TextView, so the resource id given to the constructor must
 * produce a plain TextView.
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

public class GenericSpinnerAdapter<T> extends ArrayAdapter<T> {

    private final Context context;
    /**
     * The same list given to ArrayAdapter; getCount reads its size directly.
     */
    private List<T> items;

    public GenericSpinnerAdapter(Context context, int textViewResourceId, List<T> items) {
        super(context, textViewResourceId, items);

        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        final TextView v = (TextView) super.getDropDownView(position, convertView, parent);
        v.setTextColor(context.getResources().getColor(R.color.black_text_colour));
        // setTextSize with a single number uses scaled pixel (sp) units.
        v.setTextSize(16);
        v.setBackgroundColor(context.getResources().getColor(R.color.white));

        v.setPadding(10,10,5,10);

        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Cast the view to a TextView
        final TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(context.getResources().getColor(R.color.black_text_colour));
        view.setPadding(5, 5, 5, 5);
        view.setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular());

        // Return the view
        return view;
    }

}
