/*
 * Edits a list of self sign-up food items in place. Each row has a name field, a delete button and
 * a switch that marks whether the item is a dish. Each holder's EditText keeps a single
 * NameTextWatcher for its whole life. onBindViewHolder stores the row's position in the EditText's
 * tag before binding, and the watcher reads that tag to find which list item to rename. Name
 * edits, switch changes and deletions change the shared list directly and report to the listener.
 */
package adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.component.viewmodel.FoodAddSelfSignUpViewModel;

import java.util.List;

public class FoodSignUpAdapter extends RecyclerView.Adapter<FoodSignUpAdapter.FoodSignUpViewHolder> {

    /**
     * The caller's list itself, changed in place by renames, switch changes and deletions.
     */
    private List<FoodAddSelfSignUpViewModel> items;
    private listeners.ItemActionListener<FoodAddSelfSignUpViewModel> listener;

    public FoodSignUpAdapter(List<FoodAddSelfSignUpViewModel> items, Activity activity, listeners.ItemActionListener<FoodAddSelfSignUpViewModel> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FoodSignUpViewHolder holder, int position) {
        // Must happen before bind. The setText in bind fires the watcher, which reads this tag, so
        // a stale tag would write the new row's name into the item shown before.
        holder.editText.setTag(Integer.valueOf(position));

        holder.bind(items.get(position), position);
    }

    @Override
    public FoodSignUpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        final View view = mInflater.inflate(R.layout.recycler_view_food_sign_up_add_item, parent, false);

        return new FoodSignUpViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FoodSignUpViewHolder extends RecyclerView.ViewHolder {

        EditText editText;
        ImageView deleteButton;
        SwitchCompat dishSwitch;

        public FoodSignUpViewHolder(View itemView) {
            super(itemView);

            editText = (EditText) itemView.findViewById(R.id.edit_text);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
            dishSwitch = (SwitchCompat) itemView.findViewById(R.id.switch_compat_ex);

            // set edit text listener
            final NameTextWatcher nameTextWatcher = new NameTextWatcher(editText);
            // One watcher per holder, added here rather than in bind, so watchers do not pile up
            // as the holder is bound again.
            editText.addTextChangedListener(nameTextWatcher);

        }

        public void bind(final FoodAddSelfSignUpViewModel item, final int position) {
            // This setText also fires NameTextWatcher, so binding calls onItemChanged for the item
            // even without user input; a null name shows as empty text.
            editText.setText(item.getName() != null ? item.getName() : "");

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is told before the item leaves the list. notifyDataSetChanged
                    // then binds every row again, so tags and captured positions follow the
                    // shifted indices.
                    listener.onItemRemoved(item);
                    items.remove(position);
                    notifyDataSetChanged();
                }
            });

            // The old listener is removed before setChecked. Otherwise restoring this item's state
            // would fire it and write the flag into the item this holder showed before.
            dishSwitch.setOnCheckedChangeListener(null);
            dishSwitch.setChecked(item.isDishItem());
            dishSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    item.setDishItem(checked);
                    listener.onItemChanged(item);
                }
            });
        }
    }

    public class NameTextWatcher implements TextWatcher {

        private EditText editText;

        public NameTextWatcher(EditText editText) {
            this.editText = editText;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        /**
         * Reads the row position from the tag on every change, so one watcher follows its holder
         * across binds.
         */
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
                final int position = (Integer) editText.getTag();

                items.get(position).setName(s.toString());
                listener.onItemChanged(items.get(position));
        }
    }

}
