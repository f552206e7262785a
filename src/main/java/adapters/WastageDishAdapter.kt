/*
 * Lists wastage dishes in a RecyclerView with a name search. The unfiltered list stays in items,
 * and filteredItems holds the rows on screen. The Filter builds a subset from items, and
 * publishResults swaps it in and refreshes all rows. Each row shows the name with an optional SKU,
 * the cost and selling prices combined in one view, and the unit type. Its edit icon passes the
 * item to the CtatListener's onClick.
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
import com.daldadex.R
import com.daldadex.component.viewmodel.WastageDishItem
import listeners.CtatListener
import java.util.Locale

class WastageDishAdapter(
    private val items: List<WastageDishItem>,
    private val onItemSelected: CtatListener<WastageDishItem>
) : RecyclerView.Adapter<WastageDishAdapter.WastageDishViewHolder>(), Filterable {
    private var filteredItems = items

    inner class WastageDishViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.recycler_view_wastage_item_name)
        val costPriceView: TextView = itemView.findViewById(R.id.recycler_view_wastage_item_cost_price)
        val sellingPriceView: TextView = itemView.findViewById(R.id.recycler_view_wastage_selling_price)
        val editButton: ImageView = itemView.findViewById(R.id.recycler_view_wastage_item_edit)
        fun bind(item: WastageDishItem) {
            if (item.sku.isNullOrEmpty()) {
                this.nameView.text = item.name
            } else {
                this.nameView.text = "${item.name} ( SKU : ${item.sku} )"
            }
            // A null or zero price is shown as a dash. The three trailing spaces separate the cost
            // part from the selling part that follows in the same view. For example, cost 12.5
            // with no selling price gives Cost Price : 12.5   Selling Price : -.
            val costPriceText = if (item.itemCostPrice != null && item.itemCostPrice != 0.0F) {
                "Cost Price : ${item.itemCostPrice}" + "   "
            } else {
                "Cost Price : -" + "   "
            }
            this.costPriceView.text = if(item.itemSellingPrice != null && item.itemSellingPrice!= 0.0F ){
                "${costPriceText}Selling Price : ${item.itemSellingPrice}"
            } else {
                "${costPriceText}Selling Price : -"
            }
            val unitTypeValue = if(item.unitType == "GRAMS") {
                "Unit Type : ${AppConfig.getWeightLabel()}"
            } else {
                "Unit Type : Quanity in Units"
            }
            // The view whose id names the selling price receives the unit type text, because both
            // prices already sit in costPriceView.
            this.sellingPriceView.text =  unitTypeValue

            editButton.setOnClickListener {
                onItemSelected.onClick(item)
            }
        }

    }

    override fun onBindViewHolder(holder: WastageDishViewHolder, position: Int) {
        holder.bind(filteredItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WastageDishViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_view_wastage_item, parent, false)
        return WastageDishViewHolder(view)
    }

    override fun getItemCount(): Int = filteredItems.size

    override fun getFilter(): Filter {
        return object: Filter() {
            override fun performFiltering(query: CharSequence): FilterResults {
                val results = if(query.isEmpty()){
                    items
                } else {
                    // Unlike the production log search, only the name is matched,
                    // case-insensitively in the default locale; an item with a null name never
                    // matches.
                    items.filter {
                        (it.name?.lowercase(Locale.getDefault())?.contains(query.toString().lowercase(Locale.getDefault()))?:false)
                    }
                }
                return FilterResults().apply {
                    values = results
                }
            }
            override fun publishResults(query: CharSequence, filterResults: FilterResults) {
                // Runs on the main thread after the background filtering and replaces the
                // displayed list before notifyDataSetChanged redraws it.
                filteredItems = filterResults.values as ArrayList<WastageDishItem>
                notifyDataSetChanged()
            }
        }
    }
}
