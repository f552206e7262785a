/*
 * A row holder for a probe check list that shows a checkbox with a label and procedure text. Each
 * check change is written into the bound item before the listener is told. Tapping anywhere on the
 * row toggles the checkbox, which runs the same change path.
 */
package adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.component.viewmodel.ProbeCheckItemViewModel;

public class ProbeCheckViewHolder extends RecyclerView.ViewHolder {

    private CheckBox checkBox;
    private TextView labelView;
    private TextView procedureView;
    /**
     * The item currently bound; the check listener reads this field, so binding again retargets
     * it.
     */
    private ProbeCheckItemViewModel probeCheckItem;
    private CheckedChangeListener listener;

    public ProbeCheckViewHolder(View itemView, CheckedChangeListener listener){
        super(itemView);
        this.listener = listener;

        checkBox = (CheckBox) itemView.findViewById(R.id.recycler_view_probe_check_fragment_check_item_radio_button_check);
        labelView = (TextView) itemView.findViewById(R.id.recycler_view_probe_check_fragment_check_item_text_view_label);
        procedureView = (TextView) itemView.findViewById(R.id.recycler_view_probe_check_fragment_check_item_text_view_procedure);

        // Set once in the constructor; it only flips the checkbox, and the check listener
        // installed in bind does the update.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

    }

    public void bind(ProbeCheckItemViewModel probeCheckItemViewModel){
        this.probeCheckItem = probeCheckItemViewModel;

        // Removing the listener first stops setChecked from firing it while this item's state is
        // restored, which would send the listener a change the user never made.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(probeCheckItem.isChecked());
        labelView.setText(this.probeCheckItem.getLabel());
        procedureView.setText(this.probeCheckItem.getProcedure());

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                probeCheckItem.setChecked(checked);
                listener.onCheckedChanged(checked);
            }
        });
    }

}
