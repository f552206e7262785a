/*
 * Shows allergen view models in an AbsListView as cells with an icon, a name and a green tick that
 * appears only for enabled allergens. A cell is inflated only when no recycled view arrives. Its
 * three child views are kept in a holder set as the view's tag, and that holder is rebound for
 * each position. The allergen list is held by reference and read on every getView call.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.daldadex.R;
import com.daldadex.component.customview.RoundedImageView;
import com.daldadex.component.customview.WorkSansRegularTextView;
import com.daldadex.model.AllergenViewModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CheckableAllergenAdapter extends BaseAdapter {
    public Context context;
    public List<AllergenViewModel> allergens;
    public LayoutInflater inflater;

    public CheckableAllergenAdapter(Context context,
                                    List<AllergenViewModel> allergens,
                                    int itemDimension) {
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
        // Each position gets id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final AllergenCheckViewHolder holder;
        final AllergenViewModel allergenModel = allergens.get(position);

        if (convertView == null) {

            holder = new AllergenCheckViewHolder();

            vi = inflater.inflate(R.layout.check_uncheck_image_grid_item, parent, false);
            // Cells sit in an AbsListView, so they take its LayoutParams type and wrap their
            // content both ways.
            vi.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            holder.iconView = vi.findViewById(R.id.iv_allergen);
            holder.statusView = vi.findViewById(R.id.status_img);
            holder.nameView = vi.findViewById(R.id.name);

            vi.setTag(holder);
        } else {
            // A recycled cell reuses the holder stored on it when it was inflated.
            holder = (AllergenCheckViewHolder) vi.getTag();
        }

        // A null entry is not bound, so the cell keeps whatever it showed before.
        if (allergens.get(position) != null) {
            Picasso.get().load(allergenModel.getIcon()).into(holder.iconView);
            holder.nameView.setText(allergenModel.getName());
            // Both branches set the tick's visibility because a recycled cell may still show the
            // state of its previous allergen. An enabled allergen gets the tick drawable and
            // VISIBLE; any other is set to GONE, which also frees its space.
            if(allergenModel.isEnabled()) {
                holder.statusView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_tick_green_background));
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
        }

        return vi;
    }

    public class AllergenCheckViewHolder {
        public RoundedImageView iconView;
        public WorkSansRegularTextView nameView;
        public ImageView statusView;
    }
}
