/*
 * Recycler adapter for log entries interleaved with section headers, where view type 1 is a log
 * row and every other type is a header. The time setting lives in the adapter and is passed into
 * each log holder when it binds, which shows or hides the time view and its container together.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.component.viewmodel.AbstractAdminViewModel
import com.daldadex.component.viewmodel.HeaderViewModel
import com.daldadex.repository.responsemodels.LogsModel

class LogsAdapter(var items : List<AbstractAdminViewModel>, showTime : Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var showTime : Boolean = showTime

    /**
     * This only affects rows bound after the call, since no rebind is requested here.
     */
    fun setShowTime(showTime: Boolean) {
        this.showTime = showTime
    }

    override fun getItemCount(): Int {
        return items.size
    }

     override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       // Holders are told apart by class, matching the split in onCreateViewHolder. Every non-log
       // holder is treated as a header, so its item must be a HeaderViewModel.
       if(holder is LogItemViewHolder) {
           holder.bind( items[position] as LogsModel, showTime)
       }  else {
           (holder as HeaderViewHolder).bind(items[position] as HeaderViewModel)
       }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == 1) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_view_logs_item, parent, false)
             LogItemViewHolder(view)

        } else {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.admin_log_header_layout, parent, false)
             HeaderViewHolder(view)
        }
    }

    inner class LogItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var checkNameView = itemView.findViewById<TextView>(R.id.text_view_check_name)
        private var timeView = itemView.findViewById<TextView>(R.id.text_view_time)
        private var createdByView = itemView.findViewById<TextView>(R.id.text_view_created_by)
        private var timeContainer = itemView.findViewById<LinearLayout>(R.id.linear_layout)

        fun bind(item : LogsModel, showTime : Boolean) {
            checkNameView.text = item.checkName
            // The time view and its container are shown or hidden together, so no empty container
            // is left when time is off. Both branches run because holders are recycled.
            if(showTime) {
                timeView.text = item.getTimeString()
                timeView.visibility = View.VISIBLE
                timeContainer.visibility = View.VISIBLE
            } else {
                timeView.visibility = View.GONE
                timeContainer.visibility = View.GONE
            }
            createdByView.text = item.userName
        }
    }

    /**
     * view is nullable in the signature but is dereferenced with !!, so a null would throw
     * NullPointerException; onCreateViewHolder always passes an inflated view.
     */
    inner class HeaderViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)  {
        var headingView : TextView = view!!.findViewById(R.id.header_text_view)
        fun bind (item : HeaderViewModel) {
            headingView.text = item.heading
        }
    }


    companion object {

    }
}
