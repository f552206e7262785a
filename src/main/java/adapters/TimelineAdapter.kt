/*
 * Array adapter that draws a vertical timeline of navigation menu items, each row a button with a
 * status marker and connecting lines. The item's status string picks a checked marker, a not-done
 * marker or a dotted connector, and the row's position decides which ends of the line are drawn.
 * Clicks go through onItemClicked, which either selects the item or sends a message for greyed-out
 * items.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import app.survey.NavigationCustomMenuItem as NavigationMenuItem
import com.daldadex.R
import listeners.CtatListener
import listeners.CustomTextListener

class TimelineAdapter(context: Context, resource: Int, val items:List<NavigationMenuItem>, val onItemSelected : CtatListener<NavigationMenuItem>,
                      val messageListener: CustomTextListener) : ArrayAdapter<NavigationMenuItem>(context, resource, items) {

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A fresh row is inflated on every call and convertView is ignored, so no state carries
        // over between positions.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.list_view_timeline_item, parent, false)

        val button = rowView!!.findViewById<Button>(R.id.label)
        val dottedConnector = rowView.findViewById<LinearLayout>(R.id.time_line_dotted_connector)
        val connector = rowView.findViewById<LinearLayout>(R.id.time_line_connector)
        val upperLine = rowView.findViewById<View>(R.id.upper_line)
        val lowerLine = rowView.findViewById<View>(R.id.lower_line)
        val statusImage = rowView.findViewById<ImageView>(R.id.status_img)
        val item = items[position]
        val status = item.status
        // Status is matched case-insensitively: DONE gives the checked marker and NOT DONE the
        // not-done icon, both with the solid connector. A null status or any other text hides the
        // marker and shows the dotted connector instead. INVISIBLE keeps each hidden view's space
        // in the layout.
        when {
            null != status  && (status.equals("DONE", ignoreCase = true)) -> {
                connector.visibility = View.VISIBLE
                statusImage.setImageResource(R.drawable.radio_button_checked)
                statusImage.visibility = View.VISIBLE
                dottedConnector.visibility = View.INVISIBLE
        } status != null && (status.equals("NOT DONE", ignoreCase = true)) -> {
            connector.visibility = View.VISIBLE
            statusImage.setImageResource(R.drawable.icon_not_done)
            statusImage.visibility = View.VISIBLE
            dottedConnector.visibility = View.INVISIBLE
        }
            else -> {
                connector.visibility = View.INVISIBLE
                statusImage.visibility = View.INVISIBLE
                dottedConnector.visibility = View.VISIBLE
            } }
        button.text = item.heading
        button.setBackgroundResource(if(item.isGreyedOut) R.drawable.rounded_corner_grey_background else R.drawable.rounded_corner_theme_background)

        // The upper line is hidden on the first row and the lower line on the last. With three
        // items, row 0 shows only the lower line, row 1 shows both and row 2 shows only the upper.
        // A single item shows neither.
        if (0 == position && position == items.size - 1) {
            upperLine.visibility = View.INVISIBLE
            lowerLine.visibility = View.INVISIBLE
        } else if (0 == position) {
            upperLine.visibility = View.INVISIBLE
            lowerLine.visibility = View.VISIBLE
        } else if (items.size - 1 == position) {
            lowerLine.visibility = View.INVISIBLE
            upperLine.visibility = View.VISIBLE
        } else {
            lowerLine.visibility = View.VISIBLE
            upperLine.visibility = View.VISIBLE
        }
        button.setOnClickListener {
            onItemClicked(item, this, it)
        }

        return rowView
    }

    companion object {
        /**
         * Greyed-out items never reach onItemSelected; instead they send a fixed message to the
         * adapter's message listener.
         */
        fun onItemClicked(item: NavigationMenuItem, adapter: TimelineAdapter, view: View) {
            if(item.isGreyedOut) {
                adapter.messageListener.onMessage("Feature not available in free version")
            } else {
                adapter.onItemSelected.onClick(item)
            }
        }
    }

}
