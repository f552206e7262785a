/*
 * Shows catering events in a RecyclerView and narrows them by venue text. The adapter keeps the
 * full list in events and the shown list in filteredEvents, and counting and binding read only
 * filteredEvents. getFilter matches venues off the UI thread in performFiltering; publishResults
 * then swaps filteredEvents and redraws every row. Each row's view holder fills venue, client,
 * date and status, and sends row, edit and delete taps to the ItemActionListener.
 */
package adapters;

import android.content.Context;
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
import com.daldadex.repository.responsemodels.CateringEventItem;

import listeners.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

public class CateringEventAdapter extends RecyclerView.Adapter<CateringEventAdapter.CateringEventViewHolder> implements Filterable {

    public ItemActionListener<CateringEventItem> itemListener;
    /**
     * Source list for filtering. The constructor makes filteredEvents the same list object, so
     * until a filter runs both names refer to one list.
     */
    public List<CateringEventItem> events;

    public List<CateringEventItem> filteredEvents;

    public CateringEventAdapter(Context context, List<CateringEventItem> data, ItemActionListener<CateringEventItem> listener) {
        this.events = data;
        this.filteredEvents = data;
        this.itemListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull CateringEventViewHolder holder, int position) {
        // Positions index filteredEvents, so after filtering position 0 is the first match, not
        // the first event.
        holder.bind(this.filteredEvents.get(position), position);
    }

    @Override
    public CateringEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycler_view_catering_function_item, parent, false);

        return new CateringEventViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.filteredEvents.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String filterString = charSequence.toString();
                List<CateringEventItem> result;

                // An empty query hands back events itself rather than a copy, which restores the
                // unfiltered view. With venues "Main Hall", null and "Garden", the query "HALL"
                // keeps only "Main Hall".
                if (filterString.isEmpty()) {
                    result = events;
                } else {
                    List<CateringEventItem> filteredReports = new ArrayList<>();

                    for (CateringEventItem item : events) {

                        Log.d("FITERING", "performFiltering: " + filterString);
                        // Case-insensitive substring match on venue. Events without a venue never
                        // match, as bind also accepts a null one.
                        if (item.getVenue() != null && item.getVenue().toLowerCase().contains(filterString.toLowerCase())) {
                            filteredReports.add(item);
                        }
                    }

                    result = filteredReports;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast requires the published list to be an ArrayList. After an empty query
                // that is the list passed to the constructor, so that list must be an ArrayList
                // too.
                filteredEvents = (ArrayList<CateringEventItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Inner class rather than static, so that its click handlers can reach the adapter's
     * itemListener.
     */
    public class CateringEventViewHolder extends RecyclerView.ViewHolder {

        public TextView venueText;

        public TextView clientText;

        public TextView dateText;

        public TextView statusText;

        public ImageView deleteButton;

        public ImageView editButton;

        public CateringEventViewHolder(View itemView) {
            super(itemView);

            this.venueText = itemView.findViewById(R.id.venue);
            this.clientText = itemView.findViewById(R.id.client);

            this.dateText = itemView.findViewById(R.id.date);
            this.statusText = itemView.findViewById(R.id.status);

            this.deleteButton = itemView.findViewById(R.id.delete);
            this.editButton = itemView.findViewById(R.id.edit);
        }

        /**
         * A null venue, client or date skips its setText, so a recycled holder keeps that text
         * from the row it showed before. Status instead falls back to a fixed label.
         */
        public void bind(final CateringEventItem item, int position) {

            if (item.getVenue() != null) {
                this.venueText.setText(item.getVenue());
            }
            if (item.getClient() != null) {
                this.clientText.setText(item.getClient());
            }
            if (item.getDate() != null) {
                // The stored date is parsed as ISO 8601 and shown again in DateFormatter's short
                // form.
                this.dateText.setText(DateFormatter.formatShortDate(DateFormatter.parseIso8601(item.getDate())));
            }

            if (item.getState() != null) {
                this.statusText.setText(item.getState());
            } else {
                this.statusText.setText("In progress");
            }

            // Handlers are rebuilt on every bind, so each one captures the item now in this row
            // rather than the one bound earlier.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClicked(item);
                }
            });


            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onDelete(item);
                }
            });

            this.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onEdit(item);
                }
            });

            // A view holds one click listener, so this replaces the one set above with an
            // equivalent handler.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemListener.onItemClicked(item);
                }
            });
        }

    }
}
