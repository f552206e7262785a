/*
 * Lets the user edit one template section: its heading, its list of items, and whether the section
 * is kept at all. newInstance hands in the section model and a parent listener. setupListeners
 * reads the section's checklists to fill items, chooses between simple checklist items and custom
 * temperature-limit items, and builds the adapter that setupObservers attaches with drag support.
 * Add and edit both go through a dialog whose save handler writes into a new or existing model,
 * appends new models and calls notifyDataSetChanged, which the observer registered in onResume
 * turns into an empty-state refresh. Heading edits are written to the section and, like deletion,
 * reported to the parent listener.
 */
package com.daldadex.component.fragment.kotlin.misc

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
import app.settings.DialogHelper
import app.support.AppConfig
import app.survey.ViewItem
import adapters.EditDataAdapter
import adapters.SpacingItemDecoration
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.EditCheckListViewModel
import com.daldadex.component.viewmodel.EditCustomDataViewModel
import com.daldadex.component.viewmodel.EditSectionViewModel
import com.daldadex.component.viewmodel.EditSimpleDataViewModel
import com.daldadex.customui.apiresponsemodels.InfoResponseModel
import listeners.ItemActionListener
import listeners.ItemTouchHelperContract

/**
 * bindViews must run before the other setup hooks because they use the lateinit views.
 * setupListeners must run before setupObservers because it builds the adapter that setupObservers
 * attaches.
 */
class TemplateEditChildFragment : KLBaseFragment() {
    /**
     * Section being edited. When it is null, the heading stays blank, items stays empty and
     * isSimple stays false, so both add buttons open the custom item dialog.
     */
    private var sectionViewModel: EditSectionViewModel? = null
    /**
     * Parent callback that receives onItemChanged on each heading keystroke and onItemRemoved when
     * deletion is confirmed.
     */
    private var listener: ItemActionListener<EditSectionViewModel>? = null
    /**
     * Created in setupObservers; until then the adapter's drag callback does nothing.
     */
    private var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Registered in onResume and removed in onPause. Only onChanged is overridden, so only
     * whole-set notifications such as notifyDataSetChanged refresh the empty state through it.
     */
    private val adapterDataObserver: AdapterDataObserver = object : AdapterDataObserver() {
        override fun onChanged() {
            updateEmptyState()
        }
    }

    lateinit var mRecyclerView: RecyclerView
    lateinit var sectionHeading: EditText
    lateinit var addItem: Button
    lateinit var deleteSection: Button

    lateinit var noItemLayout: RelativeLayout
    lateinit var noItemAddBtn: Button

    lateinit var noItemTextView: TextView

    /**
     * False until setupListeners reads the section. It decides which dialog the add buttons and
     * item clicks open.
     */
    private var isSimple = false;


    override fun getLayoutResId(): Int =
        R.layout.fragment_template_edit_child
    private var adapter: EditDataAdapter? = null
    /**
     * List shown by the adapter. It is replaced in setupListeners before the adapter is built, and
     * both save methods append new items to it.
     */
    private var items: MutableList<ViewItem> = mutableListOf()


