/*
 * Feeds CheckboxTextViewModel items to a list or spinner as rows of a title and a checkbox, using
 * the same row for closed and drop-down views. Rows are recycled through a holder stored in the
 * view's tag. Ticking a box writes the new state back into the item at that row's position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daldadex.R;
import com.daldadex.component.viewmodel.CheckboxTextViewModel;

import java.util.List;

public class CheckboxTextAdapter extends ArrayAdapter<CheckboxTextViewModel> {

    public Context context;
    public List<CheckboxTextViewModel> items;

    public CheckboxTextAdapter(Context context, int textViewResourceId,
                               List<CheckboxTextViewModel> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    public class CheckboxTextHolder {
        public TextView textView;
        public CheckBox checkBox;

        public CheckboxTextHolder() {
        }
    }

    // Keeps the listener from writing back while a recycled row's check state is restored
    public boolean updatingChecks = false;

    /**
     * Reuses convertView and its cached holder when one is given, otherwise inflates a new row.
     * The parent argument is not used for inflation.
     */
    public View bindItemView(int position, View convertView, ViewGroup parent) {
        CheckboxTextHolder holder = null;


        if (convertView == null) {

            convertView = LayoutInflater.from(this.context).inflate(R.layout.checkbox_text_item, null);
            holder = new CheckboxTextHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (CheckboxTextHolder) convertView.getTag();
        }

        holder.textView.setText(items.get(position).getTitle());

        this.updatingChecks = true;

        // At this point the checkbox still carries the previous row's tag and listener. Without
        // the updatingChecks guard, this restore would be written into the item the row showed
        // before.
        holder.checkBox.setChecked(items.get(position).isSelected());

        this.updatingChecks = false;

        // The position is read from the tag when a tick happens, so the listener always writes to
        // the item this view currently shows.
        holder.checkBox.setTag(position);

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = (int) buttonView.getTag();
                if (!updatingChecks) {
                    items.get(position).setSelected(isChecked);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindItemView(position, convertView, parent);
    }


}
