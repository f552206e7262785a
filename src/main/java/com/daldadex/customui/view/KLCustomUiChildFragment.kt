package com.daldadex.customui.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.checklist.ChecklistAdapter
import types.AnswerState
import types.ViewType
import listeners.CustomTextListener
import app.survey.CustomItem
import app.survey.SimpleItem
import app.survey.ViewItem
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import java.io.Serializable

/**
 * This Fragment is the view of custom UI content
 * @see KLBaseFragment
 */
class KLCustomUiChildFragment : KLBaseFragment() {

    private lateinit var mRecyclerView: RecyclerView
    private var adapter: ChecklistAdapter? = null
    private lateinit var mMarkAllAsDoneButton: Button
    private var allMarkedDone = false
    private var markAllDisabled = false
    var items: List<ViewItem> = emptyList()

    /**
     * this function returns resource id of layout fragment_custom_ui_child.xml
     * @return fragment layout id
     */
    override fun getLayoutResId(): Int {
        return R.layout.fragment_custom_ui_child
    }

    override fun bindViews(view: View) {
        mRecyclerView = view.findViewById(R.id.fragment_custom_ui_child_recycler_view)
        mMarkAllAsDoneButton = view.findViewById(R.id.button_mark_all_as_done)
    }

    override fun setupListeners() {
        // The safe cast gives an empty list when the argument is missing or is not a List; element
        // types are not checked here.
        items = arguments?.getSerializable(LIST) as? List<ViewItem>
                ?: emptyList()
        markAllDisabled = arguments?.getBoolean(IS_MARK_ALL_AS_DONE_DISABLED) ?: false
        // Only the first item decides whether the button appears, so a list that starts with a
        // custom item never shows it.
        if (!markAllDisabled && items.isNotEmpty() && items[0].viewType == ViewType.SIMPLE) {
            mMarkAllAsDoneButton.visibility = View.VISIBLE
        }
        adapter = ChecklistAdapter(requireContext(), items, object : CustomTextListener {
            override fun onMessage(message: String) {
                showError(message)
            }
        })
    }

    override fun setupViews() {
        mMarkAllAsDoneButton.setOnClickListener { view: View ->
            for (item in items) {
                if (item.viewType == ViewType.SIMPLE) {
                    (item as SimpleItem).answerState = if (allMarkedDone) AnswerState.NO else AnswerState.YES
                }
            }
            adapter?.notifyDataSetChanged()
            // Flipped after the answers are written, so the label names what the next click will
            // do.
            allMarkedDone = !allMarkedDone
            mMarkAllAsDoneButton.text = if (allMarkedDone) "Mark all as undone" else "Mark all as done"
        }
    }

    override fun setupObservers() {
        val manager = LinearLayoutManager(activity)
        mRecyclerView.layoutManager = manager
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.adapter = adapter
    }

    /**
     * This function checks that once a custom item has a response, every later custom item has one too,
     * and tells the adapter whether an empty one was found
     * @return false if a custom item without response follows one with a response
     */
    fun validateCustomItems(): Boolean {
        var isEmptyCustomItemFound = false
        for (item in items) {
            if (item.viewType == ViewType.CUSTOM) {
                val customItem = item as CustomItem
                // The flag is set by the first custom item with a non-empty response; null or
                // empty responses before that are allowed.
                if (!isEmptyCustomItemFound && customItem.userResponse != null && !customItem.userResponse.equals("", true)) {
                    isEmptyCustomItemFound = true
                } else if (isEmptyCustomItemFound && (customItem.userResponse == null || customItem.userResponse.equals("", true))) {
                    // An empty response after a filled one enables the adapter and stops the scan.
                    adapter?.setEnabled(true)
                    return false
                }
            }
        }
        // Also reached when there are no custom items or none has a response.
        adapter?.setEnabled(false)
        return true
    }

    /**
     * This function checks that once a simple item(yes_no_na) has a value, every later simple item has one too
     * @return false if a simple item without value follows one with a value
     */
    fun areSimpleItemsValid(): Boolean {
        var isInvalidSimpleItemFound = false
        for (item in items) {
            if (item.viewType == ViewType.SIMPLE) {
                val simpleItem = item as SimpleItem
                // INVALID items before the first answered one are accepted, so a list with no
                // simple items, or only INVALID ones, passes.
                if (!isInvalidSimpleItemFound && simpleItem.answerState != AnswerState.INVALID) {
                    isInvalidSimpleItemFound = true
                } else if (isInvalidSimpleItemFound && simpleItem.answerState == AnswerState.INVALID) {
                    return false
                }
            }
        }
        return true
    }

    companion object {
        private const val LIST = "list"
        private const val IS_MARK_ALL_AS_DONE_DISABLED = "isMarkAllAsDoneDisabled"

        /**
         * This function creates new instance of KLCustomUiChildFragment class
         * @param itemList list of items to be shown in custom fragment
         * @param isMarkAllAsDoneDisabled is mark all as done button disabled ?
         * @return KLCustomUiChildFragment object
         */
        fun newInstance(itemList: List<ViewItem?>?, isMarkAllAsDoneDisabled: Boolean): KLCustomUiChildFragment {
            val args = Bundle()
            // A null list is stored as null and read back as an empty list.
            args.putSerializable(LIST, itemList as Serializable?)
            args.putBoolean(IS_MARK_ALL_AS_DONE_DISABLED, isMarkAllAsDoneDisabled)
            val fragment = KLCustomUiChildFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
