/*
 * Shows the app's users in a RecyclerView, narrowed by a name query and optionally by a location
 * id. allUsers holds everything and filteredUsers holds what is shown. The filter builds a new
 * list off the UI thread, and publishResults swaps it in and redraws. Each row's view holder
 * shapes itself by user type: it hides or shows the info, edit and delete buttons and the location
 * and house lines. Edit and delete taps go to the ItemActionListener, while the info button shows
 * the user's pin in a PinPopup.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SessionStore;

import com.daldadex.R;
import com.daldadex.repository.responsemodels.GetUsersResponseItemModel;

import listeners.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

import popups.PinPopup;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> implements Filterable {

    /**
     * Both lists stay null when the constructor receives null, and getItemCount reads
     * filteredUsers. A list must therefore be set before the RecyclerView queries the adapter.
     */
    public List<GetUsersResponseItemModel> allUsers;
    public List<GetUsersResponseItemModel> filteredUsers;
    public ItemActionListener<GetUsersResponseItemModel> itemListener;
    // Holds a location id; when set, only users assigned to that location pass the filter
    public String searchText = "";
    /**
     * Decides whether the house line appears for manager, employee and tablet rows.
     */
    public boolean showHouses;

    /**
     * Holds the most recent popup; a new one is created on every info tap.
     */
    public PinPopup pinPopup;

    public Context context;

    public UserListAdapter(Context context, boolean showHouses, List<GetUsersResponseItemModel> allUsers, ItemActionListener<GetUsersResponseItemModel> listener) {
        this.context = context;
        if (allUsers != null) {
            this.allUsers = allUsers;
            this.filteredUsers = allUsers;
        }
        this.itemListener = listener;
        this.showHouses = showHouses;

        SessionStore.requireInstance().getUserData().getUserType();
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        holder.bind(filteredUsers.get(position), position);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycler_view_user_item, parent, false);

        return new UserViewHolder(view);
    }

    /**
     * The text is only stored here. It takes effect the next time the filter runs, so callers
     * follow this with a filter call.
     */
    public void setSearchText(String text) {
        this.searchText = text;
    }

    @Override
    public int getItemCount() {
        return filteredUsers.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String filterString = charSequence.toString();
                List<GetUsersResponseItemModel> results = new ArrayList<>();


                // With no name query and no location, the full list itself is returned, not a
                // copy.
                if (filterString.isEmpty() && searchText.isEmpty()) {
                    results = allUsers;
                } else {
                    for (GetUsersResponseItemModel item : allUsers) {

                        // A set location decides first: users with null or empty location ids are
                        // dropped, and then the name query, if any, must also match. With location
                        // "L1" and query "an", Anna, whose location ids contain "L1", is kept, and
                        // Dan, whose ids hold only "L2", is dropped. With an empty query, every
                        // user whose ids contain "L1" is kept.
                        if (!searchText.isEmpty()) {
                            if (item.getLocationIds() != null && !item.getLocationIds().isEmpty()) {
                                if (item.getLocationIds().contains(searchText)) {
                                    if (!filterString.isEmpty()) {
                                        if (item.getName().toLowerCase().contains(filterString.toLowerCase())) {
                                            results.add(item);
                                        }
                                    } else {
                                        results.add(item);
                                    }
                                }
                            }
                        } else {
                            Log.d("FITERING", "performFiltering: " + filterString);
                            Log.d("FITERING", "performFiltering: " + item.getUsername());
                            // Without a location only the name is checked, as a case-insensitive
                            // substring. The username logged above plays no part in the match.
                            if (item.getName().toLowerCase().contains(filterString.toLowerCase())) {
                                results.add(item);
                            }
                        }
                    }

                }


                FilterResults filterResults = new FilterResults();
                // publishResults assigns this list to filteredUsers on the UI thread and then
                // refreshes the rows.
                filterResults.values = results;
                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast requires the published list to be an ArrayList, and that includes
                // allUsers when both queries are empty.
                filteredUsers = (ArrayList<GetUsersResponseItemModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView deleteButton;
        public ImageView infoButton;
        public ImageView editButton;
        public TextView typeText;
        public TextView locationsText;

        public TextView housesText;
        public LinearLayout locationLayout;
        public LinearLayout houseLayout;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.name_value);
            this.deleteButton = itemView.findViewById(R.id.delete);
            this.editButton = itemView.findViewById(R.id.edit);
            this.infoButton = itemView.findViewById(R.id.info);
            this.typeText = itemView.findViewById(R.id.type_value);
            this.locationsText = itemView.findViewById(R.id.locations_value);
            this.housesText = itemView.findViewById(R.id.houses_value);
            this.locationLayout = itemView.findViewById(R.id.location_layout);
            this.houseLayout = itemView.findViewById(R.id.house_layout);

        }

        /**
         * The isShowing check is made on the popup just created. The previous popup held in
         * pinPopup is only replaced here, not dismissed.
         */
        private void showPinPopup(GetUsersResponseItemModel user, View view) {
            pinPopup = new PinPopup(context, "Pin :" + user.getPin());
            if (!pinPopup.isShowing()) {
                pinPopup.show(view);
            }
        }

        private void deleteUser(GetUsersResponseItemModel item, View view) {
            itemListener.onDelete(item);
        }

        private void editUser(GetUsersResponseItemModel item, View view) {
            itemListener.onEdit(item);
        }

        /**
         * Each user-type case sets only some views, and unmatched types set none. Whatever a case
         * leaves out keeps the visibility it had for the row this holder last showed; for example,
         * the site-admin case leaves the edit button as it was.
         */
        public void bind(final GetUsersResponseItemModel item, int position) {

            this.nameText.setText(item.getName());

            this.typeText.setText(item.getUserType());
            // Matching is on the lower-cased type, so "Manager" and "manager" take the same
            // branch.
            switch (item.getUserType().toLowerCase()) {
                case "site-admin":
                    this.infoButton.setVisibility(View.GONE);
                    this.locationLayout.setVisibility(View.GONE);
                    this.houseLayout.setVisibility(View.GONE);
                    this.deleteButton.setVisibility(View.GONE);
                    break;
                case "manager":
                    this.infoButton.setVisibility(View.GONE);
                    this.deleteButton.setVisibility(View.VISIBLE);
                    this.editButton.setVisibility(View.VISIBLE);
                    this.locationLayout.setVisibility(View.VISIBLE);

                    this.locationsText.setText(item.getLocations());

                    if (showHouses) {
                        this.houseLayout.setVisibility(View.VISIBLE);
                        if (item.getHousesString() != null) {
                            this.housesText.setText(item.getHousesString());
                        } else {
                            this.housesText.setText("");
                        }
                    } else {
                        this.houseLayout.setVisibility(View.GONE);
                    }
                    break;
                case "employee":


                    // The info button appears only when there is a non-empty pin to show in the
                    // popup.
                    if (item.getPin() != null && !item.getPin().equals("")) {
                        this.infoButton.setVisibility(View.VISIBLE);
                    } else {
                        this.infoButton.setVisibility(View.GONE);
                    }
                    this.editButton.setVisibility(View.VISIBLE);
                    this.deleteButton.setVisibility(View.VISIBLE);

                    this.locationsText.setText(item.getLocations());
                    this.locationLayout.setVisibility(View.VISIBLE);

                    if (showHouses) {
                        this.houseLayout.setVisibility(View.VISIBLE);
                        if (item.getHousesString() != null) {
                            this.housesText.setText(item.getHousesString());
                        } else {
                            this.housesText.setText("");
                        }
                    } else {
                        this.houseLayout.setVisibility(View.GONE);
                    }
                    break;
                case "tablet":
                    // Tablet rows show the username instead of the name and relabel the type. The
                    // edit button is left as it was.
                    this.typeText.setText("Fast switch user");
                    this.infoButton.setVisibility(View.GONE);
                    this.deleteButton.setVisibility(View.GONE);

                    this.nameText.setText(item.getUsername());

                    this.locationsText.setText(item.getLocations());
                    this.locationLayout.setVisibility(View.VISIBLE);

                    if (showHouses) {
                        this.houseLayout.setVisibility(View.VISIBLE);
                        if (item.getHousesString() != null) {
                            this.housesText.setText(item.getHousesString());
                        } else {
                            this.housesText.setText("");
                        }
                    } else {
                        this.houseLayout.setVisibility(View.GONE);
                    }

                    break;
            }

            // Handlers are set for all three buttons after the switch, even hidden ones, so each
            // one captures this bind's item.
            this.infoButton.setOnClickListener(v -> showPinPopup(item, v));

            this.deleteButton.setOnClickListener(view -> deleteUser(item, view));

            this.editButton.setOnClickListener(view -> editUser(item, view));
        }

    }
}