    override fun onPause() {
        // An IllegalStateException here is logged and swallowed, so super.onPause() still runs.
        try {
            // RecyclerView's observable throws IllegalStateException when asked to remove an
            // observer that is not registered.
            adapter?.unregisterAdapterDataObserver(adapterDataObserver)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onResume() {
        // Skipped while the adapter is null. It pairs with the removal in onPause, so the observer
        // is attached only between resume and pause.
        adapter?.registerAdapterDataObserver(adapterDataObserver)
        super.onResume()
    }


    /**
     * Add/edit dialog for a simple item, prefilled from model when one is given. isEdit true means
     * model is already in items and is changed in place.
     */
    private fun showSimpleItemDialog(model: EditSimpleDataViewModel?, isEdit: Boolean) {

        // Returns without a dialog when the fragment has no context, since requireContext and
        // requireActivity would throw.
        if (context == null) return
        val builder = AlertDialog.Builder(requireContext())

        // Inflate the custom dialog view
        val layoutInflater = requireActivity().getLayoutInflater()
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_edit_checklist_item, null)
        val title = dialogView.findViewById<EditText>(R.id.dialog_title)
        val description = dialogView.findViewById<EditText>(R.id.dialog_description)
        val detergents = dialogView.findViewById<EditText>(R.id.dialog_detergents_required)
        val protection = dialogView.findViewById<EditText>(R.id.dialog_protection_methods)
        val cleaning = dialogView.findViewById<EditText>(R.id.dialog_cleaning_instruments)

        val saveButton = dialogView.findViewById<TextView>(R.id.dialog_save_btn)
        val cancelButton = dialogView.findViewById<TextView>(R.id.dialog_cancel_btn)


        builder.setView(dialogView)


        if (model != null) {
            title.setText(model.label)
            description.setText(model.description)
            detergents.setText(model.detergentsRequired)
            protection.setText(model.protectionMethods)
            cleaning.setText(model.cleaningInstruments)
        }

        val dialog = builder.create()
        // Not cancelable, so back presses and outside touches leave it open; only save or cancel
        // close it.
        dialog.setCancelable(false)
        val window = dialog.getWindow()
        if (window != null) {
            // Clears the default dialog window background, leaving only what the inflated layout
            // draws.
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.show()

        saveButton.setOnClickListener(android.view.View.OnClickListener() {
            // trim { it <= ' ' } strips leading and trailing characters at or below the space code
            // point, so "  Wipe\t" becomes "Wipe". A description of only spaces or tabs therefore
            // counts as empty and shows the error.
            val descriptionText = description.text.toString().trim { it <= ' ' }
            if (descriptionText != "") {
                saveSimpleItem(
                    model,
                    title.getText().toString().trim { it <= ' ' },
                    descriptionText,
                    detergents.text.toString().trim { it <= ' ' },
                    protection.text.toString().trim { it <= ' ' },
                    cleaning.text.toString().trim { it <= ' ' },
                    isEdit
                )
                dialog.dismiss()
            } else {
                showError("Description is mandatory!")
            }
        })

        cancelButton.setOnClickListener(android.view.View.OnClickListener() {
            dialog.dismiss()
        })

        // Runs on every dismissal, after save or cancel alike, returning focus to the add button
        // before goBack.
        dialog.setOnDismissListener { addItem.requestFocus()
            goBack() }
    }



    /**
     * Add/edit dialog for a custom item with a name and optional minimum and maximum limits in the
     * app's temperature unit.
     */
    private fun showCustomItemDialog(model: EditCustomDataViewModel?, isEdit: Boolean) {
        if (context == null) return
        val builder = AlertDialog.Builder(requireContext())

        // Inflate the custom dialog view
        val layoutInflater = requireActivity().getLayoutInflater()
        val dialogView = layoutInflater.inflate(R.layout.dialog_add_edit_custom_item, null)
        builder.setView(dialogView)

        val dialogFieldName = dialogView.findViewById<EditText>(R.id.dialog_field_name)
        val dialogMinimum = dialogView.findViewById<EditText>(R.id.dialog_min_value)
        val dialogMaximum = dialogView.findViewById<EditText>(R.id.dialog_max_value)
        val dialogIsMinimum = dialogView.findViewById<SwitchCompat>(R.id.dialog_is_min)
        val dialogIsMaximum = dialogView.findViewById<SwitchCompat>(R.id.dialog_is_max)

        val saveButton = dialogView.findViewById<TextView>(R.id.dialog_save_btn)
        val cancelButton = dialogView.findViewById<TextView>(R.id.dialog_cancel_btn)

        val tvMinValue = dialogView.findViewById<TextView>(R.id.tv_min_value)
        val tvMaxValue = dialogView.findViewById<TextView>(R.id.tv_max_value)

        // Labels follow AppConfig.shortUnit: exactly "C" gives Celsius labels, and any other value
        // gives Fahrenheit labels.
        if (AppConfig.shortUnit == "C") {
            tvMinValue.text = "Min Value (°C)"
            tvMaxValue.text = "Max Value (°C)"
        } else {
            tvMinValue.text = "Min Value (°F)"
            tvMaxValue.text = "Max Value (°F)"
        }


        if (model != null) {
            dialogFieldName.setText(model.title)
            dialogIsMaximum.isChecked = (model.isMaxCheck)
            dialogIsMinimum.isChecked = (model.isMinCheck)
            // A limit field is prefilled only when its switch is on; otherwise it starts empty
            // even if the model still holds a value.
            dialogMinimum.setText(if (model.isMinCheck) model.minValue.toString() else "")
            dialogMaximum.setText(if (model.isMaxCheck) model.maxValue.toString() else "")
        }

        // Unlike the simple dialog, setCancelable is not called here. The default back-press
        // dismissal therefore applies and still triggers the dismiss listener.
        val dialog = builder.create()

        val window = dialog.getWindow()
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }

        dialog.show()

        saveButton.setOnClickListener(android.view.View.OnClickListener() {
            val title = dialogFieldName.text.toString().trim { it <= ' ' }
            if (title != "") {
                // Each switched-on limit must parse as a float. With the minimum switch on, "abc"
                // or an empty field gives null and keeps the dialog open, while "12.5" passes. A
                // switched-off limit is not checked.
                if (dialogIsMinimum.isChecked && dialogMinimum.text.toString()
                        .trim { it <= ' ' }.toFloatOrNull() == null
                ) {
                    showError("Please enter minimum value")
                    return@OnClickListener
                }
                if (dialogIsMaximum.isChecked && dialogMaximum.text.toString()
                        .trim { it <= ' ' }.toFloatOrNull() == null
                ) {
                    showError("Please enter maximum value")
                    return@OnClickListener
                }

                // The unit name comes from the same shortUnit test as the labels, and
                // saveCustomItem maps it back to "C" or "F".
                var unit = "Celsius"
                if (AppConfig.shortUnit == "C") unit = "Celsius"
                else unit = "Fahrenheit"

                saveCustomItem(
                    model,
                    title,
                    dialogIsMinimum.isChecked,
                    dialogMinimum.text.toString().trim { it <= ' ' },
                    dialogIsMaximum.isChecked,
                    dialogMaximum.text.toString().trim { it <= ' ' },
                    unit,
                    isEdit
                )
            } else {
                showError("Field name is mandatory!")
                return@OnClickListener
            }
            // Reached only after a successful save; each error path returns before this line,
            // leaving the dialog open.
            dialog.dismiss()
        })

        cancelButton.setOnClickListener(android.view.View.OnClickListener() {
            dialog.dismiss()
        })

        dialog.setOnDismissListener { addItem.requestFocus()
            goBack() }
    }

    /**
     * New items only: it passes no model and isEdit false, so the save method creates a model and
     * appends it.
     */
    private fun showItemDialog(isSimple: Boolean) {
        if (isSimple) showSimpleItemDialog(null, false)
        else showCustomItemDialog(null, false)
    }

    private fun confirmDeleteSection() {

        // The first callback does nothing. The second hands the section to the parent listener's
        // onItemRemoved, and does nothing when no section was supplied.
        DialogHelper.showConfirmDialog(
            context,
            "Confirm Delete",
            "Are you sure ?",
            "No",
            "Yes", { dialog: DialogInterface?, which: Int -> }
        ) { dialog: DialogInterface?, which: Int ->
            sectionViewModel?.let { listener?.onItemRemoved(it) }
        }
    }


    /**
     * Writes the dialog values into model, creating one when adding. The three optional fields are
     * reset to null first, so each ends up as either the non-blank text or null.
     */
    private fun saveSimpleItem(
        model: EditSimpleDataViewModel?,
        label: String,
        description: String,
        detergentsRequired: String,
        protection: String,
        cleaning: String,
        isEdit: Boolean
    ) {

        var model = model
        if (model == null) model = EditSimpleDataViewModel()
        model.detergentsRequired = null
        model.cleaningInstruments = null
        model.protectionMethods = null
        // Info entries are added in the order detergents, cleaning, protection, and blank fields
        // are skipped. Clearing a field while editing drops its info entry and clears that field
        // on the model.
        val infoList: MutableList<InfoResponseModel> = ArrayList()
        if (!isBlankText(detergentsRequired)) {
            model.detergentsRequired = detergentsRequired
            val infoResponseModel = InfoResponseModel()
            infoResponseModel.setTitle("Detergents required")
            infoResponseModel.setDesc(detergentsRequired)
            infoList.add(infoResponseModel)
        }
        if (!isBlankText(cleaning)) {
            model.cleaningInstruments = cleaning
            val infoResponseModel = InfoResponseModel()
            infoResponseModel.setTitle("Cleaning Instruments")
            infoResponseModel.setDesc(cleaning)
            infoList.add(infoResponseModel)
        }
        if (!isBlankText(protection)) {
            model.protectionMethods = protection
            val infoResponseModel = InfoResponseModel()
            infoResponseModel.setTitle("Protection Methods")
            infoResponseModel.setDesc(protection)
            infoList.add(infoResponseModel)
        }
        model.setInfo(infoList)

        model.label = label
        model.description = description

        // Edited models are already in items, so only new ones are appended, at the end.
        if (!isEdit) {
            items.add(model)
        }

        // This whole-set notification also reaches adapterDataObserver.onChanged, which refreshes
        // the empty state while the fragment is resumed.
        adapter?.notifyDataSetChanged()

        goBack()
    }

    /**
     * Writes the custom dialog values into model, creating one when adding.
     */
    private fun saveCustomItem(
        model: EditCustomDataViewModel?,
        title: String,
        isMinCheck: Boolean,
        minLimit: String,
        isMaxCheck: Boolean,
        maxLimit: String,
        unit: String,
        isEdit: Boolean
    ) {
        var model = model
        if (model == null) model = EditCustomDataViewModel()
        model.title = title
        model.unit = unit
        // When a flag is set, its limit must be numeric text, or toFloat throws
        // NumberFormatException. The dialog rejects text that is not a number. A limit whose flag is off
        // keeps its previous stored value.
        if (isMaxCheck) model.maxValue = maxLimit.toFloat()
        if (isMinCheck) model.minValue = minLimit.toFloat()
        model.isMinCheck = (isMinCheck)
        model.isMaxCheck = (isMaxCheck)
        // The only caller passes "Celsius" or "Fahrenheit", so shortUnit becomes "C" or "F"; any
        // other unit string would leave it empty.
        when (unit.lowercase()) {
            "celsius" -> model.shortUnit = "C"
            "fahrenheit" -> model.shortUnit = "F"

            else -> model.shortUnit = ""
        }

        if (!isEdit) {
            items.add(model)
        }

        adapter?.notifyDataSetChanged()

        goBack()
    }

    /**
     * Attaches the adapter built in setupListeners with a layout manager, spacing and
     * drag-to-reorder through ItemTouchHelperContract, then sets the initial empty state.
     */
    override fun setupObservers() {

        val layoutManager = LinearLayoutManager(activity)
        mRecyclerView.setLayoutManager(layoutManager)
        mRecyclerView.setNestedScrollingEnabled(false)
        mRecyclerView.addItemDecoration(
            SpacingItemDecoration(
                activity,
                10
            )
        )
        mRecyclerView.setAdapter(adapter)

        val callback: ItemTouchHelper.Callback = ItemTouchHelperContract(adapter)

        itemTouchHelper = ItemTouchHelper(callback)

        // Once attached, the adapter's drag callback can reach startDrag through itemTouchHelper.
        itemTouchHelper!!.attachToRecyclerView(mRecyclerView)


        // Needed once here, because the observer reacts only to later changes and is attached in
        // onResume.
        updateEmptyState()
    }

    private fun updateEmptyState() {
        // Swaps between the empty placeholder and the list; with zero items, only the placeholder
        // and its add button show.
        if (items.size == 0) {
            noItemLayout.visibility = android.view.View.VISIBLE
            mRecyclerView.visibility = android.view.View.GONE
        } else {
            noItemLayout.visibility = android.view.View.GONE
            mRecyclerView.visibility = android.view.View.VISIBLE
        }
    }

    override fun setupViews() {
        // isSimple is read at click time, so the kind chosen in setupListeners applies whichever
        // hook runs first.
        addItem.setOnClickListener(android.view.View.OnClickListener { v -> showItemDialog(isSimple) })

        noItemAddBtn.setOnClickListener(android.view.View.OnClickListener { v -> showItemDialog(isSimple) })

        sectionHeading.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // Every keystroke renames the section and notifies the parent. A setText on the
            // heading also fires this once the watcher is registered.
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                sectionViewModel?.setTabName(charSequence.toString())
                sectionViewModel?.let { listener?.onItemChanged(it) }
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })


