/*
 * Shows reminder items as rows in a RecyclerView, each with a name, time, interval, repeat label,
 * weekday circles or monthly text, and an enable switch. onCreateViewHolder inflates a row and its
 * holder looks up the row's views once. onBindViewHolder then hands the item at that position to
 * bind, which fills those views. User actions go back through the listener passed to the adapter:
 * tapping the edit area calls onEdit, and flipping the switch stores the new state on the item and
 * calls onSave.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.repository.responsemodels.ReminderResponseItemModel
import listeners.ItemActionListener

class ReminderCheckAdapter(
    val mContext: Context,
    val list: List<ReminderResponseItemModel>,
    var onItemEditDeleteListener: ItemActionListener<ReminderResponseItemModel>
) :
    RecyclerView.Adapter<ReminderCheckAdapter.ReminderViewHolder>() {


    /**
     * Holders are reused, so every bind must reset all state the previous item left on the row.
     */
    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_view_check_reminder_item, parent, false)
        return ReminderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Inner, so each holder reads the adapter's mContext and listener directly.
     */
    inner class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.text_view_check_name)
        val timeView: TextView = itemView.findViewById(R.id.text_view_time)
        val repeatView: TextView = itemView.findViewById(R.id.text_view_repeat)
        val intervalView: TextView = itemView.findViewById(R.id.text_view_interval)
        val enabledSwitch: SwitchCompat = itemView.findViewById(R.id.is_enabled)
        val mondayView: TextView = itemView.findViewById(R.id.monday)
        val tuesdayView: TextView = itemView.findViewById(R.id.tuesday)
        val wednesdayView: TextView = itemView.findViewById(R.id.wednesday)
        val thursdayView: TextView = itemView.findViewById(R.id.thursday)
        val fridayView: TextView = itemView.findViewById(R.id.friday)
        val saturdayView: TextView = itemView.findViewById(R.id.saturday)
        val sundayView: TextView = itemView.findViewById(R.id.sunday)

        init {
            // The edit icon is looked up but not kept; clicks go through the edit layout.
            val editView: ImageView = itemView.findViewById(R.id.edit)
        }

        val monthView: LinearLayout = itemView.findViewById(R.id.month_view)
        val dayView: LinearLayout = itemView.findViewById(R.id.day_view)
        val monthTextView: TextView = itemView.findViewById(R.id.month_text_view)
        val editLayout: RelativeLayout = itemView.findViewById(R.id.edit_layout)

        /**
         * Swaps both background and text colour, so a reused row never keeps the other state's
         * look.
         */
        fun applyDayStyle(view: TextView, selected: Boolean) {
            if (selected) {
                view.background =
                    ContextCompat.getDrawable(mContext, R.drawable.theme_green_circle)
                view.setTextColor(mContext.resources.getColor(R.color.white))
            } else {
                view.background =
                    ContextCompat.getDrawable(mContext, R.drawable.circle)
                view.setTextColor(mContext.resources.getColor(R.color.grey_text_colour))
            }
        }

        fun bind(item: ReminderResponseItemModel) {
            nameView.text = item.name
            // Clears the old listener first, because setting isChecked would otherwise fire the
            // previous item's listener and call onSave for it.
            enabledSwitch.setOnCheckedChangeListener(null)
            enabledSwitch.isChecked = item.isIsDone

            if (item.reminder != null) {
                // Pads both parts to two digits, so hour 7 and minute 5 show as 07:05.
                timeView.text =
                    String.format("%02d:%02d", item.reminder?.hour, item.reminder?.minute)
            }
            if (item.interval != null) {
                intervalView.text = String.format(
                    "%02d:%02d",
                    item.interval?.hour, item.interval?.minute
                )
            }

            // Destructuring binds by position (component1 to component7), so the local names
            // follow the model's property order and not their spelling; only the first entry of
            // days is read.
            val (sunday, tuesday, saturday, wednesday, thursday, friday, monday) = item.days[0]
            applyDayStyle(mondayView, monday)
            applyDayStyle(tuesdayView, tuesday)
            applyDayStyle(wednesdayView, wednesday)
            applyDayStyle(thursdayView, thursday)
            applyDayStyle(fridayView, friday)
            applyDayStyle(saturdayView, saturday)
            applyDayStyle(sundayView, sunday)

            val repeat = item.repeat
            // repeat is used as an index into the repeat_values array and must fall inside its
            // bounds.
            repeatView.text = mContext.resources.getStringArray(R.array.repeat_values)[repeat]

            // Captures the item bound now; a later bind replaces this listener.
            editLayout.setOnClickListener {
                onItemEditDeleteListener.onEdit(item)
            }

            // Matches ignoring case, so Monthly or MONTHLY also selects the month view; any other
            // value, or null, shows the weekday circles.
            if (item.repeatType != null && item.repeatType!!.equals("monthly", true)) {
                dayView.visibility = View.GONE
                monthView.visibility = View.VISIBLE
                monthTextView.text =
                    String.format("%s %s", item.monthly?.repeat, item.monthly?.day)
            } else {
                monthView.visibility = View.GONE
                dayView.visibility = View.VISIBLE
            }

            // Attached only after the switch state is set, so only a user toggle reaches onSave.
            enabledSwitch.setOnCheckedChangeListener { _, isChecked ->
                item.isIsDone = isChecked
                onItemEditDeleteListener.onSave(item)
            }
        }
    }
}
