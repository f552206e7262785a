/*
 * Lists one row per day for editing opening hours: a switch for whether the place opens, plus hour
 * and minute spinners for opening and closing times. Each change is written straight into the
 * matching LocationTimingViewModel in timings. The first time a spinner in row 0 fires, its value
 * is copied into every day and all rows are rebound. One flag per field makes this copy happen
 * only once per adapter instance. bind fills the spinners first and attaches their listeners after
 * a short post, so those initial selections are not reported.
 */
package adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.component.customview.MontserratRegularTextView;
import com.daldadex.component.viewmodel.LocationTimingViewModel;

import java.util.ArrayList;
import java.util.List;

public class LocationTimingAdapter extends RecyclerView.Adapter<LocationTimingAdapter.LocationTimingViewHolder> {

    /**
     * Shared with the caller. The switch and spinner handlers change these items in place, so the
     * caller reads the edited times from the same list.
     */
    public List<LocationTimingViewModel> timings;
    // Set once the first row's selection has been copied to every row
    public boolean openingHrsApplied;
    /**
     * Nothing in this class resets these flags, so each of the four fields is copied from row 0 to
     * all rows at most once.
     */
    public boolean openingMinsApplied;
    public boolean closingHrsApplied;
    public boolean closingMinsApplied;

    /**
     * Used to build the spinner adapters in every bind.
     */
    public Context context;

    public LocationTimingAdapter(Context context, List<LocationTimingViewModel> timings) {
        this.timings = timings;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull LocationTimingViewHolder holder, int position) {
        holder.bind(context, this.timings.get(position), position);
    }

