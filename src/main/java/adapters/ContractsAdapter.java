/*
 * Shows contracts in a RecyclerView, each row with a title and an expandable detail section, with
 * at most one row expanded at a time. The adapter keeps the index of the expanded row in
 * selectedPosition. bind compares each row's position with it to show or hide the detail layout. A
 * row tap updates the index and calls notifyItemChanged for the affected rows, which runs bind
 * again for them. Edit taps and selections go to the listener. The flag given at construction
 * shows or hides the edit buttons for the whole list.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.component.viewmodel.ContractsViewModel;

import java.util.List;

import app.support.DateFormatter;

public class ContractsAdapter extends RecyclerView.Adapter<ContractsAdapter.ContractViewHolder> {

    /**
     * The list passed in is used directly, not copied, and every count and bind reads it.
     */
    private List<ContractsViewModel> contracts;

    private listeners.ContractActionListener<ContractsViewModel> listener;
    /**
     * Applies to every row; when false, each row's edit button is GONE.
     */
    private boolean showEditButtons;
    /**
     * Index of the expanded row, or -1 when none is expanded; starting at -1 means the list opens
     * fully collapsed.
     */
    private int selectedPosition;

    public ContractsAdapter(List<ContractsViewModel> items, listeners.ContractActionListener<ContractsViewModel> listener, boolean showEditButtons) {
        this.contracts = items;
        this.listener = listener;
        this.showEditButtons = showEditButtons;

        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(ContractViewHolder holder, int position) {
        // Passes the position as well, since bind needs it to decide expansion and to record which
        // row was tapped.
        holder.bind(contracts.get(position), position);
    }

    @Override
    public ContractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View view = mInflater.inflate(R.layout.recycler_view_contracts_item, parent, false);

        return new ContractViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return contracts.size();
    }

    /**
     * A non-static inner class so bind can read and write the adapter's selectedPosition,
     * showEditButtons and listener, and can call notifyItemChanged.
     */
    class ContractViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView editButton;

        TextView typeView;
        TextView supplierNameView;
        TextView supplierAddressView;
        TextView supplierTelephoneView;
        TextView supplierEmailView;
        TextView contractNumberView;
        TextView contractDetailsView;
        TextView startDateView;
        TextView endDateView;
        TextView dueDateView;
        TextView alertSettingView;
        TextView costView;
        TextView paymentFrequencyView;

        LinearLayout detailLayout;

        /**
         * Every child view is looked up once per holder, so a recycled holder reuses these
         * references on each bind.
         */
        public ContractViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.item_name);
            editButton = (ImageView) itemView.findViewById(R.id.edit);

            typeView = (TextView) itemView.findViewById(R.id.type_value);
            supplierNameView = (TextView) itemView.findViewById(R.id.supplier_name);
            supplierAddressView = (TextView) itemView.findViewById(R.id.supplier_address);
            supplierTelephoneView = (TextView) itemView.findViewById(R.id.supplier_telephone);
            supplierEmailView = (TextView) itemView.findViewById(R.id.supplier_email);
            contractNumberView = (TextView) itemView.findViewById(R.id.contract_number);
            contractDetailsView = (TextView) itemView.findViewById(R.id.contract_details);
            startDateView = (TextView) itemView.findViewById(R.id.contract_start_date);
            endDateView = (TextView) itemView.findViewById(R.id.contract_end_date);
            dueDateView = (TextView) itemView.findViewById(R.id.contract_due_date);
            alertSettingView = (TextView) itemView.findViewById(R.id.alert_setting);
            costView = (TextView) itemView.findViewById(R.id.cost);
            paymentFrequencyView = (TextView) itemView.findViewById(R.id.payment_frequency);

            detailLayout = (LinearLayout) itemView.findViewById(R.id.detail_layout);

        }

        /**
         * Writes every field on each call because a recycled holder still shows the previous
         * contract; each null value becomes "-", so no text from an earlier row survives.
         */
        public void bind(final ContractsViewModel contract, final int position) {

            // A snapshot taken at bind time that the click listener below reads; it stays current
            // because each selection change calls notifyItemChanged for the affected rows, which
            // binds them again.
            final boolean isSelected = (position == selectedPosition);

            // With no name, the title falls back to the contract type text.
            if(contract.getName() != null){
                nameView.setText(contract.getName());
            }else{
                nameView.setText(contract.getTypeOfContract());
            }

            // A new listener is set on every bind so it captures the contract now shown in this
            // row, not one shown earlier.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onEditClick(contract);
                }
            });

            editButton.setVisibility(showEditButtons? View.VISIBLE : View.GONE);

            typeView.setText(contract.getTypeOfContract() != null ? contract.getTypeOfContract() : "-");
            supplierNameView.setText(contract.getSupplierName() != null ? contract.getSupplierName() : "-");
            supplierAddressView.setText(contract.getSupplierAddress() != null ? contract.getSupplierAddress() : "-");
            supplierTelephoneView.setText(contract.getSupplierTelephoneNumber() != null ? contract.getSupplierTelephoneNumber() : "-");
            supplierEmailView.setText(contract.getSupplierEmail() != null ? contract.getSupplierEmail() : "-");
            contractNumberView.setText(contract.getContractNumber() != null ? contract.getContractNumber() : "-");
            contractDetailsView.setText(contract.getContractDetails() != null ? contract.getContractDetails() : "-");
            costView.setText(contract.getCost() != null ? contract.getCost() : "-");
            paymentFrequencyView.setText(contract.getPaymentFrequency() != null ? contract.getPaymentFrequency() : "-");
            // Only non-null dates go through DateFormatter.formatIsoToDisplay, so a missing date
            // shows "-" and is never formatted.
            startDateView.setText(contract.getStartDate() != null ? DateFormatter.formatIsoToDisplay(contract.getStartDate()) : "-");
            endDateView.setText(contract.getEndDate() != null ? DateFormatter.formatIsoToDisplay(contract.getEndDate()) : "-");
            dueDateView.setText(contract.getDueDate() != null ? DateFormatter.formatIsoToDisplay(contract.getDueDate()) : "-");
            alertSettingView.setText(contract.getAlertSettingSelected() != null? contract.getAlertSettingSelected() : "-");

            // Expansion depends only on whether this row's position equals selectedPosition.
            if(isSelected){
                detailLayout.setVisibility(View.VISIBLE);
            }else{
                detailLayout.setVisibility(View.GONE);
            }

            // Tapping a collapsed row expands it and collapses the one expanded before; tapping
            // the expanded row collapses it. For example, with row 2 expanded, tapping row 5
            // refreshes row 2, sets selectedPosition to 5, tells the listener and refreshes row 5.
            // Tapping row 5 again sets selectedPosition to -1 and refreshes row 5.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!isSelected) {

                        // Skipped when nothing is expanded, since -1 is not a row index.
                        if (selectedPosition >= 0) {
                            final int previous = selectedPosition;
                            notifyItemChanged(previous);
                        }

                        selectedPosition = position;
                        // The listener hears only about expansions, never about collapses.
                        listener.onItemSelected(position);

                    } else {

                        selectedPosition = -1;
                        notifyItemChanged(position);
                    }

                    // Update the newly selected item
                    notifyItemChanged(selectedPosition);
                }
            });

        }
    }
}
