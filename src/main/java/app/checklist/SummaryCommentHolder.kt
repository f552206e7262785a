/*
 * Binds a SummaryItem's summary to an EditText and writes every edit straight back into that item.
 */
package app.checklist

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.survey.SummaryItem
import com.daldadex.R

class SummaryCommentHolder(view: View): RecyclerView.ViewHolder(view) {
   private val commentField: EditText = view.findViewById(R.id.edit_text_comment)
    private var commentWatcher: TextWatcher? = null

    fun bind(summaryItem: SummaryItem) {
        // The old watcher is removed before setText, or the new text would be written into the
        // previously bound item.
        commentWatcher?.let { commentField.removeTextChangedListener(it) }
        commentField.setText(summaryItem.summary)
        // The new watcher is added after setText, so loading the text does not trigger a
        // write-back.
        commentWatcher = SummaryCommentWatcher(summaryItem).also { commentField.addTextChangedListener(it) }
    }

    private class SummaryCommentWatcher(private val summaryItem: SummaryItem): TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            summaryItem.summary = charSequence.toString()
        }

        override fun afterTextChanged(editable: Editable) {}
    }
}
