/*
 * Shows a filterable list of dishes. The one selected row reveals a temperature field, a save
 * button and an expandable comment box. Text watchers copy typed text straight into the bound
 * FoodDishViewModel. On save, the value is checked against either a minimum or a 0-to-max range,
 * then handed to the listener's onSave. The adapter holds the selection as a single position, and
 * tapping a row rebinds both the old and new rows so only one shows its controls. Filtering swaps
 * displayedDishes for a name-matched subset of allDishes and redraws the whole list.
 */
package adapters

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldadex.R
import com.daldadex.component.viewmodel.FoodDishViewModel
import listeners.ItemActionListener2
import app.session.SessionStore
import app.settings.DialogHelper
import app.support.AppConfig
import java.util.Locale

/**
 * minValue starts from s. maxValue, refreshable and rangeMode are set by the caller. bind reads
 * all of them on every call, so a change shows only on rows that are rebound afterwards.
 */
class FoodCheckAdapter(mContext: Context, list: List<FoodDishViewModel>, s: Float,
                       onItemSelected: ItemActionListener2<FoodDishViewModel>) : RecyclerView.Adapter<FoodCheckAdapter.FoodCheckViewHolder>(), Filterable {
    private val context: Context = mContext
    var minValue: Float = 0F
    var maxValue: Float = 0F
    var refreshable: Boolean = false
    var rangeMode: Boolean = false
    private val listener: ItemActionListener2<FoodDishViewModel> = onItemSelected
    /**
     * allDishes is the unfiltered source that the filter always searches. Positions index
     * displayedDishes, so both lists start the same and differ only after filtering.
     */
    private val allDishes: List<FoodDishViewModel> = list
    private var displayedDishes: List<FoodDishViewModel> = list
    /**
     * Read once, when the adapter is built. A missing user counts as non-admin.
     */
    private val admin: Boolean = SessionStore.requireInstance().getUserData()?.isAdmin ?: false

    init {
        minValue = s
    }

    /**
     * NO_POSITION (-1) means no row is selected. The click handler redraws the old row only when
     * this is 0 or more.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION

    /**
     * This only stores the position; the caller must notify the adapter before rows redraw.
     */
    fun selectPosition(position: Int) {
        selectedPosition = position
    }

    override fun onBindViewHolder(holder: FoodCheckViewHolder, position: Int) {
        holder.bind(displayedDishes[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodCheckViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.recycler_view_food_check_item, parent, false)
        return FoodCheckViewHolder(itemView)
    }

    inner class FoodCheckViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView = itemView.findViewById(R.id.recycler_view_custom_data_item_text_view_label)
        private val unitView: TextView = itemView.findViewById(R.id.temperature_unit)
        private val valueEdit: EditText = itemView.findViewById(R.id.temperature_value)
        private val commentEdit: EditText = itemView.findViewById(R.id.edit_text_comment)
        private val saveButton: Button = itemView.findViewById(R.id.save_button)
        private val expandIcon: ImageView = itemView.findViewById(R.id.image_view_expand)
        private val deleteIcon: ImageView = itemView.findViewById(R.id.food_delete_icon)
        private val refreshIcon: ImageView = itemView.findViewById(R.id.food_temp_refresh)
        private val commentLayout: RelativeLayout = itemView.findViewById(R.id.relative_layout_comment)
        private var expanded: Boolean = false
        private var valueWatcher: TextWatcher? = null
        private var commentWatcher: TextWatcher? = null

        fun bind(item: FoodDishViewModel, position: Int) {
            // The old watchers are removed before setText. Otherwise, filling in a recycled row
            // would write this item's text into the model the holder was bound to before.
            valueWatcher?.let { valueEdit.removeTextChangedListener(it) }
            commentWatcher?.let { commentEdit.removeTextChangedListener(it) }
            valueEdit.imeOptions = EditorInfo.IME_ACTION_DONE
            commentEdit.imeOptions = EditorInfo.IME_ACTION_DONE
            labelView.text = item.dishName
            valueEdit.setText(item.value ?: "")
            commentEdit.setText(item.comment ?: "")

            // isSelected is fixed at bind time. The click handler below depends on every selection
            // change being followed by a rebind of the affected rows.
            val isSelected: Boolean = position == selectedPosition

            refreshIcon.visibility = if (refreshable && isSelected) View.VISIBLE else View.GONE
            setControlsVisible(isSelected)


            // For example, in range mode with maxValue 8 the hint reads "Range :0-8.0°" followed
            // by AppConfig.shortUnit. Otherwise, with minValue 63, it reads "Min :63.0°" followed
            // by the unit.
            if (rangeMode) {
                valueEdit.hint = "Range :0-" + maxValue.toString() + "°" + AppConfig.shortUnit
            } else {
                valueEdit.hint = "Min :" + minValue.toString() + "°" + AppConfig.shortUnit
            }

            itemView.isActivated = isSelected

            // Tapping an unselected row asks the listener to refresh it when refreshable, redraws
            // the previous row so it hides its controls, and then selects this row. Tapping the
            // selected row only rebinds it.
            itemView.setOnClickListener {
                if (!isSelected) {
                    if (refreshable) {
                        listener.onRefresh(item, position)
                    }
                    if (selectedPosition >= 0) {
                        notifyItemChanged(selectedPosition)
                    }
                    selectedPosition = position
                }
                notifyItemChanged(selectedPosition)
            }

            saveButton.setOnClickListener {
                setValueError(false)
                setCommentError(false)
                // Empty input stops the save and flags the value field.
                if (valueEdit.text.toString() == "") {
                    setValueError(true)
                    return@setOnClickListener
                }
                try {
                    // The value is parsed here only as a check. Input such as "abc" empties the
                    // field and flags it.
                    valueEdit.text.toString().toFloat()
                } catch (e: NumberFormatException) {
                    // This setText fires the value watcher, which stores "" in the model and
                    // clears errors, so the error has to be set after it.
                    valueEdit.setText("")
                    setValueError(true)
                    return@setOnClickListener
                }

                // A reading outside the bounds needs a comment. In range mode with maxValue 8, an
                // entry of 9 or -1 with no comment opens the comment box and flags it. In min mode
                // with minValue 63, an entry of 60 does the same, while 63 passes.
                if ((if (rangeMode) (valueEdit.text.toString().toFloat() > maxValue || valueEdit.text.toString().toFloat() < 0) else valueEdit.text.toString().toFloat() < minValue)
                    && commentEdit.text.toString() == "") {
                    expanded = true
                    setCommentError(true)
                    setExpanded(true)
                    return@setOnClickListener
                }
                // The watchers have already copied the value and comment into the item, so the
                // listener receives it as edited.
                listener.onSave(item, position)
            }

            // The watchers are attached last so they only see user edits, and kept in fields so
            // the next bind can remove them.
            valueWatcher = ValueTextWatcher(item, this).also { valueEdit.addTextChangedListener(it) }

            commentWatcher = CommentTextWatcher(item, this).also { commentEdit.addTextChangedListener(it) }

            expandIcon.setOnClickListener { setExpanded(!expanded) }
            deleteIcon.setOnClickListener { showDeleteConfirm(item, position) }
            refreshIcon.setOnClickListener { listener.onRefresh(item, position) }
        }

        fun setValueError(hasError: Boolean) {
            // Passing false clears the field's error marker.
            valueEdit.error = if (hasError) "Required" else null
        }

        fun setCommentError(hasError: Boolean) {
            commentEdit.error = if (hasError) "Required" else null
        }

        /**
         * Updates the expanded flag together with the views, so the expand icon's toggle always
         * flips the current state.
         */
        fun setExpanded(expanded: Boolean) {
            if (expanded) {
                expandIcon.setImageResource(R.drawable.ic_show_less)
                commentLayout.visibility = View.VISIBLE
                commentEdit.visibility = View.VISIBLE
                this.expanded = true
            } else {
                expandIcon.setImageResource(R.drawable.ic_show_more)
                commentLayout.visibility = View.GONE
                commentEdit.visibility = View.GONE
                this.expanded = false
            }
        }

        /**
         * Showing the controls leaves the comment box as it was, so a collapsed row stays
         * collapsed. Hiding them also hides the comment box.
         */
        fun setControlsVisible(visible: Boolean) {
            val visibility = if (visible) View.VISIBLE else View.GONE

            unitView.visibility = visibility
            valueEdit.visibility = visibility
            expandIcon.visibility = visibility
            saveButton.visibility = visibility

            if (!visible) {
                commentLayout.visibility = visibility
                commentEdit.visibility = visibility
            }

            // The delete icon appears only for admins and only on unselected rows, so it never
            // shows next to the entry controls.
            if (admin && !visible) {
                deleteIcon.visibility = View.VISIBLE
            } else deleteIcon.visibility = View.GONE
        }

        /**
         * Copies each edit into the model's value and clears both errors, so a corrected entry
         * drops old warnings.
         */
        inner class ValueTextWatcher(private val model: FoodDishViewModel,
                                     private val holder: FoodCheckViewHolder) : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                model.value = s.toString()
                holder.setValueError(false)
                holder.setCommentError(false)
            }

            override fun afterTextChanged(editable: Editable) {}
        }

        /**
         * Only the comment error is cleared here; the value error does not depend on the comment.
         */
        inner class CommentTextWatcher(private val model: FoodDishViewModel, private val holder: FoodCheckViewHolder) : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                model.comment = s.toString()
                holder.setCommentError(false)
            }

            override fun afterTextChanged(editable: Editable) {}
        }
    }

    private fun showDeleteConfirm(model: FoodDishViewModel, position: Int) {
        // "Yes" passes the item to the listener's onDelete. The "No" handler does nothing.
        DialogHelper.showConfirmDialog(context, "Confirm Delete", "Are you sure ?", "No", "Yes", { dialog, which ->
            ignoreDialog(dialog, which)
        }) { dialog, which -> deleteConfirmed(model, position, dialog, which) }
    }

    private fun ignoreDialog(dialog: DialogInterface, id: Int) {}

    private fun deleteConfirmed(model: FoodDishViewModel, position: Int, dialog: DialogInterface, id: Int) {
        listener.onDelete(model, position)
    }

    override fun getItemCount(): Int {
        // Counts the filtered list, not allDishes.
        return displayedDishes.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * The match is a case-insensitive substring test in the default locale; for example,
             * the query "soup" keeps "Tomato Soup". A dish with a null name never matches. An
             * empty query returns allDishes itself.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val query = charSequence.toString()
                val filtered = if (query.isEmpty()) {
                    allDishes // If the query is empty, show the original full list
                } else {
                    allDishes.filter { it.dishName?.lowercase(Locale.getDefault())?.contains(query.lowercase(Locale.getDefault())) == true }.toMutableList()
                }

                return FilterResults().apply { values = filtered }
            }


            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                // Replaces the shown list and redraws every row. selectedPosition is not reset, so
                // it keeps the same index in the new list.
                displayedDishes = filterResults.values as ArrayList<FoodDishViewModel>
                notifyDataSetChanged()
            }
        }
    }


}
