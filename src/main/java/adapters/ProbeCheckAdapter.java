/*
 * Lists probe check items and leaves each row's display to ProbeCheckViewHolder. Every holder is
 * created with the one CheckedChangeListener given to the adapter, and binding passes it the model
 * at that position.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.component.viewmodel.ProbeCheckItemViewModel;

import java.util.List;

public class ProbeCheckAdapter extends RecyclerView.Adapter<ProbeCheckViewHolder> {


    public List<ProbeCheckItemViewModel> items;

    public CheckedChangeListener listener;

    public ProbeCheckAdapter(List<ProbeCheckItemViewModel> items, CheckedChangeListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Reads the state from the model rather than from a view, so it also answers for rows that are
     * off screen.
     */
    public boolean isItemChecked(int position) {
        return this.items.get(position).isChecked();
    }

    @Override
    public void onBindViewHolder(@NonNull ProbeCheckViewHolder holder, int position) {
        // Holders are reused, so bind gets a different model each time while keeping the listener
        // it was created with.
        holder.bind(this.items.get(position));
    }

    @Override
    public ProbeCheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycler_view_probe_check_fragment_check_item, parent, false);

        return new ProbeCheckViewHolder(view, this.listener);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
