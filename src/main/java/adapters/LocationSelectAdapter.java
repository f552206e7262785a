/*
 * Adapter for a location picker. The closed view uses location_select_item and the open dropdown
 * uses location_select_list_item, and both show the location's name.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldadex.R;
import com.daldadex.repository.responsemodels.LocationInfoModel;

import java.util.List;

public class LocationSelectAdapter extends ArrayAdapter<LocationInfoModel> {


    private final Context context;
    private List<LocationInfoModel> locations;

    public LocationSelectAdapter(Context context, int resource, List<LocationInfoModel> locations) {
        super(context, resource, locations);
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        // Counts the list directly; the constructor passes this same list to the superclass.
        return this.locations.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflate the layout for each dropdown item
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.location_select_list_item, parent, false);
        }

        // Bind data to the views in the dropdown item layout
        TextView locationNameTextView = convertView.findViewById(R.id.location_name_text_view);
        // Positions index locations directly, so a position beyond its size fails here.
        locationNameTextView.setText(locations.get(position).getLocationName());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the layout for the selected item view
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.location_select_item, parent, false);
        }

        // Bind data to the views in the selected item layout
        TextView locationNameTextView = convertView.findViewById(R.id.location_name_text_view);
        locationNameTextView.setText(locations.get(position).getLocationName());

        return convertView;
    }
}
