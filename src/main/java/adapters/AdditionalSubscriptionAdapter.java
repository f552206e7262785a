/*
 * Shows a list of email configuration models in a RecyclerView, one row per item with its email id
 * as text, and passes a tap on a row to the listener's onSelect with that row's model. The adapter
 * keeps the caller's list reference and reads it directly, so it holds no copy of its own.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.repository.responsemodels.SubscriptionResponseEmailConfigModel;

import listeners.ItemActionListener;

import java.util.List;

public class AdditionalSubscriptionAdapter extends RecyclerView.Adapter<AdditionalSubscriptionAdapter.EmailViewHolder> {
    public List<SubscriptionResponseEmailConfigModel> items;
    public ItemActionListener<SubscriptionResponseEmailConfigModel> listener;

    public AdditionalSubscriptionAdapter(List<SubscriptionResponseEmailConfigModel> items, ItemActionListener<SubscriptionResponseEmailConfigModel> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(EmailViewHolder holder, int position) {
        // Position indexes straight into items, so it must stay below getItemCount, which is
        // items.size().
        holder.bind(items.get(position));
    }

    @Override
    public EmailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_additional_subscription_item, parent, false);

        return new EmailViewHolder(view);
    }

    public class EmailViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public EmailViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.item_name);
        }

        public void bind(final SubscriptionResponseEmailConfigModel model) {
            nameText.setText(model.getEmailId());
            // A new click listener is set on every bind because holders are recycled. The closure
            // captures this bind's model, so a tap reports the row currently shown and not one
            // bound earlier.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(model);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
