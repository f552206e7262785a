/*
 * Lists fridge and freezer names as editable rows, each with a delete button, and writes edits
 * straight back into the shared items list. Each row's EditText stores its bound position in its
 * tag. The one watcher created with the holder reads that tag to find which item to update, then
 * reports it through onItemChanged. Deleting reports the item through onItemRemoved, removes it
 * from items and redraws the list.
 */
package adapters

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.component.viewmodel.FridgeFreezerViewModel
import listeners.ItemActionListener

/**
 * items is changed in place by both edits and deletions, so the caller's list sees every change.
 */
class FridgeFreezerAdapter(val items: MutableList<FridgeFreezerViewModel>,
                           activity: Activity,
                           onItemEditDeleteListener: ItemActionListener<FridgeFreezerViewModel>) : RecyclerView.Adapter<FridgeFreezerAdapter.FridgeViewHolder>() {
    val listener: ItemActionListener<FridgeFreezerViewModel> = onItemEditDeleteListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FridgeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycler_view_fridge_freezer_item, parent, false)
        return FridgeViewHolder(view)
    }

    override fun onBindViewHolder(holder: FridgeViewHolder, position: Int) {
        holder.bind(items[position], position)
    }


    private fun removeAt(position: Int) {
        // The listener is called before removal, so it still receives the item.
        // notifyDataSetChanged rebinds all rows, which brings their tags in line with the shifted
        // positions.
        listener.onItemRemoved(items[position])
        items.removeAt(position)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class FridgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameEdit: EditText = itemView.findViewById(R.id.edit_text)
        private val deleteButton: ImageView = itemView.findViewById(R.id.delete_button)

        init {
            // There is one watcher per holder for its whole life. It finds the current item
            // through the tag instead of keeping a model.
            nameEdit.addTextChangedListener(NameTextWatcher(nameEdit))
        }

        fun bind(item: FridgeFreezerViewModel, position: Int) {
            // The tag must be set before setText. setText fires the watcher, which writes this
            // name back into items at this position and calls onItemChanged.
            nameEdit.tag = position
            nameEdit.setText(item.name ?: "")
            deleteButton.setOnClickListener { onDeleteClick(position, it) }
        }

        private fun onDeleteClick(position: Int, v: View) {
            removeAt(position)
        }
    }

    inner class NameTextWatcher(private val editText: EditText) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val position = editText.tag as Int
            items[position].name = s.toString()
            listener.onItemChanged(items[position])
        }

        override fun afterTextChanged(s: Editable) {}
    }
}
