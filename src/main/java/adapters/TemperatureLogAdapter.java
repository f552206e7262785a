/*
 * Shows temperature readings in a RecyclerView with a name, a designation and a formatted value
 * whose colour marks high readings, and filters the readings by name. allItems holds the full list
 * and items the one currently shown. Both start as the same list, and binding and counting read
 * items. publishResults replaces items with each filter result.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.repository.responsemodels.TemperatureLogDataItem;

import java.util.ArrayList;
import java.util.List;

public class TemperatureLogAdapter extends RecyclerView.Adapter<TemperatureLogAdapter.TemperatureViewHolder> implements Filterable {
    public List<TemperatureLogDataItem> items;
    public List<TemperatureLogDataItem> allItems;
    public Context context;

    public TemperatureLogAdapter(List<TemperatureLogDataItem> items, Context context) {
        this.items = items;
        this.allItems = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TemperatureViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public TemperatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_temperature_log_item, parent, false);

        return new TemperatureViewHolder(view);
    }

    public class TemperatureViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView designationText;
        public TextView temperatureText;

        public TemperatureViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.recycler_view_item_name);
            designationText = (TextView) itemView.findViewById(R.id.recycler_view_item_designation);
            temperatureText = (TextView) itemView.findViewById(R.id.recycler_view_item_temperature);
        }

        public void bind(TemperatureLogDataItem item) {

            nameText.setText(item.getName());

            // A null or empty designation is shown as "-", so the column never appears blank.
            String designation = "-";
            if (item.getDesignation() != null && !item.getDesignation().equals(""))
                designation = item.getDesignation();
            designationText.setText(designation);

            // The value gets one decimal place, then a degree sign and the unit, so 99.04 with
            // unit "F" gives "99.0 °F". String.format without a locale uses the device's default,
            // so the decimal separator may differ.
            temperatureText.setText(String.format("%.1f °%s", item.getTemperature(), item.getUnit()));

            // Readings above 98.6 in Fahrenheit or above 37.8 in Celsius, with the unit matched
            // ignoring case, turn red. Everything else turns green, including values exactly at
            // the threshold and any other unit, so 99.0 °F is red and 37.8 °C is green. Both
            // branches set a colour, so a recycled row never keeps the previous reading's colour.
            if ((item.getUnit().equalsIgnoreCase("f") && item.getTemperature() > 98.6) || (item.getUnit().equalsIgnoreCase("C") && item.getTemperature() > 37.8))
                temperatureText.setTextColor(context.getResources().getColor(R.color.red));
            else
                temperatureText.setTextColor(context.getResources().getColor(R.color.theme_green));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                String searchString = constraint.toString();
                List<TemperatureLogDataItem> result;

                // An empty search restores the full list object itself, not a copy.
                if (searchString.isEmpty()) {
                    result = allItems;
                } else {
                    List<TemperatureLogDataItem> searchedItems = new ArrayList<>();
                    for (TemperatureLogDataItem item : allItems) {
                        // Matching is a case-insensitive substring test on the name, so the search
                        // "ice" matches both "Ice Room" and "Office".
                        if (item.getName().toLowerCase().contains(searchString.toLowerCase())) {
                            searchedItems.add(item);
                        }
                    }

                    result = searchedItems;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                items = (ArrayList<TemperatureLogDataItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
