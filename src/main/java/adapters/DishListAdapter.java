/*
 * Shows dishes in a RecyclerView as rows with a name, an overlay, an edit button and a flow of
 * enabled allergen tags, with at most one row selected and expanded at a time. The adapter keeps
 * the full list and a filtered copy; only the filtered copy is displayed and indexed by position.
 * filterByAllergens computes removals on a worker thread, then swaps the result into the filtered
 * copy on the UI thread and refreshes. Selection is held as a position in selectedPosition, which
 * each row's click handler moves before notifying the old and new rows so both rebind.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.customui.apiresponsemodels.AllergenResponseModel;
import com.daldadex.customui.apiresponsemodels.DishesResponseModel;
import com.daldadex.model.AllergenViewModel;
import com.nex3z.flowlayout.FlowLayout;
import com.squareup.picasso.Picasso;

import app.viewmapper.AllergenMapper;

import listeners.CtatListener;

import java.util.ArrayList;
import java.util.List;

public class DishListAdapter
        extends RecyclerView.Adapter<DishListAdapter.DishViewHolder>
        implements View.OnClickListener {

    /**
     * The list actually shown; RecyclerView positions index this list, not dishes.
     */
    public List<DishesResponseModel> filteredDishes = new ArrayList<>();

    /**
     * Full source list, kept by reference; every filter pass starts again from it, so dishes
     * dropped by one filter return on the next.
     */
    public List<DishesResponseModel> dishes;

    public Context context;

    public CtatListener<DishesResponseModel> selectionListener;

    /**
     * Position in filteredDishes of the expanded row, or -1 when no row is selected.
     */
    public int selectedPosition;
    /**
     * When true, each row's edit button is hidden; when false, it is shown.
     */
    public boolean editable;



    public DishListAdapter(Context context,
                           List<DishesResponseModel> results,
                           boolean editable,
                           CtatListener<DishesResponseModel> listener) {
        dishes = results;
        this.context = context;
        // A null results list leaves the shown list empty, so getItemCount returns 0.
        filteredDishes.clear();
        if (dishes != null) {
            filteredDishes.addAll(dishes);
        }
        selectionListener = listener;
        selectedPosition = -1;
        this.editable = editable;
    }

    @Override
    public void onBindViewHolder(final DishViewHolder holder, final int position) {
        final DishesResponseModel item = filteredDishes.get(position);
        // The holder also receives the position, which its click handler uses to update
        // selectedPosition.
        holder.bind(context, item, selectionListener, position);
    }

    @Override
    public DishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_with_right_arrow_and_description, parent, false);
        return new DishViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return filteredDishes != null ? filteredDishes.size() : 0;
    }

    @Override
    public void onClick(View v) {
    }

    public class DishViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public RelativeLayout overlayView;
        public FlowLayout allergenLayout;
        public FrameLayout parentLayout;
        public ImageView editButton;

        public DishViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.item_name);
            overlayView = itemView.findViewById(R.id.black_overlay);
            allergenLayout = itemView.findViewById(R.id.flow_layout);
            parentLayout = itemView.findViewById(R.id.list_view_allergens_item_parent_layout);
            editButton = itemView.findViewById(R.id.edit);
        }

        public void bind(Context ctx, DishesResponseModel item, CtatListener<DishesResponseModel> listener, int position) {

            // Computed once per bind and captured by the click handler below, so the handler acts
            // on the state the row had when it was last bound.
            boolean isSelected = position == selectedPosition;

            nameView.setText(item.getName());

            // Dishes not approved for deletion get the overlay shown over them; approved ones have
            // it hidden.
            if (!item.isApprovedDeletion()) {
                overlayView.setVisibility(View.VISIBLE);
            } else {
                overlayView.setVisibility(View.GONE);
            }

            if (editable) {
                editButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind, so a recycled row always reports the dish it
            // shows now.
            editButton.setOnClickListener(v -> {
                listener.onClick(item);
            });

            AllergenMapper mapper = new AllergenMapper();
            AllergenGridAdapter allergenAdapter =
                    new AllergenGridAdapter(ctx, mapper.toViewModels(item.getAllergens()));

            // Maps the dish's allergens to view models; only the enabled ones become tags below.
            List<AllergenViewModel> allergenList = mapper.toViewModels(item.getAllergens());

            // A recycled row still holds the previous dish's tags, so they are cleared before this
            // dish's are added.
            allergenLayout.removeAllViews();
            for (AllergenViewModel allergen : allergenList) {
                if (allergen.isEnabled()) {
                    View allergenItem = LayoutInflater.from(allergenLayout.getContext())
                            .inflate(R.layout.allergen_image_display_image_grid_item, allergenLayout, false);
                    TextView textView = allergenItem.findViewById(R.id.name);
                    ImageView imageView = allergenItem.findViewById(R.id.iv_allergen);
                    Picasso.get().load(allergen.getIcon()).into(imageView);
                    textView.setText(allergen.getName());
                    allergenLayout.addView(allergenItem);
                }
            }

            // Only the selected row shows its tags and the theme border; every other row collapses
            // its tags and uses the black border.
            if (isSelected) {
                allergenLayout.setVisibility(View.VISIBLE);
                parentLayout.setBackgroundResource(R.drawable.rounded_corner_theme_border);
            } else {
                allergenLayout.setVisibility(View.GONE);
                parentLayout.setBackgroundResource(R.drawable.rounded_corner_black_border);
            }

            // Example: row 2 is selected and the user taps row 5. Row 2 is notified and rebinds
            // collapsed, selectedPosition becomes 5, and row 5 rebinds expanded. Tapping row 5
            // again skips the inner block and only rebinds it, so it stays selected.
            itemView.setOnClickListener(v -> {
                if (!isSelected) {
                    if (selectedPosition >= 0) {
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = position;
                }
                notifyItemChanged(selectedPosition);
            });
        }
    }

    // Drops every dish that contains a selected allergen with a matching name and state.
    private void applyFilter(final List<AllergenViewModel> selectedAllergens) {
        final List<DishesResponseModel> filtered = new ArrayList<>();
        final List<DishesResponseModel> allDishes =
                dishes != null ? dishes : new ArrayList<DishesResponseModel>();
        // With a null or empty selection, every dish is kept.
        if (selectedAllergens == null || selectedAllergens.isEmpty()) {
            filtered.addAll(allDishes);
        } else {
            // Starts from all dishes and removes matches. A dish with several matching allergens
            // is dropped by the first match, and later remove calls find nothing.
            filtered.addAll(allDishes);
            for (DishesResponseModel dish : allDishes) {
                List<AllergenResponseModel> dishAllergens = dish.getAllergens();
                Log.d("FILTER", "DISHNAME " + dish.getName());

                if (dishAllergens != null && dishAllergens.size() > 0) {
                    for (AllergenResponseModel dishAllergen : dishAllergens) {
                        Log.d("FILTER", "DISHALLERGENNAME " + dishAllergen.getName());
                        // Each dish allergen is mapped to a view model so its name and state can
                        // be compared the same way as the selected allergens.
                        AllergenViewModel dishAllergenViewModel = new AllergenMapper().map(dishAllergen);
                        for (AllergenViewModel selectedAllergen : selectedAllergens) {
                            Log.d("FILTER", "FILTERALLERGENNAME " + selectedAllergen.getName());
                            // Selected allergens that are neither enabled nor disabled are
                            // skipped. Example: a selected "Milk" with state "A" matches a dish
                            // allergen mapped to "milk" with state "a", since both comparisons
                            // ignore case, so that dish is dropped.
                            if (!selectedAllergen.isEnabled() &&
                                    !selectedAllergen.isDisabled()) {
                                 continue;
                            }
                            if (selectedAllergen.getName().equalsIgnoreCase(dishAllergenViewModel.getName())
                                    && selectedAllergen.getState().equalsIgnoreCase(dishAllergenViewModel.getState())) {
                                filtered.remove(dish);
                            }
                        }
                    }
                }
            }
        }

        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                filteredDishes.clear();
                filteredDishes.addAll(filtered);
                refreshList();
            }
        });
    }

    private void refreshList() {
        notifyDataSetChanged();
    }

    /**
     * Returns at once; the shown list changes later, when the worker's result is posted back to
     * the UI thread.
     */
    public void filterByAllergens(final List<AllergenViewModel> selectedAllergens) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                applyFilter(selectedAllergens);
            }
        }).start();
    }
}