        deleteSection.setOnClickListener(android.view.View.OnClickListener { v: android.view.View? ->
            confirmDeleteSection()
        })
    }

    /**
     * Loads the section into the heading and items, picks the item kind, and builds the adapter
     * that setupObservers attaches.
     */
    override fun setupListeners() {
        if (sectionViewModel != null) {
            sectionHeading.setText(sectionViewModel!!.getTabName())


            items = ArrayList()
            // Each checklist's list replaces the previous one, so with several checklists items
            // ends up as the last one's list. With null checklists it stays the empty ArrayList.
            if (sectionViewModel!!.getEditCheckListViewModels() != null) for (checkListViewModel in sectionViewModel!!.getEditCheckListViewModels())
                items = checkListViewModel.getCommonViewModels()

            // A section without checklists holds simple items
            isSimple = if (sectionViewModel!!.getEditCheckListViewModels() != null && !sectionViewModel!!.getEditCheckListViewModels().isEmpty()) sectionViewModel!!.getEditCheckListViewModels()[0].getType() == "simple" else true

            // Only custom sections relabel the add buttons and the empty-state text; simple
            // sections keep the layout's text.
            if (!isSimple) {
                addItem.text = "ADD CUSTOM ITEM"
                noItemAddBtn.text = "ADD CUSTOM ITEM"
                noItemTextView.text = "Add custom item to section"
            }
        }

        adapter = EditDataAdapter(
            context, items,
            object : ItemActionListener<ViewItem> {
                // The data observer handles only onChanged, so this callback refreshes the empty
                // state when the adapter reports a removal.
                override fun onItemRemoved(model: ViewItem) {
                    updateEmptyState()
                }

                override fun onItemClicked(model: ViewItem) {
                    // Every item must match the section kind, because the cast follows isSimple
                    // and a mismatched item throws ClassCastException. isEdit true makes the
                    // dialog change the clicked model in place.
                    if (isSimple) showSimpleItemDialog(
                        model as EditSimpleDataViewModel,
                        true
                    )
                    else showCustomItemDialog(model as EditCustomDataViewModel, true)
                }

                override fun onItemChanged(model: ViewItem) {
                }
            },
            { viewHolder: RecyclerView.ViewHolder ->
                itemTouchHelper?.startDrag(
                    viewHolder
                )
            }
        )
    }

    /**
     * Binds the lateinit views. It must run before the other setup hooks, which throw
     * UninitializedPropertyAccessException on an unbound view.
     */
    override fun bindViews(view: View) {
        mRecyclerView = view.findViewById(R.id.fragment_custom_ui_child_recycler_view)
        sectionHeading = view.findViewById(R.id.section_heading)
        addItem = view.findViewById(R.id.button_add_item)
        deleteSection = view.findViewById(R.id.button_delete_checklist)
        noItemLayout = view.findViewById(R.id.no_item_layout)
        noItemAddBtn = view.findViewById(R.id.button_add_item_no_item)
        noItemTextView = view.findViewById(R.id.no_item_text_view)
    }

    companion object {
        /**
         * Passes the section and the parent listener through fields; the arguments Bundle stays
         * empty, so neither is stored in the arguments.
         */
        fun newInstance(
            sectionViewModel: EditSectionViewModel?,
            onItemEditDeleteListener: ItemActionListener<EditSectionViewModel>
        ): TemplateEditChildFragment {

            val args = Bundle()
            val fragment = TemplateEditChildFragment()

            fragment.sectionViewModel = sectionViewModel
            fragment.listener = onItemEditDeleteListener

            fragment.arguments = args

            return fragment
        }
    }
}
