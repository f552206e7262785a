/*
 * Shows invoice items in a RecyclerView and narrows them by location id through Android's Filter
 * mechanism. It keeps two list references: invoices, the full list from the constructor, and
 * filteredInvoices, the list on screen; both start as the same list. Each filter pass builds its
 * result from the full list, and publishResults makes that result the new filteredInvoices, which
 * counts and binds then use. Each row shows the invoice number, temperature, packaging state, an
 * optional comment and supplier, and the entry time. A view-invoice button passes the item to the
 * listener.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.repository.responsemodels.InvoiceItemResponseModel;

import listeners.FileActionListener;

import java.util.ArrayList;
import java.util.List;

import app.support.DateFormatter;

public class InvoiceItemAdapter extends RecyclerView.Adapter<InvoiceItemAdapter.InvoiceItemViewHolder> implements Filterable {

    /**
     * The full list, never replaced, so every filter pass starts from all items.
     */
    private List<InvoiceItemResponseModel> invoices;
    /**
     * The list on screen; getItemCount and onBindViewHolder read it, and publishResults replaces
     * it.
     */
    private List<InvoiceItemResponseModel> filteredInvoices;

    private FileActionListener<InvoiceItemResponseModel> listener;
    /**
     * When false, the supplier section is hidden on every row, whatever the data holds.
     */
    private boolean showSupplier;

    public InvoiceItemAdapter(final Context context, final List<InvoiceItemResponseModel> invoiceItems, final FileActionListener<InvoiceItemResponseModel> listener, boolean showSupplier) {
        this.invoices = invoiceItems;
        this.filteredInvoices = invoiceItems;
        this.listener = listener;
        this.showSupplier = showSupplier;
    }

    @Override
    public void onBindViewHolder(final InvoiceItemViewHolder holder, final int position) {
        // The position indexes filteredInvoices, not the full list.
        holder.bind(filteredInvoices.get(position), position);
    }

    @Override
    public InvoiceItemAdapter.InvoiceItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        final LayoutInflater mInflater = LayoutInflater.from(parent.getContext());

        final View view = mInflater.inflate(R.layout.recycler_view_invoice_item, parent, false);

        return new InvoiceItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return filteredInvoices.size();
    }

    class InvoiceItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView viewInvoicesButton;
        private TextView tempView;
        private TextView supplierView;
        private TextView packagingView;
        private TextView commentView;
        private TextView dateView;

        private LinearLayout commentLayout;
        private LinearLayout supplierLayout;

        public InvoiceItemViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.name_value);
            viewInvoicesButton = (TextView) itemView.findViewById(R.id.view_invoices);
            tempView = (TextView) itemView.findViewById(R.id.temp_value);
            supplierView = (TextView) itemView.findViewById(R.id.supplier_value);
            packagingView = (TextView) itemView.findViewById(R.id.packaging_value);
            commentView = (TextView) itemView.findViewById(R.id.comment_value);
            dateView = (TextView) itemView.findViewById(R.id.date_value);

            commentLayout = (LinearLayout) itemView.findViewById(R.id.comment_layout);
            supplierLayout = (LinearLayout) itemView.findViewById(R.id.supplier_layout);
        }

        public void bind(final InvoiceItemResponseModel invoiceItemResponseModel, int position) {

            // A recycled row still holds the texts of the invoice it showed before, so name,
            // temperature, packaging and date are cleared and then written only when present.
            nameView.setText("");
            tempView.setText("");
            packagingView.setText("");
            dateView.setText("");
            if(invoiceItemResponseModel.getInvoiceNumber() != null){
                nameView.setText(invoiceItemResponseModel.getInvoiceNumber());
            }
            // Temperature shows only when both value and unit are present, as "value unit"; value
            // 4 with unit C gives "4 C".
            if(invoiceItemResponseModel.getTemperatureInvoiceModel() != null){
                if(invoiceItemResponseModel.getTemperatureInvoiceModel().getValue() != null && invoiceItemResponseModel.getTemperatureInvoiceModel().getUnit() != null) {
                    tempView.setText(String.format("%s %s", invoiceItemResponseModel.getTemperatureInvoiceModel().getValue(), invoiceItemResponseModel.getTemperatureInvoiceModel().getUnit()));
                }
            }
            if(invoiceItemResponseModel.getPackagingState() != null){
                packagingView.setText(invoiceItemResponseModel.getPackagingState());
            }
            // A null or empty comment hides the whole comment section; commentView keeps its old
            // text but is not visible.
            if(invoiceItemResponseModel.getComment() != null && !invoiceItemResponseModel.getComment().equalsIgnoreCase("")){
                commentView.setText(invoiceItemResponseModel.getComment());
                commentLayout.setVisibility(View.VISIBLE);
            }else{
                commentLayout.setVisibility(View.GONE);
            }
            if(invoiceItemResponseModel.getEntryDt() != null){
                // The entry time is parsed as ISO 8601 and shown as a date and time with AM/PM.
                dateView.setText(DateFormatter.formatDateTimeAmPm(DateFormatter.parseIso8601(invoiceItemResponseModel.getEntryDt())));
            }
            // The button shows only for items that carry an invoice.
            if(invoiceItemResponseModel.getInvoice() != null){
                viewInvoicesButton.setVisibility(View.VISIBLE);
            }else{
                viewInvoicesButton.setVisibility(View.GONE);
            }

            // The supplier section needs both the flag and a supplier that has a name.
            if(showSupplier){
                if(invoiceItemResponseModel.getSupplierInvoiceModel() != null && invoiceItemResponseModel.getSupplierInvoiceModel().getName() != null){
                    supplierView.setText(invoiceItemResponseModel.getSupplierInvoiceModel().getName());
                    supplierLayout.setVisibility(View.VISIBLE);
                }else{
                    supplierLayout.setVisibility(View.GONE);
                }
            }else{
                supplierLayout.setVisibility(View.GONE);
            }

            // Set on every bind so the tap reports the item now in this row.
            viewInvoicesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onViewInvoiceClick(invoiceItemResponseModel);
                }
            });
        }

    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; following Android's Filter, performFiltering runs
        // off the main thread and publishResults runs on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<InvoiceItemResponseModel> result;
                // An empty query restores the full list, so clearing the search shows every item
                // again.
                if (charString.isEmpty()) {
                    result = invoices;
                } else {
                    List<InvoiceItemResponseModel> filteredList = new ArrayList<>();
                    // Keeps only exact matches, ignoring letter case: the query "loc1" keeps an
                    // item with location id "LOC1" but not "LOC10". Items with no location id are
                    // dropped for any non-empty query.
                    for (InvoiceItemResponseModel name : invoices) {

                        // keep items whose location id matches the query
                        if (name.getLocationId() != null && name.getLocationId().toLowerCase().equalsIgnoreCase(charString.toLowerCase())) {
                            filteredList.add(name);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the new list and binds every row again, since the filtered set may
                // differ at any position.
                filteredInvoices = (ArrayList<InvoiceItemResponseModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
