/*
 * Feeds survey items to a RecyclerView. Each item's type id picks one of three card holders when
 * views are created, and the same id picks the cast when binding. The enabled flag goes only to
 * the custom-item holder.
 */
package app.checklist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.survey.CustomItem
import app.survey.SimpleItem
import app.survey.SummaryItem
import app.survey.ViewItem
import listeners.CustomTextListener
import com.daldadex.R

class ChecklistAdapter(
        val context: Context,
        val items: List<ViewItem>,
        val listener: CustomTextListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared by every custom card and starts false, so custom cards bind disabled until
     * setEnabled(true) is called.
     */
    private var enabled: Boolean = false

    /**
     * Rebinds every row so custom cards pick up the new flag at once.
     */
    fun setEnabled(value: Boolean) {
        enabled = value
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType.typeId()

    /**
     * Each item must be the class that matches its type id, or the cast throws; for example, an
     * item reporting id 1 must be a CustomItem.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder.itemViewType) {
            0 -> (viewHolder as ChecklistItemHolder).bind(items[position] as SimpleItem)
            1 -> (viewHolder as CustomItemHolder).bind(items[position] as CustomItem, context, listener, enabled)
            2 -> (viewHolder as SummaryCommentHolder).bind(items[position] as SummaryItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0 -> ChecklistItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.custom_ui_recycler_view_simple_card_item, parent, false)
        )
        1 -> CustomItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.custom_ui_recycler_view_custom_card_item, parent, false)
        )
        else -> SummaryCommentHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.recycler_view_summary_comment, parent, false)
        )
    }
}
