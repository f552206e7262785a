/*
 * Lists production log entries in a RecyclerView and supports text search. The constructor's list
 * stays unchanged in items, while filteredItems holds what is shown. The Filter computes a subset,
 * and publishing it replaces filteredItems and redraws every row. Each row shows the name with an
 * optional SKU, a unit label and value, and two dates parsed from ISO 8601 strings. Its delete
 * icon reports the item to the CtatListener.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.support.AppConfig
import app.support.DateFormatter
import com.daldadex.R
import com.daldadex.component.viewmodel.ProductionLogItem
import listeners.CtatListener
import java.util.Locale

class ProductionLogAdapter(private val items: List<ProductionLogItem>,
                           var onItemSelected: CtatListener<ProductionLogItem>) : RecyclerView.Adapter<ProductionLogAdapter.ProductionLogViewHolder>() , Filterable{
    /**
     * Starts as the same list as items, so every entry is shown before any search; getItemCount
     * and onBindViewHolder both read this list.
     */
    private var filteredItems = items

    inner class ProductionLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.name)
        val entryDateView: TextView = itemView.findViewById(R.id.entryDate)
        val quantityView: TextView = itemView.findViewById(R.id.quantity)
        val productionDateView: TextView = itemView.findViewById(R.id.production_date)
        val deleteButton: ImageView = itemView.findViewById(R.id.delete_button)
        fun bind(item: ProductionLogItem) {
            if (item.sku.isNullOrEmpty()) {
                nameView.text = item.name
            } else {
                nameView.text = "${item.name} ( SKU : ${item.sku} )"
            }
            // Only the exact string GRAMS selects the weight label; any other value, including
            // null, falls back to the quantity label. For example, GRAMS with unitValue 250 shows
            // the weight label followed by - 250.
            val unitTypeValue = if (item.unitType == "GRAMS") {
                AppConfig.getWeightLabel()
            } else {
                AppConfig.getQuantityLabel()
            }
            quantityView.text = "${unitTypeValue} - ${item.unitValue}"
            val entryDate = DateFormatter.parseIso8601(item.entryTime)
            entryDateView.text = DateFormatter.formatDateTime(entryDate)
            val productionDate = DateFormatter.parseIso8601(item.productionDate)
            productionDateView.text = "Production Date - ${DateFormatter.formatLongDate(productionDate)}"

            // The listener is attached again on every bind, so a recycled holder reports the item
            // it currently displays.
            deleteButton.setOnClickListener {
                onItemSelected.onDeleteRequested(item)
            }
        }
    }

    override fun onBindViewHolder(holder: ProductionLogViewHolder, position: Int) {
        holder.bind(filteredItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductionLogViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_view_production_log_item, parent, false)
        return ProductionLogViewHolder(view)
    }

    override fun getItemCount(): Int= filteredItems.size

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(query: CharSequence): FilterResults {
                // Matches the query against the name first, then the SKU
                val result = if (query.isEmpty()) {
                    items
                } else {
                    // Case-insensitive substring match in the default locale. A null name or SKU
                    // counts as no match, so the query r1 keeps an item whose SKU is R1 even when
                    // its name lacks it.
                    items.filter {
                        (it.name?.lowercase(Locale.getDefault())?.contains(query.toString().lowercase(Locale.getDefault())) ?: false) ||
                                (it.sku?.lowercase(Locale.getDefault())?.contains(query.toString().lowercase(Locale.getDefault())) ?: false)
                    }
                }
                return FilterResults().apply {
                    values = result
                }
            }

            override fun publishResults(query: CharSequence, filterResults: FilterResults) {
                // Android's Filter calls this on the main thread after performFiltering finishes
                // in the background, so the list swap and refresh happen on the UI thread.
                filteredItems = filterResults.values as List<ProductionLogItem>
                notifyDataSetChanged()
            }
        }
    }
}
