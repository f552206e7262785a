/*
 * Feeds a list of allergen view models into an AbsListView such as a grid, showing each allergen's
 * icon and name in a reused item view. getView inflates a cell only when no recycled view is
 * passed in. It caches the cell's two child views in a holder stored as the view's tag, then fills
 * them from the model at that position. The list given to the constructor is kept by reference, so
 * changes to it show once the host view refreshes.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.daldadex.R;
import com.daldadex.component.customview.RoundedImageView;
import com.daldadex.component.customview.WorkSansRegularTextView;
import com.daldadex.model.AllergenViewModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AllergenGridAdapter extends BaseAdapter {
    public Context context;
    public List<AllergenViewModel> allergens;
    public LayoutInflater inflater;

    public AllergenGridAdapter(Context context,
                               List<AllergenViewModel> allergens) {
        this.context = context;
        this.allergens = allergens;
        this.inflater = (LayoutInflater) context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return allergens.size();
    }

    public Object getItem(int position) {
        return allergens.get(position);
    }

    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final AllergenGridViewHolder holder;
        final AllergenViewModel allergenModel = allergens.get(position);

        if (convertView == null) {

            holder = new AllergenGridViewHolder();

            view = inflater.inflate(R.layout.allergen_image_display_image_grid_item, parent, false);
            // Item views live inside an AbsListView, so they need its LayoutParams type; both
            // dimensions wrap their content.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            holder.iconView = view.findViewById(R.id.iv_allergen);
            holder.nameView = view.findViewById(R.id.name);

            view.setTag(holder);
        } else {
            // A recycled view already carries the holder set when it was first inflated, so no
            // lookups are repeated.
            holder = (AllergenGridViewHolder) view.getTag();
        }

        // A null entry skips binding, leaving a recycled cell's icon and name as they were.
        if (allergens.get(position) != null) {
            Picasso.get().load(allergenModel.getIcon()).into(holder.iconView);
            holder.nameView.setText(allergenModel.getName());
        }

        return view;
    }

    public class AllergenGridViewHolder {
        public RoundedImageView iconView;
        public WorkSansRegularTextView nameView;
    }
}