    @Override
    public LocationTimingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycler_view_location_timing_item, parent, false);

        return new LocationTimingViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.timings.size();
    }

    /**
     * Inner class so its handlers can reach timings, the copy flags and notifyDataSetChanged.
     */
    public class LocationTimingViewHolder extends RecyclerView.ViewHolder {

        public MontserratRegularTextView dayText;

        public SwitchCompat openSwitch;

        public Spinner openingHrSpinner;

        public Spinner closingHrSpinner;

        public Spinner openingMinSpinner;

        public Spinner closingMinSpinner;

        public LocationTimingViewHolder(View itemView) {
            super(itemView);

            this.dayText = itemView.findViewById(R.id.day_text);

            this.openSwitch = itemView.findViewById(R.id.switch_compat_ex);

            this.openingHrSpinner = itemView.findViewById(R.id.opening_hr);

            this.openingMinSpinner = itemView.findViewById(R.id.opening_min);

            this.closingHrSpinner = itemView.findViewById(R.id.closing_hr);

            this.closingMinSpinner = itemView.findViewById(R.id.closing_min);

        }

        /**
         * The row index comes from the switch's tag, which bind sets before attaching this
         * handler.
         */
        private void onOpenChanged(CompoundButton compoundButton, boolean isChecked) {
            timings.get((Integer) this.openSwitch.getTag()).setOpening(isChecked);

        }

        private void setupOpeningHrListener(LocationTimingViewModel item, int index) {
            openingHrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long l) {
                    Log.d("Selected", "onItemSelected: ");
                    // Spinner entries are zero-padded strings, so "07" parses to 7.
                    item.setOpeningHrs(Integer.parseInt((String) parent.getSelectedItem()));
                    // Only row 0's first change spreads to other rows. With seven days and 9
                    // picked in row 0, all seven items get opening hour 9, and the flag then
                    // blocks further copying, so later row-0 changes affect row 0 alone.
                    if (index == 0 && !openingHrsApplied) {
                        for (LocationTimingViewModel timing : timings) {
                            timing.setOpeningHrs(Integer.parseInt((String) parent.getSelectedItem()));
                        }
                        openingHrsApplied = true;
                        // Rebinding all rows rebuilds their spinners from the updated items, so
                        // every row now shows the copied hour.
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        private void setupClosingHrListener(LocationTimingViewModel item, int index) {
            closingHrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long l) {
                    Log.d("Selected", "onItemSelected: ");
                    item.setClosingHrs(Integer.parseInt((String) parent.getSelectedItem()));
                    if (index == 0 && !closingHrsApplied) {
                        for (LocationTimingViewModel timing : timings) {
                            timing.setClosingHrs(Integer.parseInt((String) parent.getSelectedItem()));
                        }
                        closingHrsApplied = true;
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }


        private void setupClosingMinListener(LocationTimingViewModel item, int index) {
            closingMinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long l) {
                    Log.d("Selected", "onItemSelected: ");
                    item.setClosingMins(Integer.parseInt((String) parent.getSelectedItem()));
                    if (index == 0 && !closingMinsApplied) {
                        for (LocationTimingViewModel timing : timings) {
                            timing.setClosingMins(Integer.parseInt((String) parent.getSelectedItem()));
                        }
                        closingMinsApplied = true;
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        private void setupOpeningMinListener(LocationTimingViewModel item, int index) {
            openingMinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long l) {
                    Log.d("Selected", "onItemSelected: ");
                    item.setOpeningMins(Integer.parseInt((String) parent.getSelectedItem()));
                    if (index == 0 && !openingMinsApplied) {
                        for (LocationTimingViewModel timing : timings) {
                            timing.setOpeningMins(Integer.parseInt((String) parent.getSelectedItem()));
                        }
                        openingMinsApplied = true;
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        /**
         * Entries run from "00" to "23", so an hour's position equals its value and can be
         * selected directly. Hour 9 becomes "9", parses to 9 and selects "09".
         */
        public final void setupHourSpinner(Spinner spinner, String selectedVal) {
            ArrayList<String> hrs = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                hrs.add(String.format("%02d", i));
            }

            CenteredStringAdapter adapter = new CenteredStringAdapter(context, android.R.layout.simple_spinner_item, hrs);
            spinner.setAdapter(adapter);
            spinner.setSelection(Integer.parseInt(selectedVal));
        }

        /**
         * Only quarter hours are offered. selectedVal comes from String.valueOf, so a minute of 0
         * arrives as "0" and matches no case. Any value that matches no case leaves the spinner at
         * the first position given by the new adapter, which shows "00".
         */
        public final void setupMinuteSpinner(Spinner spinner, String selectedVal) {
            ArrayList<String> mins = new ArrayList<>();
            mins.add("00");
            mins.add("15");
            mins.add("30");
            mins.add("45");

            CenteredStringAdapter adapter = new CenteredStringAdapter(context, android.R.layout.simple_spinner_item, mins);
            spinner.setAdapter(adapter);
            switch (selectedVal) {
                case "00":

                    spinner.setSelection(0);
                    break;
                case "15":

                    spinner.setSelection(1);
                    break;
                case "30":

                    spinner.setSelection(2);
                    break;
                case "45":

                    spinner.setSelection(3);
                    break;

            }
        }

        /**
         * The old switch listener is removed before setChecked. On a recycled view it would still
         * read the previous row's tag and write this row's state into that item.
         */
        public void bind(Context context, LocationTimingViewModel item, int index) {

            this.openSwitch.setOnCheckedChangeListener(null);

            this.dayText.setText(item.getDay());
            this.openSwitch.setChecked(item.isOpening());
            this.openSwitch.setTag(index);
            this.openSwitch.invalidate();
            this.openSwitch.setOnCheckedChangeListener(this::onOpenChanged);

            // New adapters are built on every bind, and the stored values are then selected in
            // them.
            setupHourSpinner(openingHrSpinner, String.valueOf(item.getOpeningHrs()));
            setupHourSpinner(closingHrSpinner, String.valueOf(item.getClosingHrs()));
            setupMinuteSpinner(openingMinSpinner, String.valueOf(item.getOpeningMins()));
            setupMinuteSpinner(closingMinSpinner, String.valueOf(item.getClosingMins()));

            // Listeners are attached after the initial selections so they do not fire for them
            openingHrSpinner.postDelayed(() -> setupOpeningHrListener(item, index), 10);
            closingHrSpinner.postDelayed(() -> setupClosingHrListener(item, index), 10);

            // A spinner keeps one selection listener, so each bind's posted setup replaces the
            // previous row's listener with one that captures this item and index.
            closingMinSpinner.postDelayed(() -> setupClosingMinListener(item, index), 10);
            openingMinSpinner.postDelayed(() -> setupOpeningMinListener(item, index), 10);


        }
    }
}
