/*
 * Lists catering dishes in a RecyclerView, filters them by dish name, and passes row actions to an
 * ItemActionListener. items holds the full list and filteredItems holds the rows on screen; both
 * start as the same list. The filter from getFilter sets filteredItems to a new match list, or
 * back to items for an empty query. Each bound row shows the dish name with its quantity and a
 * status line. The item's status picks which temperature and date pair is shown and the label on
 * the mark button.
 */
package adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.support.DateFormatter;

import com.daldadex.R;
import com.daldadex.repository.responsemodels.CateringItemsItem;

import listeners.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

public class CateringItemsAdapter extends RecyclerView.Adapter<CateringItemsAdapter.CateringItemViewHolder>  implements Filterable{

    private List<CateringItemsItem> items;
    /**
     * Rows that are shown and counted; publishResults replaces this list on each filter run.
     */
    private List<CateringItemsItem> filteredItems;
    private ItemActionListener<CateringItemsItem> listener;

    public CateringItemsAdapter(List<CateringItemsItem> items, ItemActionListener<CateringItemsItem> foodListener) {
        this.items = items;
        this.filteredItems = items;
        this.listener = foodListener;
    }

    @Override
    public void onBindViewHolder(CateringItemViewHolder holder, int position) {
        // Positions index filteredItems, not items, so they follow the current filter.
        holder.bind(filteredItems.get(position), position);
    }

    @NonNull
    @Override
    public CateringItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View cardView = inflater.inflate(R.layout.recycler_view_catering_food_item, parent, false);
        return new CateringItemViewHolder(cardView);
    }

    @Override
    public int getItemCount() {
        return (int) filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        // A fresh Filter is returned on each call. It keeps no state of its own: it reads items
        // and writes filteredItems.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString();
                List<CateringItemsItem> result;
                // An empty query restores the full list. Otherwise dishes are kept by a
                // case-insensitive substring match on the name, so "rice" keeps "Fried Rice".
                if (query.isEmpty()) {
                    result = items;
                } else {
                    List<CateringItemsItem> filteredList = new ArrayList<>();
                    for (CateringItemsItem item : items) {
                        Log.d("FITERING", "performFiltering: " + query);
                        if (item.getDishName().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    result = filteredList;
                }

                FilterResults results = new FilterResults();
                results.values = result;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // performFiltering sets only values and never count; getItemCount reads the list
                // size instead.
                filteredItems = (ArrayList<CateringItemsItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class CateringItemViewHolder extends RecyclerView.ViewHolder {

        final TextView foodName;
        final TextView tempValue;
        final TextView markButton;
        final TextView dateView;
        final TextView statusView;
        final ImageView editButton;
        final ImageView deleteButton;


        public CateringItemViewHolder(View itemView) {
            super(itemView);

            foodName = (TextView) itemView.findViewById(R.id.food_name);
            tempValue = (TextView) itemView.findViewById(R.id.temp_value);
            dateView = (TextView) itemView.findViewById(R.id.date);
            statusView =(TextView) itemView.findViewById(R.id.status);
            deleteButton = itemView.findViewById(R.id.delete);
            editButton = itemView.findViewById(R.id.edit);
            markButton = itemView.findViewById(R.id.mark_btn);
        }

        private void onDelete(CateringItemsItem item, View v){
            listener.onDelete(item);
        }

        private void onEdit(CateringItemsItem item,View v){
            listener.onEdit(item);
        }

        private void onMark(CateringItemsItem item,View v){
            // The mark button goes through listener.onEdit, the same callback the edit button
            // uses.
            listener.onEdit(item);
        }

        private void onStatusClick(CateringItemsItem item, View view){
            listener.onSelect(item);
        }

        /**
         * Sets every view and listener on each call, because a recycled holder still shows what an
         * earlier row set.
         */
        public void bind(CateringItemsItem item,int position) {
            foodName.setText(String.format("%s (%d units)",item.getDishName(), item.getQuantity()));
            statusView.setText(String.format("Status : %s",item.getDisplayValue()));

            // The lower-cased status picks the stage. "none" hides the readings and offers
            // dispatch. "dispatch", "arrival" and "venuehold" each show that stage's reading and
            // offer the next step. Any other value is shown as completed, with the serving
            // reading. A null temperature prints "-". For example, status "Dispatch" with
            // temperature 4.5 shows "Dispatch Temp : 4.5" and the button "Mark Arrived".
            switch (item.getStatus().toLowerCase()){
                case "none" :
                    markButton.setText("Mark Dispatched");

                    // Hidden here and made visible again in every other branch, so a recycled row
                    // never keeps visibility from an earlier state.
                    tempValue.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);

                    break;
                case "dispatch" :
                    markButton.setText("Mark Arrived");

                    tempValue.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.VISIBLE);

                    tempValue.setText(String.format("Dispatch Temp : %s",item.getDispatchTemp()==null? "-":item.getDispatchTemp()));
                    // Stored times are ISO 8601 text, parsed first and then shown as a short date.
                    dateView.setText(String.format("Dispatch Date : %s", DateFormatter.formatShortDate(DateFormatter.parseIso8601(item.getDispatchTime()))));
                    break;

                case "arrival" :
                    markButton.setText("Mark Stored");

                    tempValue.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.VISIBLE);

                    tempValue.setText(String.format("Arrival Temp : %s",item.getArrivalTemperature()==null? "-":item.getArrivalTemperature()));
                    dateView.setText(String.format("Arrival Date : %s", DateFormatter.formatShortDate(DateFormatter.parseIso8601(item.getArrivalTime()))));

                    break;

                case "venuehold" :
                    markButton.setText("Mark Served");

                    tempValue.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.VISIBLE);

                    tempValue.setText(String.format("Venue Hold Temp : %s",item.getVenueHoldingChillerTemp()==null? "-":item.getVenueHoldingChillerTemp()));
                    dateView.setText(String.format("Venue Hold Date : %s", DateFormatter.formatShortDate(DateFormatter.parseIso8601(item.getVenueHoldingChillerTime()))));

                    break;


                default:
                    markButton.setText("Completed");

                    tempValue.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.VISIBLE);

                    tempValue.setText(String.format("Serving Temp : %s",item.getFinalServiceTemp()==null? "-":item.getFinalServiceTemp()));
                    dateView.setText(String.format("Serving Date : %s", DateFormatter.formatShortDate(DateFormatter.parseIso8601(item.getFinalServingTime()))));

                    break;
            }

            // Set on each bind so that each lambda captures the current item, not the one the
            // holder first showed.
            deleteButton.setOnClickListener(v -> onDelete(item,v));
            editButton.setOnClickListener(v -> onEdit(item, v));
            markButton.setOnClickListener(v -> onMark(item, v));
            itemView.setOnClickListener(v -> onStatusClick(item, v));
        }
    }
}
