/*
 * Lists Ctat entries as rows with a dish name, a start line and an end line. Each line is built
 * from a temperature, the short unit from AppConfig, and a day and time. DateFormatter parses each
 * start and end timestamp as ISO 8601 and renders it twice: once as a day with an ordinal and once
 * as 12-hour time. Rows whose status is "pending", in any letter case, get a black overlay that
 * passes its tap to the listener; all other rows hide the overlay.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.component.viewmodel.CtatViewModel;

import java.util.List;

import app.support.AppConfig;
import app.support.DateFormatter;

public class CtatAdapter extends RecyclerView.Adapter<CtatAdapter.CtatViewHolder> {

    /**
     * The list passed in is used directly, not copied; getItemCount and onBindViewHolder read it
     * on each call.
     */
    private List<CtatViewModel> items;
    private listeners.CtatListener<CtatViewModel> listener;

    public CtatAdapter(List<CtatViewModel> items, listeners.CtatListener<CtatViewModel> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CtatViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public CtatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        View view = mInflater.inflate(R.layout.recycler_view_ctat_item, parent, false);

        return new CtatViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A non-static inner class so bind can reach the adapter's listener.
     */
    class CtatViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView dishNameView;
        private AppCompatTextView startTimeView;
        private AppCompatTextView endTimeView;
        private RelativeLayout blackOverlay;

        public CtatViewHolder(View itemView) {
            super(itemView);

            dishNameView = (AppCompatTextView) itemView.findViewById(R.id.text_view_dish_name);
            startTimeView = (AppCompatTextView) itemView.findViewById(R.id.text_view_time);
            endTimeView = (AppCompatTextView) itemView.findViewById(R.id.text_view_end_time);
            blackOverlay = (RelativeLayout) itemView.findViewById(R.id.black_overlay);
        }

        public void bind(final CtatViewModel ctatViewModel) {

            // The dish name is written only when present. Otherwise the view is cleared.
            if (ctatViewModel.getDishName() != null) {
                dishNameView.setText(ctatViewModel.getDishName());
            } else {
                dishNameView.setText("");
            }

            // When the start time is missing, both parts become "-" and the start line still
            // renders, for example "5°C on - at -".
            final String startTime = ctatViewModel.getStartTime() != null ?
                    DateFormatter.formatWithOrdinalDay(DateFormatter.parseIso8601(ctatViewModel.getStartTime()))
                    : "-";

            // Parses the same start timestamp a second time to get the time of day.
            final String startTimeTime = ctatViewModel.getStartTime() != null ?
                    DateFormatter.formatTime12(DateFormatter.parseIso8601(ctatViewModel.getStartTime()))
                    : "-";

            // The unit is concatenated into the format pattern itself. With unit "C" and
            // temperature 5, the text reads "5°C on <day> at <time>".
            startTimeView.setText(String.format("%s°" + AppConfig.getShortUnit() + " on %s at %s",
                            ctatViewModel.getStartTemperature(), startTime, startTimeTime));

            // Handles a null end time the same way as the start time, so an entry with an end
            // temperature but no end time shows "-" for the day and the time.
            final String endTime = ctatViewModel.getEndTime() != null ?
                    DateFormatter.formatWithOrdinalDay(DateFormatter.parseIso8601(ctatViewModel.getEndTime()))
                    : "-";

            final String endTimeTime = ctatViewModel.getEndTime() != null ?
                    DateFormatter.formatTime12(DateFormatter.parseIso8601(ctatViewModel.getEndTime()))
                    : "-";

            // A pending entry has no end yet, so its end line stays empty.
            endTimeView.setText(ctatViewModel.getEndTemperature() == null ? "" : String.format("%s°" + AppConfig.getShortUnit() + " on %s at %s",
                    ctatViewModel.getEndTemperature(), endTime, endTimeTime));

            // show / hide black overlay
            if (ctatViewModel.getStatus() != null) {
                if (ctatViewModel.getStatus().equalsIgnoreCase("pending")) {
                    blackOverlay.setVisibility(View.VISIBLE);
                    // The click listener is set again on each pending bind so it captures the
                    // entry now in this row. A non-pending row may keep an older listener, but its
                    // overlay is GONE and so receives no taps.
                    blackOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onClick(ctatViewModel);
                        }
                    });
                } else {
                    blackOverlay.setVisibility(View.GONE);
                }
            } else {
                // A null status is handled like any status other than pending.
                blackOverlay.setVisibility(View.GONE);
            }
        }

    }
}
