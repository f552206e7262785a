/*
 * Recycler adapter that mixes three kinds of row in one list: locations with a completion bar, log
 * entries that may show time and location, and section headers. Each item's type value picks both
 * the layout inflated in onCreateViewHolder and the holder cast in onBindViewHolder, so an item's
 * type must match its class. Tapping a location row passes that location to the listener given at
 * construction.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.component.viewmodel.AbstractAdminViewModel
import com.daldadex.component.viewmodel.HeaderViewModel
import com.daldadex.repository.responsemodels.LocationInfoModel
import com.daldadex.repository.responsemodels.LogsModel
import listeners.CtatListener

class LocationLogsAdapter(val items : List<AbstractAdminViewModel>, val onLocationSelected : CtatListener<LocationInfoModel>, showTime: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This flag is read at bind time, so setShowTime changes only rows bound after the call
     * because it does not request a rebind itself.
     */
    private var showTime : Boolean  = showTime
    fun setShowTime(showTime : Boolean) {
        this.showTime = showTime
    }

    override fun getItemCount(): Int {
        return items.size
    }

     /**
      * The item's own type value is the view type: 0 means LocationInfoModel, 1 means LogsModel
      * and 2 means HeaderViewModel. The casts in onBindViewHolder throw ClassCastException if an
      * item reports a type that does not match its class.
      */
     override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       when(holder.itemViewType) {
           0 ->  (holder as LocationViewHolder).bind(items[position] as LocationInfoModel, onLocationSelected)
           1 ->  (holder as LogWithLocationViewHolder).bind(items[position] as LogsModel, showTime)
           2 ->  (holder as HeaderViewHolder).bind(items[position] as HeaderViewModel)
       }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Types 0 and 1 get their own layouts, and any other value falls through to the header
            // layout.
            return when (viewType) {
                0 -> {
                    val view: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.recycler_view_location_item, parent, false)
                    LocationViewHolder(view)
                }
                1 -> {
                    val view: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_view_logs_item, parent, false)
                    LogWithLocationViewHolder(view)
                }
                else -> {
                    val view: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.admin_log_header_layout, parent, false)
                    HeaderViewHolder(view)
                }
            }
    }

    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val locationNameView = itemView.findViewById<TextView>(R.id.location_name_text_view)
        val progressBar = itemView.findViewById<ProgressBar>(R.id.progress)

        fun bind(item: LocationInfoModel, onItemSelected: CtatListener<LocationInfoModel>){
            locationNameView.text =  item.locationName
            // completionPercentage is rounded to the nearest whole number for the bar, so 66.6
            // shows as 67.
            progressBar.progress = Math.round(item.completionPercentage)
            // The click listener is set again on each bind, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener {
                onItemSelected.onClick(item)
            }
        }
    }

    inner class LogWithLocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var checkNameView = itemView.findViewById<TextView>(R.id.text_view_check_name)
        private var timeView = itemView.findViewById<TextView>(R.id.text_view_time)
        private var createdByView = itemView.findViewById<TextView>(R.id.text_view_created_by)
        private var locationView = itemView.findViewById<TextView>(R.id.text_view_location)
        fun bind(item : LogsModel, showTime: Boolean) {
            checkNameView.text = item.checkName
            // Both branches set visibility because holders are recycled, and a view hidden for one
            // item would otherwise stay hidden for the next. GONE removes the time view from the
            // layout instead of leaving a gap.
            if(showTime) {
               timeView.text = item.getTimeString()
               timeView.visibility = View.VISIBLE
            } else
                timeView.visibility = View.GONE
            createdByView.text = item.userName
            // A null locationName collapses the location view, while any non-null value, even an
            // empty one, keeps it visible.
            if(item.locationName != null) {
                locationView.text = item.locationName
                locationView.visibility = View.VISIBLE
            } else
                locationView.visibility = View.GONE
        }
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var headingView : TextView = view.findViewById(R.id.header_text_view)
        fun bind(item : HeaderViewModel) {
            headingView.text = item.heading
        }
    }


}
