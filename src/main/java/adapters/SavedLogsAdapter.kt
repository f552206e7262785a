/*
 * Adapter over a fixed list of SavedLogsModel. It inflates one log row per item and hands each row
 * to SavedLogViewHolder.bind together with the current showTime flag.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.daldadex.R
import com.daldadex.component.viewmodel.SavedLogsModel

class SavedLogsAdapter(
    private val logs: List<SavedLogsModel>,
    private var showTime: Boolean
) : RecyclerView.Adapter<SavedLogViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SavedLogViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_view_fragment_view_log_item, parent, false)
        return SavedLogViewHolder(view)
    }

    /**
     * Only rows bound after this call pick up the new value, since nothing is notified here.
     */
    fun updateShowTime(showTime: Boolean) {
        this.showTime = showTime
    }

    override fun getItemCount(): Int = logs.size

    override fun onBindViewHolder(holder: SavedLogViewHolder, position: Int) {
        val item = logs[position]
        holder.bind(item, showTime)

    }
}
