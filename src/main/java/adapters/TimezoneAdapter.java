/*
 * Shows timezones in a picker. It reuses the superclass's TextView for each row and replaces its
 * colour, padding, font and text with the model's display text.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldadex.DaldaDex;
import com.daldadex.R;
import com.daldadex.component.viewmodel.TimezoneViewModel;

import java.util.List;

public class TimezoneAdapter extends ArrayAdapter<TimezoneViewModel> {

    private List<TimezoneViewModel> timezones;
    private Context context;

    public TimezoneAdapter(Context context, int resource, List<TimezoneViewModel> objects) {
        super(context, resource, objects);
        this.timezones = objects;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Relies on the superclass view being a TextView, or the cast fails; whatever text it set
        // is overwritten below.
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);

        textView.setTextColor(context.getResources().getColor(R.color.black_text_colour));
        // Padding is in pixels: dropdown rows get 10 vertically, while the closed view gets 5 on
        // every side.
        textView.setPadding(5,10,5,10);
        textView.setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular());
        textView.setText(timezones.get(position).getDisplayText());
        return textView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTextColor(context.getResources().getColor(R.color.black_text_colour));
        textView.setPadding(5,5,5,5);
        textView.setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular());
        textView.setText(timezones.get(position).getDisplayText());
        return textView;
    }
}
