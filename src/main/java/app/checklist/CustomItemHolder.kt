package app.checklist

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.survey.CustomItem
import listeners.CustomTextListener
import com.daldadex.R

/**
 * Row for a CustomItem: a numeric field with its unit. A value outside the item's checked min or
 * max shows the item's error on the field and asks for a comment (CustomItem.commentRequired).
 * With enabled set, an empty field shows that it is required.
 */
class CustomItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val titleView: TextView = view.findViewById(R.id.custom_card_item_text_view_title)
    private val valueField: EditText = view.findViewById(R.id.custom_card_item_edit_text_value)
    private val unitView: TextView = view.findViewById(R.id.custom_card_item_text_view_unit)
    private val commentField: EditText = view.findViewById(R.id.custom_card_item_edit_text_comment)
    private var valueWatcher: TextWatcher? = null
    private var commentWatcher: TextWatcher? = null

    fun bind(item: CustomItem, context: Context, listener: CustomTextListener, enabled: Boolean) {
        // The holder is recycled: the watchers of the last item go before its texts are replaced.
        valueField.removeTextChangedListener(valueWatcher)
        commentField.removeTextChangedListener(commentWatcher)
        titleView.text = item.title
        unitView.text = item.unit
        valueField.hint = item.hint
        valueField.setText(item.userResponse)
        commentField.setText(item.userComment)
        check(item, enabled)
        valueWatcher = watcher { text ->
            item.userResponse = if (text.toFloatOrNull() == null) null else text
            check(item, enabled)
        }
        commentWatcher = watcher { text -> item.userComment = text }
        valueField.addTextChangedListener(valueWatcher)
        commentField.addTextChangedListener(commentWatcher)
    }

    private fun check(item: CustomItem, enabled: Boolean) {
        val text = valueField.text.toString()
        val value = text.toFloatOrNull()
        val outOfRange = value != null && ((item.isMinCheck && value < item.min) || (item.isMaxCheck && value > item.max))
        item.commentRequired = outOfRange
        commentField.visibility = if (outOfRange) View.VISIBLE else View.GONE
        valueField.error = when {
            outOfRange -> item.description ?: "Value should be between ${item.min} and ${item.max}"
            text.isNotEmpty() && value == null -> "Enter a number"
            enabled && text.isEmpty() -> "Required"
            else -> null
        }
    }

    private fun watcher(onText: (String) -> Unit): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            onText(s.toString())
        }
    }
}
