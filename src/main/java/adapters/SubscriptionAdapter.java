/*
 * Lists email subscriptions as rows, each with a name and an on/off switch. Flipping a switch sets
 * the enabled flag on that subscription object in the shared list, then reports the new state to
 * the listener. The listener receives only the boolean, not which subscription changed.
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

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {

    /**
     * The caller's list, used directly, so switch changes update the caller's objects.
     */
    private List<SubscriptionResponseEnabledModel> subscriptions;
    private CheckedChangeListener listener;

    public SubscriptionAdapter(List<SubscriptionResponseEnabledModel> items, CheckedChangeListener listener) {
        this.subscriptions = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SubscriptionViewHolder holder, int position) {
        holder.bind(subscriptions.get(position));
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        View view = mInflater.inflate(R.layout.recycler_view_email_subscription_item, parent, false);

        return new SubscriptionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    /**
     * A non-static inner class so bind can reach the adapter's listener.
     */
    class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        private SwitchCompat enabledSwitch;
        private TextView labelView;

        public SubscriptionViewHolder(View itemView) {
            super(itemView);

            enabledSwitch = (SwitchCompat) itemView.findViewById(R.id.check);
            labelView = (TextView) itemView.findViewById(R.id.label);
        }

        public void bind(final SubscriptionResponseEnabledModel subscription) {

            // Removing the listener before setChecked stops the previous listener, which captured
            // the subscription this holder showed before, from overwriting that subscription's
            // flag while the new state is restored.
            enabledSwitch.setOnCheckedChangeListener(null);
            enabledSwitch.setChecked(subscription.isEnabled());
            labelView.setText(subscription.getName());

            // A new listener per bind captures the subscription now shown in this row.
            enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    subscription.setEnabled(checked);
                    listener.onCheckedChanged(checked);
                }
            });
        }
    }
}
