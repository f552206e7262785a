/*
 * Shows stock items as rows that expand one at a time into produced, wasted and sold input fields
 * with a submit button. The adapter keeps a single selectedPosition. Binding compares each row's
 * position with it to show or hide the entry area, and a tap updates it and asks RecyclerView to
 * rebind the old and new rows. Submitting packs the three field texts and the row's dish id into a
 * WastageCalculatorData for the listener.
 */
package adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.repository.responsemodels.WastageStockItem
import listeners.CtatListener

class WastageInputAdapter(
    var items: List<WastageStockItem>,
    var onItemSelected: CtatListener<WastageCalculatorData>
) : RecyclerView.Adapter<WastageInputAdapter.WastageInputViewHolder>() {

    /**
     * NO_POSITION means no row is expanded, which is the state right after construction.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    inner class WastageInputViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var dishId: String? = null
        val labelView: TextView = itemView.findViewById(R.id.recycler_view_item_text_view_label)
        val stockView: TextView = itemView.findViewById(R.id.recycler_view_item_text_view_stock_value)
        val producedInput: EditText = itemView.findViewById(R.id.recycler_view_item_edit_text_produced)
        val wastedInput: EditText = itemView.findViewById(R.id.recycler_view_item_edit_text_wasted)
        val soldInput: EditText = itemView.findViewById(R.id.recycler_view_item_edit_text_sold)
        val entryLayout: LinearLayout = itemView.findViewById(R.id.recycler_view_item_entry_layout)
        val submitButton: Button = itemView.findViewById(R.id.recycler_view_submit_button)

        fun bind(item: WastageStockItem, position: Int) {
            item.dishName?.let { likedItemView ->
                labelView.text = likedItemView
            }
            dishId = item.dishId
            Log.d("value", "setItem: $item ${stockView}")
            stockView.text = "Stock: ${item.stock}"
            // isCurrent is fixed at bind time. Tapping a row that is already expanded therefore
            // skips the reassignment and only rebinds that row, which leaves it expanded.
            val isCurrent = position == selectedPosition
            setEntryVisible(isCurrent)
            // Tapping a row expands it and collapses the previously selected one
            itemView.setOnClickListener {
                if (!isCurrent) {
                    // Skipped when nothing was selected yet. For example, the first tap moves
                    // selectedPosition from NO_POSITION to the tapped row, and only that row is
                    // rebound.
                    if (selectedPosition >= 0) {
                        notifyItemChanged(selectedPosition)
                    }
                    selectedPosition = position
                }
                notifyItemChanged(selectedPosition)
            }

            submitButton.setOnClickListener {
                // Arguments go in the order wasted, produced, sold, then the dish id, which
                // becomes an empty string when the bound item had no id.
                onItemSelected.onClick(WastageCalculatorData(
                    this.wastedInput.text.toString(),
                    this.producedInput.text.toString(),
                    this.soldInput.text.toString(),
                    dishId?:""
                ))
            }
        }

        fun setEntryVisible(isVisible: Boolean) {
            entryLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
            submitButton.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    override fun onBindViewHolder(holder: WastageInputViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WastageInputViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_view_wastage_input_item, parent, false)
        return WastageInputViewHolder(view)
    }

    override fun getItemCount(): Int = items.size


}
