/*
 * Shows suppliers in a RecyclerView and narrows them with a Filter that combines two inputs: the
 * constraint passed to filter(), used as a name search, and filterText, used as a location id.
 * Each row offers delete, edit and view-invoices actions, which go to the listener's onDelete,
 * onEdit and onSelect with that row's model. allSuppliers keeps the full list and visibleSuppliers
 * the current result. Binding and counting read only visibleSuppliers, and publishResults swaps it
 * in and redraws.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.repository.responsemodels.GetSupplierResponseItemModel;

import listeners.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

public class SupplierAdapter extends RecyclerView.Adapter<SupplierAdapter.SupplierViewHolder> implements Filterable {
    /**
     * This is the source list that every filter pass scans. It starts as the same list object as
     * visibleSuppliers.
     */
    public List<GetSupplierResponseItemModel> allSuppliers;
    public List<GetSupplierResponseItemModel> visibleSuppliers;
    public ItemActionListener<GetSupplierResponseItemModel> listener;
    public String filterText = "";

    public SupplierAdapter(Context context, boolean currentLocationSelected, List<GetSupplierResponseItemModel> items, ItemActionListener<GetSupplierResponseItemModel> listener) {
        this.allSuppliers = items;
        this.visibleSuppliers = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SupplierViewHolder holder, int position) {
        // Position refers to the filtered list, not to allSuppliers.
        holder.bind(visibleSuppliers.get(position), position);
    }

    @Override
    public SupplierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_supplier_item, parent, false);

        return new SupplierViewHolder(view);
    }

    public class SupplierViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView deleteButton;
        public ImageView editButton;
        public TextView addressText;
        public TextView phoneText;
        public TextView invoicesButton;

        public SupplierViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name_value);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);
            editButton = (ImageView) itemView.findViewById(R.id.edit);
            addressText = (TextView) itemView.findViewById(R.id.address_value);
            phoneText = (TextView) itemView.findViewById(R.id.phone_value);
            invoicesButton = (TextView) itemView.findViewById(R.id.view_invoices);
        }

        public void bind(final GetSupplierResponseItemModel model, final int position) {
            nameText.setText(model.getName());
            if (model.getAddress() != null)
                addressText.setText(model.getAddress());
            if (model.getPhone() != null)
                phoneText.setText(model.getPhone());

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(model);
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEdit(model);
                }
            });
            invoicesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(model);
                }
            });
        }
    }

    /**
     * This only stores the location id, which the next filtering pass reads, so filter() must run
     * again for it to take effect. An empty string turns location filtering off.
     */
    public void setFilterText(String text) {
        this.filterText = text;
    }

    @Override
    public int getItemCount() {
        return visibleSuppliers.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                String searchString = constraint.toString();


                List<GetSupplierResponseItemModel> filtered;
                // With neither a search nor a location set, the full list is reused as is, without
                // copying.
                if (searchString.isEmpty() && filterText.isEmpty()) {
                    filtered = allSuppliers;
                } else {
                    List<GetSupplierResponseItemModel> searchedItems = new ArrayList<>();
                    for (GetSupplierResponseItemModel supplier : allSuppliers) {
                        // In location mode, global suppliers pass whatever their location, and
                        // other suppliers pass only when their non-empty locationId equals
                        // filterText ignoring case. In both cases a non-empty search must also
                        // appear in the name. For example, with filterText "L1" and search "ab", a
                        // global "Cabbage Co" and a local one at "l1" both pass, while one at "L2"
                        // does not.
                        if (!filterText.isEmpty()) {
                            if (supplier.getGlobal()) {
                                if (!searchString.isEmpty()) {
                                    if (supplier.getName().toLowerCase().contains(searchString.toLowerCase()))
                                        searchedItems.add(supplier);
                                } else {
                                    searchedItems.add(supplier);
                                }
                            } else {
                                if (supplier.getLocationId() != null && !supplier.getLocationId().isEmpty() && supplier.getLocationId().equalsIgnoreCase(filterText)) {
                                    if (!searchString.isEmpty()) {
                                        if (supplier.getName().toLowerCase().contains(searchString.toLowerCase()))
                                            searchedItems.add(supplier);
                                    } else {
                                        searchedItems.add(supplier);
                                    }
                                }
                            }
                        } else {
                            // This branch is reached only with a non-empty search, since an empty
                            // search with no location took the first branch. The search must
                            // appear as a case-insensitive substring of the name.
                            if (supplier.getName().toLowerCase().contains(searchString.toLowerCase()))
                                searchedItems.add(supplier);
                        }
                    }

                    filtered = searchedItems;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The Filter base class calls this on the main thread after performFiltering has
                // run on a worker thread. Replacing the reference and calling notifyDataSetChanged
                // redraws every row from the new result.
                visibleSuppliers = (ArrayList<GetSupplierResponseItemModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
