/*
 * Shows the food items of one catering event in a searchable list, and lets the user add items
 * through a bottom-sheet dialog, edit them on another screen, or delete them after a confirmation.
 * The event arrives in the arguments bundle. bindViews reads it along with the views,
 * setupListeners builds the adapter over the event's own item list, setupObservers attaches that
 * adapter and loads the dish choices, and setupViews wires up search and the add button. Each add
 * or delete first changes the event's list in place, stores an undo closure in pendingRevert, and
 * then sends the whole event to the repository. SaveCallback keeps the change on success and runs
 * the undo otherwise.
 */
package com.daldadex.component.fragment.kotlin.catering

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.FoodDishViewModel
import com.daldadex.customui.apiresponsemodels.FoodCheckItemResponseModel
import com.daldadex.repository.responsemodels.CateringEventItem
import com.daldadex.repository.responsemodels.CateringItemsItem
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.CateringFunctionRepository

import adapters.CateringItemsAdapter
import adapters.StyledArrayAdapter
import api.callback.ApiCallback
import app.settings.DialogHelper
import app.support.CustomDataHolder
import listeners.ItemActionListener
import com.android.volley.VolleyError as ApiError

class KLCateringEventFoodItemsFragment : KLBaseFragment() {
    /**
     * Holds a copy of the event's items taken in setupListeners. Adds and deletes change the
     * event's own list, not this copy.
     */
    private val cateringItems = mutableListOf<CateringItemsItem>()
    /**
     * Holds the choices for the dish spinner in the add dialog. It is cleared in setupListeners
     * and filled in setupObservers, so setupListeners has to run first or the choices are wiped.
     */
    private val dishes = mutableListOf<FoodDishViewModel>()

    private lateinit var recyclerView: RecyclerView
    private lateinit var searchEditText: EditText
    private lateinit var clearSearchButton: Button
    private lateinit var fab: FloatingActionButton
    private lateinit var heading: TextView
    private lateinit var dateHeading: TextView
    private lateinit var cateringEventItem: CateringEventItem
    override fun getLayoutResId(): Int = R.layout.fragment_catering_event_food_items

    /**
     * Needs bindViews to have set the views and the event, and setupListeners to have built the
     * adapter; otherwise the recycler is given a null adapter.
     */
    override fun setupObservers() {
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.setNestedScrollingEnabled(false)
        if (!foodCheckItems.isEmpty()) {
            dishes.addAll(toDishViewModels(foodCheckItems))
        }
        heading.text = cateringEventItem.getVenue()
        dateHeading.text = cateringEventItem.getDisplayDate()
    }

