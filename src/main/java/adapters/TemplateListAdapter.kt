/*
 * Lists templates by name with edit and delete buttons, or with a checkbox in their place when
 * isSelectionMode is on. Button clicks and selection toggles are reported to the CtatListener, and
 * the selection itself is stored in each model's isSelected field.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.daldadex.R
import com.daldadex.component.viewmodel.TemplateViewModel

import listeners.CtatListener

/**
 * isSelectionMode is read at bind time, so a change shows only on rows bound afterwards.
 */
class TemplateListAdapter(
    private val items: MutableList<TemplateViewModel>,
    val listener: CtatListener<TemplateViewModel>,
    var isSelectionMode: Boolean = false
) : RecyclerView.Adapter<TemplateListAdapter.TemplateViewHolder>() {

    inner class TemplateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.name)
        val editButton: ImageView = itemView.findViewById(R.id.iv_edit)
        val deleteButton: ImageView = itemView.findViewById(R.id.iv_delete)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)

        /**
         * Click listeners are replaced on every bind, so they capture the item currently shown and
         * not one from an earlier position.
         */
        fun bind(item: TemplateViewModel) {
            nameText.text = item.name

            editButton.setOnClickListener {
                listener.onEditRequested(item)
            }

            deleteButton.setOnClickListener {
                listener.onDeleteRequested(item)
            }

            // The checkbox is restored from the model, since the holder may be reused for another
            // item.
            checkBox.isChecked = item.isSelected
            // Flips isSelected, sets the box to match, then reports the new value to the listener.
            checkBox.setOnClickListener {
                if (item.isSelected) {
                    item.isSelected = false
                    checkBox.isChecked = false
                } else {
                    item.isSelected = true
                    checkBox.isChecked = true
                }
                listener.onSelectionChanged(item, item.isSelected)
            }

            // In selection mode, edit and delete are hidden for every row, and only templates with
            // isResetable get a checkbox.
            if (isSelectionMode) {
                editButton.visibility = View.GONE
                deleteButton.visibility = View.GONE
                if (item.isResetable) {
                    checkBox.visibility = View.VISIBLE
                } else {
                    checkBox.visibility = View.GONE
                }
            } else {
                editButton.visibility = View.VISIBLE
                deleteButton.visibility = View.VISIBLE
                checkBox.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_view_template_list_item, parent, false)
        return TemplateViewHolder(view)
    }

    override fun onBindViewHolder(holder: TemplateViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun getItemCount(): Int = items.size

}
