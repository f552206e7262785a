/*
 * Binds one SimpleItem to a checklist card and lets taps change the item's answerState directly.
 * The radio listener flips between YES and NO, and the remove listener switches between NA and the
 * answer held in savedState. bind repaints the card from the item's current state and rebuilds its
 * info rows. The expanded flag is shared by bind and expandListener and stays with the holder, not
 * the item, across rebinds. Every listener reads the lateinit item, so bind must run before any
 * click is handled.
 */
package app.checklist

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import types.AnswerState
import app.support.VisibilityUtils
import app.survey.SimpleItem
import com.daldadex.R

class ChecklistItemHolder(view: View): RecyclerView.ViewHolder(view) {
    /**
     * Answer to return to when an NA item is restored; it is cleared whenever the holder is bound
     * to a different item.
     */
    private var savedState: AnswerState?  = null
    /**
     * Whether the info rows are shown; it is kept on the holder, so a recycled holder keeps its
     * open or closed state.
     */
    private var expanded: Boolean         = false
    private val radioButton: ImageView    = view.findViewById(R.id.list_view_checklist_item_radio_button_check)
    private val labelView: AppCompatTextView       = view.findViewById(R.id.list_view_checklist_item_ac_text_view_label)
    private val descriptionView: AppCompatTextView = view.findViewById(R.id.list_view_checklist_item_ac_text_view_description)
    private val removeIcon: ImageView     = view.findViewById(R.id.list_view_checklist_item_remove)
    private val radioLayout:RelativeLayout = view.findViewById(R.id.list_view_radio_button_relative_layout)
    private val methodsContainer: LinearLayout = view.findViewById(R.id.list_view_checklist_item_container)
    private val headingLayout: LinearLayout = view.findViewById(R.id.list_view_checklist_item_heading)
    private val expandView: TextView = view.findViewById(R.id.recycler_view_simple_data_item_image_view_expand)

    /**
     * Attached to the radio, label and description, so a tap on any of them toggles the answer;
     * only the radio image changes here.
     */
    private val radioListener=
            View.OnClickListener(fun(view: View) {
                // EMPTY and NA ignore taps, and INVALID counts as unanswered and becomes YES on
                // the first tap.
                when (item.answerState) {
                    AnswerState.EMPTY -> {
                        //Do nothing
                    }
                    AnswerState.YES -> {
                        item.answerState  = AnswerState.NO
                        radioButton.setImageResource(R.drawable.radio_button_unchecked)
                    }
                    AnswerState.NO -> {
                        item.answerState  = AnswerState.YES
                        radioButton.setImageResource(R.drawable.radio_button_checked)
                    }
                    AnswerState.INVALID -> {
                        item.answerState  = AnswerState.YES
                        radioButton.setImageResource(R.drawable.radio_button_checked)
                    }
                    AnswerState.NA -> {
                        //Do nothing
                    }
                }
            })

    /**
     * Marks the item not applicable or brings it back, greying the label and hiding the radio
     * while it is NA.
     */
    private val removeListener=
            View.OnClickListener(fun(view: View) {
                when (item.answerState) {
                    AnswerState.EMPTY -> {
                        //Do nothing
                    }
                    AnswerState.NA -> {
                        // With no saved answer, for example after the item was rebound while
                        // already NA, restoring falls back to YES.
                        item.answerState = savedState ?: AnswerState.YES
                        radioButton.setImageResource(if (item.answerState == AnswerState.YES) R.drawable.radio_button_checked else R.drawable.radio_button_unchecked)
                        labelView.setTextColor(Color.parseColor("#000000"))
                        radioButton.visibility = View.VISIBLE
                        removeIcon.setImageResource(R.drawable.ic_remove)
                    }
                    AnswerState.YES -> {
                        savedState       = item.answerState
                        item.answerState = AnswerState.NA
                        labelView.setTextColor(itemView.context.resources.getColor(R.color.grey))
                        radioButton.visibility = View.INVISIBLE
                        removeIcon.setImageResource(R.drawable.ic_not_applicable)
                    }
                    AnswerState.NO -> {
                        savedState       = item.answerState
                        item.answerState = AnswerState.NA
                        labelView.setTextColor(itemView.context.resources.getColor(R.color.grey))
                        radioButton.visibility = View.INVISIBLE
                        removeIcon.setImageResource(R.drawable.ic_not_applicable)
                    }
                    // INVALID is first made YES and saved, so a later restore gives YES: INVALID,
                    // remove, NA, remove again, YES.
                    AnswerState.INVALID -> {
                        radioButton.setImageResource(R.drawable.radio_button_checked)
                        item.answerState = AnswerState.YES
                        savedState       = item.answerState
                        item.answerState = AnswerState.NA
                        labelView.setTextColor(itemView.context.resources.getColor(R.color.grey))
                        radioButton.visibility = View.INVISIBLE
                        removeIcon.setImageResource(R.drawable.ic_not_applicable)
                    }
                }
            })