    override fun setupViews() {
        searchEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Filters on every change. The clear button's setText("") also lands here, which
            // resets the filter with an empty string.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                refreshSearchFilter()
            }
        })
        clearSearchButton.setOnClickListener { searchEditText.setText("") }
        fab.setOnClickListener { openAddItemDialog() }
    }

    override fun setupListeners() {
        // The adapter shows the event's own list, on which adds and deletes act.
        cateringItems.clear()
        cateringItems.addAll(cateringEventItem.getCateringItems())
        dishes.clear()
        // The adapter gets the event's list itself, not cateringItems. That way the in-place adds
        // and removes in showItemDialog and deleteItem appear once notifyDataSetChanged is called.
        adapter = CateringItemsAdapter(cateringEventItem.getCateringItems(), object : ItemActionListener<CateringItemsItem> {
            override fun onDelete(item: CateringItemsItem) {
                confirmDelete(item)
            }

            override fun onEdit(item: CateringItemsItem) {
                // The edit screen receives the event and the item, and its callback only redraws
                // this list.
                navigateToFragment(KLCateringFoodStateContainerFragment.getInstance(cateringEventItem, item) {
                    adapter?.notifyDataSetChanged()
                }, "cfoodconatiner")
            }

            override fun onSelect(item: CateringItemsItem) {
            }
        })
    }

    override fun bindViews(view: View) {
        // Requires arguments set by newInstance. With no event in the bundle, casting null to the
        // non-null type throws.
        cateringEventItem = arguments?.getSerializable("cateringEventItem") as CateringEventItem
        recyclerView = view.findViewById(R.id.recycler)
        searchEditText = view.findViewById(R.id.search_edit_text)
        clearSearchButton = view.findViewById(R.id.clear_search_button)
        fab = view.findViewById(R.id.fab)
        heading = view.findViewById(R.id.fragment_custom_text_view_heading)
        dateHeading = view.findViewById(R.id.date_header_text_view)
    }

    /**
     * Only the "Yes" button deletes; "No" does nothing. The parameter shadows the event field but
     * is a single list item.
     */
    private fun confirmDelete(cateringEventItem: CateringItemsItem) {
        DialogHelper.showConfirmDialog(
                context,
                "Are you sure ?", "Confirm Delete", "No", "Yes",
                { _, _ -> },
                { _, _ -> deleteItem(cateringEventItem) }
        )
    }

    fun deleteItem(item: CateringItemsItem) {
        // The index is taken before removal. For [A, B, C], deleting B stores index 1, and a
        // failed save reinserts B to give [A, B, C] again.
        val index = cateringEventItem.getCateringItems().indexOf(item)
        cateringEventItem.getCateringItems().remove(item)
        // If the item was not in the list, the index is -1, so nothing was removed and the undo
        // adds nothing.
        pendingRevert = { if (index >= 0) cateringEventItem.getCateringItems().add(index, item) }
        // A delete has no dialog to close, so null is passed.
        saveItem(cateringEventItem, null)
    }

    var adapter: CateringItemsAdapter? = null

    /**
     * Holds the undo for the change being saved. It is set just before saveItem, then cleared on
     * success or after it runs in revertPendingSave.
     */
    private var pendingRevert: (() -> Unit)? = null

    /**
     * Clearing after invoking makes a second call do nothing, so one change is never undone twice.
     */
    private fun revertPendingSave() {
        pendingRevert?.invoke()
        pendingRevert = null
        adapter?.notifyDataSetChanged()
    }

    /**
     * Read once when the fragment object is constructed, from the shared data holder. With no
     * template loaded, the list is empty and the spinner offers no dishes.
     */
    private val foodCheckItems: List<FoodCheckItemResponseModel> =
            CustomDataHolder.getInstance().customTemplate?.foodCheckItemResponseModels
                    ?: emptyList()

    private fun refreshSearchFilter() {
        // The local copy lets the compiler smart-cast the mutable property. Before setupListeners
        // creates the adapter, searching does nothing.
        val adapter = adapter
        if (adapter != null) {
            val filter = adapter.filter
            if (filter != null) {
                filter.filter(searchEditText.text.toString())
            }
        }
    }

    /**
     * Makes one view model per response model, in the same order, copying the four flags plus id
     * and name. An empty input gives an empty list.
     */
    fun toDishViewModels(foodCheckItems: List<FoodCheckItemResponseModel>): List<FoodDishViewModel> {
        val dishes = ArrayList<FoodDishViewModel>()
        for (model in foodCheckItems) {
            val dishViewModel = FoodDishViewModel()
            dishViewModel.isHotHolding = model.isHotHolding()
            dishViewModel.isReheating = model.isReheating()
            dishViewModel.isCooking = model.isCooking()
            dishViewModel.isChilled = model.isChilled()
            dishViewModel.dishId = model.getId()
            dishViewModel.dishName = model.getName()
            dishes.add(dishViewModel)
        }
        return dishes
    }

    fun openAddItemDialog() {
        val eventItem = cateringEventItem
        showItemDialog(eventItem, false)
    }

    fun showItemDialog(cateringEventItem: CateringEventItem, isEditMode: Boolean) {
        // Inflated with a null parent because the bottom sheet supplies the container when the
        // view is set.
        val view = layoutInflater.inflate(R.layout.dialog_bottom_catering_food_item, null)
        val closeImageView = view.findViewById<ImageView>(R.id.close)
        val headingTextView = view.findViewById<TextView>(R.id.dialog_heading)
        val saveButton = view.findViewById<Button>(R.id.dialog_save_button)
        val quantityEditText = view.findViewById<EditText>(R.id.dialog_quantity_edit_text)
        val dishesSpinner = view.findViewById<Spinner>(R.id.dialog_dishes_spinner)
        dishesSpinner.adapter = StyledArrayAdapter(
                requireContext(),
                android.R.layout.simple_spinner_item,
                dishes)
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(view)
        dialog.show()
        closeImageView.setOnClickListener { dialog.dismiss() }
        saveButton.setOnClickListener {
            val itemsItem = CateringItemsItem()
            // The spinner adapter is built from dishes, so the selected item, if any, is a
            // FoodDishViewModel.
            val dish = dishesSpinner.selectedItem as? FoodDishViewModel ?: return@setOnClickListener
            itemsItem.dishId = dish.dishId
            itemsItem.dishName = dish.dishName
            // New items always start with status "none".
            itemsItem.status = "none"
            // A blank quantity leaves the quantity at the new item's default.
            if (!isBlankText(quantityEditText.text.toString())) {
                itemsItem.quantity = Integer.parseInt(quantityEditText.text.toString())
            }
            // The event's list changes before the request goes out; the closure below removes the
            // same object again if the save fails.
            cateringEventItem.getCateringItems().add(itemsItem)
            pendingRevert = { cateringEventItem.getCateringItems().remove(itemsItem) }
            // Passing the dialog lets SaveCallback close it only on success, so after a failure it
            // stays open with the user's entries for another try.
            saveItem(cateringEventItem, dialog)
        }
    }

    fun saveItem(cateringEventItem: CateringEventItem, dialog: BottomSheetDialog?) {
        showLoading("Saving..")
        // The whole event, with its full item list, is sent rather than only the changed item. The
        // location id comes from navigationHelper and may be null.
        CateringFunctionRepository.addUpdateCateringItem(
                navigationHelper?.locationId,
                cateringEventItem,
                SaveCallback(dialog, this))
    }

    // Dismisses the dialog and refreshes the list once the event has been saved
    private class SaveCallback(
            private val dialog: BottomSheetDialog?,
            private val fragment: KLCateringEventFoodItemsFragment
    ) : ApiCallback<ResponseModel<GeneralResponseModel>> {

        /**
         * The dialog is closed only on success; otherwise the pending local change is undone.
         * The list is refreshed, the message shown and the loading indicator hidden in both cases.
         */
        override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
            if (response.isSuccess()) {
                fragment.pendingRevert = null
                dialog?.dismiss()
                fragment.adapter?.notifyDataSetChanged()
            } else {
                fragment.revertPendingSave()
            }
            fragment.showError(response.getMessage())
            fragment.dismissLoading()
        }

        override fun onError(error: ApiError?, message: String) {
            // The undo runs before the message, so the list already shows the restored state when
            // the error appears.
            fragment.revertPendingSave()
            fragment.dismissLoading()
            fragment.showError(message)
        }
    }

    /**
     * The event is kept in the arguments bundle, from which bindViews takes it, on a rebuilt
     * fragment too.
     */
    companion object Factory {
        fun newInstance(cateringEventItem: CateringEventItem): KLCateringEventFoodItemsFragment {

            val args = Bundle()
            val fragment = KLCateringEventFoodItemsFragment()
            // The key must match the one read in bindViews.
            args.putSerializable("cateringEventItem", cateringEventItem)
            fragment.arguments = args
            return fragment
        }
    }
}
