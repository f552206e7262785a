/*
 * Displays an editable, reorderable list of ViewItems in a RecyclerView using two row kinds:
 * simple rows with a label, a description and a collapsible list of info lines, and custom rows
 * with a title and an optional description. Each item's own view-type value decides which holder
 * is created and which model cast happens in onBindViewHolder. Long-pressing a row asks the drag
 * listener to start a drag, and onItemMove keeps the backing list in step with moves. A popup menu
 * on each row either forwards the item for editing or removes it from the list and then reports
 * the removal. Which simple rows are expanded is remembered by item identity across rebinds.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.survey.InfoItem;
import app.survey.ViewItem;

import com.daldadex.R;
import com.daldadex.component.viewmodel.EditCustomDataViewModel;
import com.daldadex.component.viewmodel.EditSimpleDataViewModel;

import listeners.DragStartListener;
import listeners.ItemActionListener;
import listeners.ItemTouchHelperContract;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class EditDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperContract.ItemTouchHelperAdapter {

    /**
     * These must equal what getViewType().getValue() returns for the items; onCreateViewHolder
     * builds holders only for these two values.
     */
    public static final int SIMPLE_ITEM = 0;
    public static final int CUSTOM_ITEM = 1;

    public Context context;
    /**
     * Held by reference and changed in place by moves and deletions, so the caller's list sees the
     * same changes.
     */
    public List<ViewItem> items;
    public ItemActionListener<ViewItem> actionListener;
    public DragStartListener dragListener;
    /**
     * Tracks expanded simple rows by object identity rather than equals. Two equal items therefore
     * expand separately, and the state stays with the item when a holder is recycled onto another
     * one.
     */
    private final Set<ViewItem> expandedItems =
            Collections.newSetFromMap(new IdentityHashMap<ViewItem, Boolean>());

    public EditDataAdapter(Context ctx, List<ViewItem> itemList,
                           ItemActionListener<ViewItem> actionListener,
                           DragStartListener dragStartListener) {
        context = ctx;
        items = itemList;
        this.actionListener = actionListener;
        this.dragListener = dragStartListener;
    }

    public class CustomDataViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set in bind and used by the popup menu, so bind has to run before the menu can open.
         */
        public Context context;
        public ImageView menuImage;
        public AppCompatTextView labelView;
        public AppCompatTextView descriptionView;

        public CustomDataViewHolder(View itemCustomView) {
            super(itemCustomView);
            menuImage = itemCustomView.findViewById(R.id.menu_img);
            labelView = itemCustomView.findViewById(R.id.recycler_view_custom_data_item_text_view_label);
            descriptionView = itemCustomView.findViewById(R.id.list_view_custom_item_text_view_description);
        }

        /**
         * getDescriptionText() must not be null because it is trimmed. A description of only
         * whitespace hides the view. The popup menu removes the row at its current adapter
         * position, not the one it was bound at.
         */
        public void bind(EditCustomDataViewModel item, Context ctx, int position) {
            this.context = ctx;
            labelView.setText(item.getTitle());
            if (!item.getDescriptionText().trim().equals("")) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(item.getDescriptionText());
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            // onMenuClick anchors the popup to menuImage regardless of the view passed to it.
            menuImage.setOnClickListener(view -> onMenuClick(item, position, view));
        }

        private void onMenuClick(EditCustomDataViewModel item, int position, View v) {
            showPopupMenu(item, menuImage, position);
        }

        public final void showPopupMenu(EditCustomDataViewModel item, ImageView imageView, int position) {
            PopupMenu popup = new PopupMenu(context, imageView);
            popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The choice rests on the menu item's title text: "Edit" forwards the item,
                    // and any other item removes the row.
                    if (menuItem.getTitle().toString().equals("Edit")) {
                        actionListener.onItemClicked(item);
                    } else {
                        // Removes the row at its current adapter position (a drag moves rows
                        // without rebinding them) from the adapter's own list, then notifies.
                        // onDelete is called last, after the row is gone.
                        int current = getAdapterPosition();
                        if (current == RecyclerView.NO_POSITION) return true;
                        items.remove(current);
                        notifyItemRemoved(current);
                        // Rebinds the following rows so the position each one captured in bind is
                        // refreshed.
                        notifyItemRangeChanged(current, items.size());
                        actionListener.onItemRemoved(item);
                    }
                    return true;
                }
            });
            popup.show();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than SIMPLE_ITEM or CUSTOM_ITEM.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        switch (viewType) {
            case SIMPLE_ITEM:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.template_edit_recycler_view_simple_card_item, parent, false);
                viewHolder = new SimpleDataViewHolder(itemView);
                break;
            case CUSTOM_ITEM:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.template_edit_recycler_view_custom_card_item, parent, false);
                viewHolder = new CustomDataViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * getItem and size belong to the touch-helper contract and read the same list as getItemCount.
     */
    @Override
    public ViewItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The casts in onBindViewHolder rely on this value: SIMPLE_ITEM rows must hold an
        // EditSimpleDataViewModel and CUSTOM_ITEM rows an EditCustomDataViewModel.
        return items.get(position).getViewType().getValue();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Returning false leaves the long press unconsumed after the drag has been requested.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dragListener.onStartDrag(holder);
                return false;
            }
        });

        // Switching on the holder's own type keeps the cast consistent with the holder that
        // onCreateViewHolder built.
        switch (holder.getItemViewType()) {
            case SIMPLE_ITEM:
                SimpleDataViewHolder simpleItemViewHolder = (SimpleDataViewHolder) holder;
                simpleItemViewHolder.bind((EditSimpleDataViewModel) items.get(position), position);
                break;
            case CUSTOM_ITEM:
                CustomDataViewHolder customItemViewHolder = (CustomDataViewHolder) holder;
                customItemViewHolder.bind((EditCustomDataViewModel) items.get(position), context, position);
                break;
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves one item by swapping neighbours step by step, which shifts the items in between.
        // Example: moving 1 to 4 swaps (1,2), (2,3) and (3,4); the item from 1 ends at 4, and the
        // items that were at 2 to 4 each move up one. Moving 4 to 1 runs the same steps downward.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // One notification covers the whole shift, since RecyclerView moves the single row and
        // slides the rows between.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Nothing changes visually when a row is picked up for dragging or released.
     */
    @Override
    public void onItemSelected(RecyclerView.ViewHolder myViewHolder) {

    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder myViewHolder) {

    }

    public class SimpleDataViewHolder extends RecyclerView.ViewHolder {

        /**
         * Mirrors whether the bound item is in expandedItems; the click handler flips the flag and
         * the set together.
         */
        public boolean expanded;
        public AppCompatTextView labelView;
        public AppCompatTextView descriptionView;
        public LinearLayout infoContainer;
        public LinearLayout infoHeading;
        public TextView expandButton;
        public ImageView menuImage;

        public SimpleDataViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.list_view_checklist_item_ac_text_view_label);
            descriptionView = itemView.findViewById(R.id.list_view_checklist_item_ac_text_view_description);
            infoContainer = itemView.findViewById(R.id.list_view_checklist_item_container);
            infoHeading = itemView.findViewById(R.id.list_view_checklist_item_heading);
            expandButton = itemView.findViewById(R.id.recycler_view_simple_data_item_image_view_expand);
            menuImage = itemView.findViewById(R.id.menu_img);
        }

        public void bind(EditSimpleDataViewModel item, int position) {

            // A null or empty label or description hides its view. Otherwise the text is set and
            // the view is shown again, since a recycled holder may have hidden it.
            if (null == item.getLabel() ||
                    Objects.equals(item.getLabel(), "")) {
                labelView.setVisibility(View.GONE);
            } else {
                labelView.setText(item.getLabel());
                labelView.setVisibility(View.VISIBLE);
            }

            if (null == item.getDescription() ||
                    Objects.equals(item.getDescription(), "")) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setText(item.getDescription());
                descriptionView.setVisibility(View.VISIBLE);
            }

            // Info lines from the previous binding are removed first, so a recycled holder does
            // not stack old lines.
            infoContainer.removeAllViews();
            if (null == item.getInfo() ||
                    item.getInfo().isEmpty()) {
                infoHeading.setVisibility(View.GONE);
                expandButton.setVisibility(View.GONE);
                infoContainer.setVisibility(View.GONE);
            } else {
                infoHeading.setVisibility(View.VISIBLE);
                expandButton.setVisibility(View.VISIBLE);
                for (InfoItem i :item.getInfo()) {
                    View subItemView = LayoutInflater.from(infoContainer.getContext())
                            .inflate(R.layout.recycler_view_methods_item, null);
                    TextView headingView = subItemView.findViewById(R.id.methods_heading);
                    // Example: an info item titled "Dose" shows as "Dose: " followed by its
                    // description.
                    headingView.setText(String.format("%s: ", i.getTitle()));
                    TextView bodyView = subItemView.findViewById(R.id.methods_description);
                    bodyView.setText(i.getDescription());
                    infoContainer.addView(subItemView);
                }

                // Restores the expanded state from the identity set, so a rebound row looks the
                // same as before.
                expanded = expandedItems.contains(item);
                infoContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
                expandButton.setText(expanded ? "Less Info" : "More Info");
                expandButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Updates the flag and the set in the same step, so a later rebind
                        // reproduces what the user sees now.
                        SimpleDataViewHolder.this.expanded = !SimpleDataViewHolder.this.expanded;
                        if (SimpleDataViewHolder.this.expanded) expandedItems.add(item);
                        else expandedItems.remove(item);
                        SimpleDataViewHolder.this.infoContainer.setVisibility(
                                SimpleDataViewHolder.this.expanded ? View.VISIBLE : View.GONE);
                        SimpleDataViewHolder.this.expandButton
                                .setText(SimpleDataViewHolder.this.expanded ? "Less Info" : "More Info");
                    }

                });
            }
            menuImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Passes the bound position, but the delete path reads the current adapter
                    // position instead.
                    showPopupMenu(item, SimpleDataViewHolder.this.menuImage, position);
                }

            });
        }

        public final void showPopupMenu(EditSimpleDataViewModel item, ImageView imageView, int position) {
            // Uses the adapter's context field, since this holder has no context of its own.
            PopupMenu popup = new PopupMenu(context, imageView);
            popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (menuItem.getTitle().toString().equals("Edit")) {
                        actionListener.onItemClicked(item);
                    } else {
                        int current = getAdapterPosition();
                        // NO_POSITION means the row is no longer in the adapter; the click is
                        // consumed with no change.
                        if (current == RecyclerView.NO_POSITION) return true;
                        items.remove(current);
                        notifyItemRemoved(current);
                        // Rebinds the rows after the removed one so their menus and expand buttons
                        // capture their new positions.
                        notifyItemRangeChanged(current, items.size());
                        actionListener.onItemRemoved(item);
                    }
                    return true;
                }

            });
            popup.show();
        }

    }
}
