/*
 * A spinner adapter for LocationItem values that inflates its own row layouts, one for the closed
 * spinner and one for drop-down entries, and writes the location name into each. When the spinner
 * passes in a convertView, that view is reused instead of inflating a new one, so only the text is
 * reset on each call.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldadex.R;

import java.util.List;

public class LocationSpinnerAdapter extends ArrayAdapter<LocationItem> {

    private final Context context;
    /**
     * The same list given to ArrayAdapter; both overrides index into it directly by position.
     */
    private List<LocationItem> locations;

    public LocationSpinnerAdapter(Context context, int textViewResourceId, List<LocationItem> locations) {
        super(context, textViewResourceId, locations);

        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Inflates only when no recycled row is given; both layouts must contain
        // location_name_text_view.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            row = inflater.inflate(R.layout.location_select_list_item, parent, false);
        }

        TextView locationNameView = (TextView) row.findViewById(R.id.location_name_text_view);

        locationNameView.setText(locations.get(position).getName());

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            row = inflater.inflate(R.layout.location_select_item, parent, false);
        }

        TextView locationNameView = (TextView) row.findViewById(R.id.location_name_text_view);

        locationNameView.setText(locations.get(position).getName());

        return row;
    }

}
