/*
 * Binds one saved log entry into a row: its time and date, type name and author, plus an
 * expandable list of title and description pairs from item.info. The expanded state lives in the
 * model's isOpen field, so it survives view recycling. A tap on the row flips that field and
 * updates the views directly, without going through the adapter.
 */
package adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.support.DateFormatter

import com.daldadex.R
import com.daldadex.component.viewmodel.SavedLogsModel

class SavedLogViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    private val timeText: TextView =
        itemView.findViewById(R.id.recycler_view_fragment_view_log_item_text_view_time)
    private val dateText: TextView =
        itemView.findViewById(R.id.recycler_view_fragment_view_log_item_text_view_date)
    private val checkNameText: TextView =
        itemView.findViewById(R.id.recycler_view_fragment_view_log_item_text_view_check_name)
    private val loggedByText: TextView =
        itemView.findViewById(R.id.recycler_view_fragment_view_log_item_text_view_logged_by)
    private val infoContainer: LinearLayout =
        itemView.findViewById(R.id.list_view_checklist_item_container)
    private val headingLayout: LinearLayout =
        itemView.findViewById(R.id.list_view_checklist_item_heading)
    private val expandText: TextView =
        itemView.findViewById(R.id.recycler_view_simple_data_item_image_view_expand)

    /**
     * showTime only switches the time view's visibility. The time text is still filled in whenever
     * entryTime is present.
     */
    fun bind(item: SavedLogsModel,showTime:Boolean) {
        if (item.entryTime != null) {
            val dateTime = DateFormatter.parseIso8601(item.entryTime)
            timeText.text = DateFormatter.formatTime12(dateTime)
            dateText.text = DateFormatter.formatLongDate(dateTime)
        } else {
            timeText.text = ""
            dateText.text = item.entryDate
        }
        if(showTime)
        {
            timeText.visibility=View.VISIBLE
        }
        else
        {
            timeText.visibility=View.GONE
        }
        checkNameText.text = item.type
        loggedByText.text = item.createdByName

        // A recycled holder still contains the previous item's info rows, so they are removed
        // before the new ones are added.
        infoContainer.removeAllViews()

        val infoList = item.info

        if (!infoList.isNullOrEmpty()) {
            headingLayout.visibility = View.VISIBLE
            expandText.visibility = View.VISIBLE
            for (info in infoList) {
                // Inflated with no parent, so any layout params declared on the row's root are
                // dropped and the container's defaults apply on addView.
                val infoView = LayoutInflater.from(infoContainer.context)
                    .inflate(R.layout.recycler_view_methods_item, null)

                val methodHeading = infoView.findViewById<TextView>(R.id.methods_heading)
                methodHeading.setText("%s : ".format(info.title))

                val methodDesc = infoView.findViewById<TextView>(R.id.methods_description)
                methodDesc.text = info.desc

                infoContainer.addView(infoView)
            }

            // The initial state comes from isOpen, so a row scrolled away and back keeps its
            // expanded or collapsed state.
            infoContainer.visibility =
                if (item.isOpen) View.VISIBLE else View.GONE

            expandText.text =
                if (item.isOpen) "Less Info" else "More Info"

            Log.d("VIEWLOG", "setItem: ${item.type} ${item.isOpen}")

            itemView.isClickable = true
            itemView.setOnClickListener {
                // Toggles the model and only the affected views; the adapter is not notified.
                item.isOpen = !item.isOpen
                infoContainer.visibility =
                    if (item.isOpen) View.VISIBLE else View.GONE

                expandText.text =
                    if (item.isOpen) "Less Info" else "More Info"
            }
        } else {
            // With no info, the heading, the toggle text and the container are all hidden.
            itemView.isClickable=false
            headingLayout.visibility = View.GONE
            expandText.visibility = View.GONE
            infoContainer.visibility = View.GONE
        }
    }
}
