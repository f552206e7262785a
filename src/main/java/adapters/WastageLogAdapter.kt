/*
 * Recycler adapter that shows one row per wastage log item, filling in the dish name, loss,
 * profit, wasted quantity and a two-line produced and sold summary. Every row uses the same single
 * view type and layout.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.repository.responsemodels.WastageLogItem

class WastageLogAdapter(private val wastageLogs: List<WastageLogItem>) :
    RecyclerView.Adapter<WastageLogAdapter.WastageLogViewHolder>() {
    override fun onBindViewHolder(holder: WastageLogViewHolder, position: Int) {

        holder.bind(wastageLogs[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WastageLogViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_view_wastage_logs_item, parent, false)
        return WastageLogViewHolder(view)
    }

    override fun getItemCount(): Int {
        return wastageLogs.size
    }

    /**
     * Static nested holder that looks up its five text views once in init, so each bind only
     * assigns text.
     */
    class WastageLogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var dishNameView: TextView
        lateinit var quantitiesView: TextView
        lateinit var quantityWastedView: TextView
        lateinit var profitView: TextView
        lateinit var lossView: TextView

        init {
            dishNameView = itemView.findViewById(R.id.recycler_view_wastage_item_dish_name)
            quantitiesView = itemView.findViewById(R.id.recycler_view_wastage_item_quantities)
            quantityWastedView =
                itemView.findViewById(R.id.recycler_view_wastage_item_quantity_wasted)
            profitView = itemView.findViewById(R.id.recycler_view_wastage_item_profit)
            lossView = itemView.findViewById(R.id.recycler_view_wastage_item_loss)
        }

        fun bind(item: WastageLogItem) {
            dishNameView.text = item.dishName
            // Numbers are shown through toString with no formatting, so the text is the value's
            // default string form.
            lossView.text = item.loss.toString()
            profitView.text = item.profit.toString()
            quantityWastedView.text = item.quantityWasted.toString()
            // trimIndent drops the blank first and last lines and the shared leading spaces. So
            // quantityProduced 5 and quantitySold 3 give the two lines Produced:5 and Sold:3.
            quantitiesView.text = (
                "\n                   Produced:" + item.quantityProduced
                        + "\n                   Sold:" + item.quantitySold + "\n                   "
            ).trimIndent()
        }

    }
}