    /**
     * Flips expanded and shows or hides the info rows with a matching link label.
     */
    private val expandListener =
            View.OnClickListener() {
                expanded = !expanded
                if (expanded) {
                    methodsContainer.visibility = View.VISIBLE
                } else {
                    methodsContainer.visibility = View.GONE
                }
                expandView.text = if (expanded) "Less Info" else "More Info"
            }

    lateinit var item: SimpleItem

    fun bind(item: SimpleItem) {
        // Reference identity decides: rebinding the same object keeps savedState, while the first
        // bind or any other item clears it, so an answer cannot carry over to another row.
        if (!this::item.isInitialized || this.item !== item) {
            savedState = null
        }
        this.item = item
        // Repaints the label colour, radio visibility and icons from the stored state; EMPTY
        // changes none of them.
        when (item.answerState) {
            AnswerState.EMPTY -> {
                //Do nothing
            }
            AnswerState.NA -> {
                labelView.setTextColor(itemView.context.resources.getColor(R.color.grey))
                radioButton.visibility = View.INVISIBLE
                removeIcon.setImageResource(R.drawable.ic_not_applicable)
            }
            AnswerState.YES -> {
                labelView.setTextColor(Color.parseColor("#000000"))
                radioButton.visibility = View.VISIBLE
                removeIcon.setImageResource(R.drawable.ic_remove)
                radioButton.setImageResource(R.drawable.radio_button_checked)
            }
            AnswerState.NO -> {
                labelView.setTextColor(Color.parseColor("#000000"))
                radioButton.visibility = View.VISIBLE
                removeIcon.setImageResource(R.drawable.ic_remove)
                radioButton.setImageResource(R.drawable.radio_button_unchecked)
            }
            AnswerState.INVALID -> {
                labelView.setTextColor(Color.parseColor("#000000"))
                radioButton.visibility = View.VISIBLE
                removeIcon.setImageResource(R.drawable.ic_remove)
                radioButton.setImageResource(R.drawable.radio_button_empty)
            }
        }
        // The same listener objects are set on every bind, so setting them again only replaces
        // them with themselves.
        radioLayout.setOnClickListener(radioListener)
        descriptionView.setOnClickListener(radioListener)
        labelView.setOnClickListener(radioListener)
        removeIcon.setOnClickListener(removeListener)
        // A null or empty name or description hides its view instead of showing blank text.
        val name = item.name
        if (name != null && name != "") {
            labelView.text       = name
            labelView.visibility = View.VISIBLE
        } else {
            labelView.visibility = View.GONE
        }
        val description = item.description
        if (description != null && description != "") {
            descriptionView.text       = description
            descriptionView.visibility = View.VISIBLE
        } else {
            descriptionView.visibility = View.GONE
        }

        // Rows are cleared first so repeated binds do not stack duplicate info rows.
        methodsContainer.removeAllViews()
        // EMPTY items show no heading, link or info rows.
        if (item.answerState == AnswerState.EMPTY) {
            headingLayout.visibility       = View.GONE
            expandView.visibility          = View.GONE
            methodsContainer.visibility    = View.GONE
        } else {
            headingLayout.visibility       = View.VISIBLE
            expandView.visibility          = View.VISIBLE
            val infoItems = item.infoItems
            for(i in infoItems) {
                // Each info item becomes a row showing its title followed by a colon, then its
                // description; for example, the title Method gives "Method: ".
                val view      = LayoutInflater.from(methodsContainer.context).inflate(
                        R.layout.recycler_view_methods_item, null)
                val textView1 = view.findViewById<TextView>(R.id.methods_heading)
                textView1.text = String.format("%s: ", i.title)
                val textView2  = view.findViewById<TextView>(R.id.methods_description)
                textView2.text = i.description
                methodsContainer.addView(view)
            }

            // Container visibility follows the holder's expanded flag, and the link's visibility
            // is set through VisibilityUtils from whether any info items exist.
            methodsContainer.visibility    = if (expanded) View.VISIBLE else View.GONE
            expandView.visibility          = VisibilityUtils.toVisibility(infoItems.isNotEmpty())
            // The link text matches expanded, so it is correct after a rebind.
            expandView.text                = if (expanded) "Less Info" else "More Info"
            expandView.setOnClickListener(expandListener)
        }
    }
}
