/*
 * Turns a list of LocationTimingViewModel into one centred TextView per entry, showing the day and
 * a time. Each adapter shows either opening or closing times, fixed by the isOpening flag passed
 * at construction. A day whose own isOpening() is false shows "Closed" in both modes.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldadex.R;
import com.daldadex.component.viewmodel.LocationTimingViewModel;

import java.util.List;
import java.util.Locale;

/**
 * Read-only grid of the week, one cell per day with its opening or its closing time. Days that are
 * not open show "Closed".
 */
public class TimingAdapter extends BaseAdapter {
    public Context context;
    public List<LocationTimingViewModel> timings;
    // true shows the opening times, false the closing times
    public boolean isOpening;

    public TimingAdapter(Context context, List<LocationTimingViewModel> timings, boolean isOpening) {
        this.context = context;
        this.timings = timings;
        this.isOpening = isOpening;
    }

    public int getCount() {
        // An empty list gives an empty grid.
        return timings.size();
    }

    public Object getItem(int position) {
        return timings.get(position);
    }

    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when there is one. The cast relies on getView only ever
        // returning plain TextViews.
        TextView textView = convertView != null ? (TextView) convertView : new TextView(context);
        LocationTimingViewModel timing = timings.get(position);
        String time;
        // The day's own flag comes first, so a closed day never shows a time, whichever mode the
        // adapter is in.
        if (!timing.isOpening()) {
            time = "Closed";
        } else if (isOpening) {
            // Zero-pads both parts with US digits, e.g. hours 9 and minutes 5 give "09:05".
            time = String.format(Locale.US, "%02d:%02d", timing.getOpeningHrs(), timing.getOpeningMins());
        } else {
            time = String.format(Locale.US, "%02d:%02d", timing.getClosingHrs(), timing.getClosingMins());
        }
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(5, 5, 5, 5);
        textView.setTextColor(context.getResources().getColor(R.color.black_text_colour));
        // The day and the time go on two lines, e.g. "Monday" over "09:05".
        textView.setText(timing.getDay() + "\n" + time);
        return textView;
    }
}
