/*
 * Shows sub-menu items as a RecyclerView list that a Filter narrows by title. performFiltering
 * always builds its list from the full menuItems, never from shown. publishResults then swaps that
 * list in and redraws every row. Clicks and long clicks go to the listener with the item drawn in
 * that row.
 */
package app.checklist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.NavigationCustomMenuItem as NavigationMenuItem
import com.daldadex.R
import listeners.CtatListener

/**
 * The items of a sub-menu, filtered by title as the user types.
 */
class NavigationMenuAdapter(
    private val context: Context,
    private val menuItems: List<NavigationMenuItem>,
    private val listener: CtatListener<NavigationMenuItem>
) : RecyclerView.Adapter<NavigationMenuAdapter.Holder>(), Filterable {

    /**
     * The list being drawn. Bind positions index into this list, not into menuItems.
     */
    private var shown: List<NavigationMenuItem> = menuItems

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.recycler_view_add_an_entry_item_label)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.custom_menu_list_view_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = shown[position]
        holder.label.text = item.title
        // Set on every bind, so a recycled row reports its current item.
        holder.itemView.setOnClickListener { listener.onClick(item) }
        // Returning true marks the long click as consumed.
        holder.itemView.setOnLongClickListener { listener.onLongClick(item); true }
    }

    override fun getItemCount(): Int = shown.size

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(query: CharSequence?): FilterResults = FilterResults().apply {
            // Case-insensitive substring match on the title, e.g. "temp" matches "Fridge Temp". A
            // null title counts as empty, and a null or empty query keeps every item.
            values = menuItems.filter { it.title.orEmpty().contains(query ?: "", ignoreCase = true) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(query: CharSequence?, results: FilterResults) {
            shown = results.values as List<NavigationMenuItem>
            notifyDataSetChanged()
        }
    }
}
