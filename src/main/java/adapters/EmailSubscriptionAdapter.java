/*
 * Lists named on/off settings in a RecyclerView, each row holding a switch and a label. Flipping a
 * switch writes the new state back into that row's model, then calls the listener with only the
 * new boolean. The listener therefore learns the state but not which item changed, while the
 * updated value stays in the items list the caller passed in.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.repository.responsemodels.SubscriptionResponseEnabledModel;

import java.util.List;

public class EmailSubscriptionAdapter extends RecyclerView.Adapter<EmailSubscriptionAdapter.ToggleViewHolder> {
    public List<SubscriptionResponseEnabledModel> items;
    public CheckedChangeListener listener;

    public EmailSubscriptionAdapter(List<SubscriptionResponseEnabledModel> items, CheckedChangeListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ToggleViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ToggleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_email_subscription_item, parent, false);

        return new ToggleViewHolder(view);
    }

    public class ToggleViewHolder extends RecyclerView.ViewHolder {
        public SwitchCompat toggle;
        public TextView label;

        public ToggleViewHolder(View itemView) {
            super(itemView);
            toggle = (SwitchCompat) itemView.findViewById(R.id.check);
            label = (TextView) itemView.findViewById(R.id.label);
        }

        public void bind(final SubscriptionResponseEnabledModel viewModel) {
            // The old listener is removed before setChecked because a recycled holder still
            // carries the previous row's listener. Without this, setting the checked state would
            // write into the previous model and fire a callback the user never triggered.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(viewModel.isEnabled());
            label.setText(viewModel.getName());
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The model is updated before the listener runs, so the callback already finds
                    // the new value in the shared list.
                    viewModel.setEnabled(isChecked);
                    listener.onCheckedChanged(isChecked);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
