/*
 * Lists the wastage dish items for the current location, filters them as the user types, and adds,
 * edits or deletes them through a dialog. setupListeners seeds items from the cached template and
 * builds the adapter. setupObservers then attaches that adapter and calls loadWastageItems, which
 * refills items from WastageRepository, caches the result in CustomDataHolder and lets
 * updateViewVisibility choose between the list and the error view. The dialog copies its fields
 * into a fresh WastageDishItem, which is then saved or deleted, and the list reloads when the
 * server reports success. A layout listener on the content view works out keyboard visibility from
 * its height and hides the add button while the keyboard is up.
 */
package com.daldadex.component.fragment.kotlin.wastage

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.WastageDishAdapter
import api.callback.ApiCallback
import app.support.AppConfig
import app.support.CustomDataHolder
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.WastageDishItem
import com.daldadex.customui.view.KLCustomUiFragment
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.WastageItemResponseModel
import com.daldadex.repository.restinterface.WastageRepository
import listeners.CtatListener
import com.android.volley.VolleyError as ApiError
import utils.ListUtils

class KLWastageDishFragment : KLBaseFragment() {

    companion object {
        /**
         * Shared by every KeyboardLayoutListener instance. It starts at 0, the value of
         * Configuration.ORIENTATION_UNDEFINED, so the first layout with a real orientation always
         * resets keyboardHeight.
         */
        var savedOrientation: Int = 0
        /**
         * Holds the tallest content-view height seen in the current orientation, which
         * onGlobalLayout treats as the height with the keyboard closed. Because it lives in the
         * companion, it outlasts fragment instances until the orientation changes.
         */
        var keyboardHeight: Int = 0

        // Treats the keyboard as shown while the content view is shorter than the tallest height seen in the current orientation
        class KeyboardLayoutListener(
            private val view: View,
            private val activity: Activity,
            private val keyboardVisibilityListener: KLCustomUiFragment.KeyboardVisibilityListener
        ) : ViewTreeObserver.OnGlobalLayoutListener {

            /**
             * Per-instance value, so a layout pass that leaves the height unchanged returns early
             * without notifying.
             */
            private var lastHeight = 0

            override fun onGlobalLayout() {
                val viewHeight = view.height
                if (viewHeight == lastHeight) {
                    return
                }

                lastHeight = viewHeight
                val orientation = activity.resources.configuration.orientation
                // After a rotation, heights from the old orientation no longer apply, so the
                // maximum is dropped and rebuilt from this pass. For example, a portrait maximum
                // of 1800 is discarded, and a landscape height of 1000 becomes the new maximum and
                // is reported as hidden.
                if (orientation != savedOrientation) {
                    savedOrientation = activity.resources.configuration.orientation
                    keyboardHeight = 0
                }

                // Keeps a running maximum. For example, heights of 1800 then 1100 leave
                // keyboardHeight at 1800; since 1800 > 1100, the keyboard is reported visible, and
                // returning to 1800 reports it hidden.
                if (viewHeight >= keyboardHeight) {
                    keyboardHeight = viewHeight
                }

                // A zero height comes from a view that has not been measured yet, so nothing is
                // reported for it, although lastHeight is still updated.
                if (viewHeight != 0) {
                    keyboardVisibilityListener.onKeyboardVisibilityChanged(keyboardHeight > viewHeight)
                }
            }
        }

        /** Returns the listener it attaches, so that the screen can take it off when its view goes. */
        fun observeKeyboardVisibility(
            activity: Activity?,
            keyboardVisibilityListener: KLCustomUiFragment.KeyboardVisibilityListener
        ): ViewTreeObserver.OnGlobalLayoutListener? {
            // Watches the activity's root content view, whose height shrinks when the window
            // resizes for the keyboard.
            val view = activity?.findViewById<View>(android.R.id.content)
            if (view != null && activity != null) {
                return KeyboardLayoutListener(
                    view,
                    activity,
                    keyboardVisibilityListener
                ).also { view.viewTreeObserver?.addOnGlobalLayoutListener(it) }
            }
            // Returns null when there is no activity or no content view, and nothing is attached
            // in that case.
            return null
        }

        /**
         * item is the dialog's fresh WastageDishItem. In edit mode only its id came from the
         * listed item, and every other field is filled in here from the form.
         */
        fun saveWastageItem(
            fragment: KLWastageDishFragment,
            nameEtv: TextView,
            allLocationSwitch: SwitchCompat,
            item: WastageDishItem,
            skuEtv: TextView,
            unitType: String,
            costEtv: TextView,
            sellingEtv: TextView,
            dialog: AlertDialog,
            clickedView: View
        ) {

            // A blank name stops the save before any field of item changes or any request is sent.
            if (fragment.isBlankText(nameEtv.text.toString())) {
                fragment.showError("Please enter food item name")
                return
            }

            // Only a location-specific item receives the current location id. With the
            // all-locations switch on, locationId keeps whatever the fresh item already holds.
            if (!allLocationSwitch.isChecked) {
                item.locationId = fragment.navigationHelper?.locationId
            }

            item.name = nameEtv.text.toString()
            item.isGlobal = allLocationSwitch.isChecked
            item.sku = skuEtv.text.toString()
            item.unitType = unitType
            // Price text that does not parse as a float is skipped without an error, leaving that
            // price unchanged. For example, "12.5" stores 12.5f, while "12,5" parses to null and
            // sets nothing.
            if (!fragment.isBlankText(costEtv.text.toString())) {
                costEtv.text.toString().toFloatOrNull()?.let { item.itemCostPrice = it }
            }

            if (!fragment.isBlankText(sellingEtv.text.toString())) {
                sellingEtv.text.toString().toFloatOrNull()?.let { item.itemSellingPrice = it }
            }

            fragment.showLoading("Saving...")
            WastageRepository.postAddEditWastageItem(
                item,
                object : ApiCallback<ResponseModel<GeneralResponseModel?>> {
                    override fun onSuccess(response: ResponseModel<GeneralResponseModel?>) {
                        fragment.dismissLoading()
                        fragment.goBack()
                        // Only a successful save reloads the list. response.message is shown
                        // through showError whether or not the save succeeded, and the dialog is
                        // dismissed either way.
                        if (response.isSuccess) {
                            fragment.loadWastageItems()
                        }
                        fragment.showError(response.message)
                        dialog.dismiss()
                    }

                    override fun onError(error: ApiError?, message: String) {
                        fragment.showError(message)
                        fragment.dismissLoading()
                        fragment.goBack()
                        dialog.dismiss()
                    }
                })

        }
    }

    lateinit var recyclerView: RecyclerView
    lateinit var addWastageButton: Button
    lateinit var errorView: ConstraintLayout
    lateinit var errorRefreshButton: Button
    lateinit var errorText: TextView
    lateinit var searchEditText: EditText
    /**
     * Read once, when the fragment is constructed. A missing template or list gives an empty list,
     * which setupListeners ignores.
     */
    private val initialItems: List<WastageDishItem> = CustomDataHolder.getInstance()
        .customTemplate?.wastageDishItems
        ?.let { ListUtils.toList(it) }
        ?: ArrayList()

    /**
     * Any full data-set change on the adapter, such as the notifyDataSetChanged in
     * loadWastageItems, reruns updateViewVisibility while the fragment is resumed.
     */
    private val orientationObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            updateViewVisibility()
        }
    }

    var adapter: WastageDishAdapter? = null
    /**
     * The list passed to the adapter. loadWastageItems clears and refills it in place, then
     * notifies the adapter.
     */
    val items = mutableListOf<WastageDishItem>()
    private var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onDestroyView() {
        // Passes the listener that observeKeyboardVisibility returned, which is null if none was
        // attached.
        KLCustomUiFragment.removeKeyboardVisibilityListener(activity, keyboardLayoutListener)
        super.onDestroyView()
    }

    override fun onPause() {
        // RecyclerView throws IllegalStateException when asked to unregister an observer that was
        // never registered, for example when adapter was still null during onResume.
        try {
            adapter?.unregisterAdapterDataObserver(orientationObserver)
        } catch (e: java.lang.IllegalStateException) {
            e.printStackTrace()
        }
        super.onPause()
    }

    override fun onResume() {
        adapter?.registerAdapterDataObserver(orientationObserver)
        super.onResume()
    }

    override fun setupObservers() {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Uses whatever adapter setupListeners built. If that is still null, the RecyclerView gets
        // no adapter.
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false
        // Sets visibility from any cached items before the network load returns.
        updateViewVisibility()
        loadWastageItems()
    }

    override fun setupViews() {
        errorRefreshButton.setOnClickListener { loadWastageItems() }
        addWastageButton.setOnClickListener {
            showItemDialog(
                false,
                null
            )
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each change passes the full current text to the adapter's filter, and items
                // itself is not modified.
                adapter?.filter?.filter(s);
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        keyboardLayoutListener = observeKeyboardVisibility(
            activity,
            object : KLCustomUiFragment.KeyboardVisibilityListener {
                override fun onKeyboardVisibilityChanged(visible: Boolean) {
                    if (visible) {
                        addWastageButton.visibility = View.GONE
                    } else {
                        addWastageButton.visibility = View.VISIBLE
                    }
                }
            })
    }

    fun loadWastageItems() {
        showLoading("Refreshing...")
        WastageRepository.getWastageItems(
            navigationHelper?.locationId,
            object : ApiCallback<ResponseModel<WastageItemResponseModel?>> {
                override fun onSuccess(response: ResponseModel<WastageItemResponseModel?>) {
                    dismissLoading()
                    if (response.isSuccess) {
                        // This is true both for an empty list and for missing data. For example,
                        // with null data the isEmpty() call yields null, and null != false is
                        // true, so the empty-dishes message is shown.
                        if (response.getData()?.list?.isEmpty() != false) {
                            errorView.visibility = View.VISIBLE
                            recyclerView.visibility = View.GONE
                            errorText.text = getString(R.string.empty_dishes_message)
                        } else {
                            recyclerView.visibility = View.VISIBLE
                            errorView.visibility = View.GONE
                            // Sets the generic text while the error view is hidden, so this is
                            // what appears if the error view later shows without a new message.
                            errorText.text = getString(R.string.something_went_wrong_message)
                            // The !! cannot fail here, because this branch runs only when the list
                            // is non-null and non-empty.
                            CustomDataHolder.getInstance()
                                .wastageItems = response.getData()!!.list
                        }
                        // Runs on every successful response, so an empty or missing list empties
                        // items and the adapter.
                        items.clear()
                        items.addAll(response.getData()?.list ?: emptyList())
                        adapter?.notifyDataSetChanged()
                        CustomDataHolder.getInstance()
                            .setWastageDishItems(response.getData()?.list)
                    } else {
                        // On an unsuccessful response items is left as it was, so a list loaded
                        // earlier stays on screen and this text appears only when items is empty.
                        errorText.text = getString(R.string.something_went_wrong_message)
                    }
                    // Visibility is finally derived from items alone, overriding the view states
                    // set above.
                    updateViewVisibility()
                }

                override fun onError(error: ApiError?, message: String) {
                    dismissLoading()
                    showError(message)
                    // The message goes both to showError and to the error text, which is visible
                    // only when items is empty.
                    errorText.text = message
                    updateViewVisibility()
                }
            })
    }

    private fun showItemDialog(isEdit: Boolean, item: WastageDishItem?) {
        // Fresh receiver for the form, used by both save and delete. In edit mode only the id is
        // copied into it from item.
        val itemReceiver = WastageDishItem()
        // Pans rather than resizes while the dialog is open. The dismiss listener restores
        // ADJUST_RESIZE, under which the content view shrinks for the keyboard as
        // KeyboardLayoutListener expects.
        requireActivity().window
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val dialog = AlertDialog.Builder(requireActivity())
        val dialogView =
            requireActivity().layoutInflater.inflate(R.layout.dialog_add_wastage_item, null)
        val nameEtv = dialogView.findViewById<TextView>(R.id.dialog_food_edit_text)
        val costEtv = dialogView.findViewById<TextView>(R.id.dialog_production_cost_edit_text)
        val sellingEtv = dialogView.findViewById<TextView>(R.id.dialog_selling_cost_edit_text)
        val saveButton = dialogView.findViewById<Button>(R.id.dialog_save_button)
        val deleteButton = dialogView.findViewById<Button>(R.id.dialog_delete_button)
        val allLocationSwitch = dialogView.findViewById<SwitchCompat>(R.id.dialog_all_location_switch)
        val unitRadioGroup = dialogView.findViewById<RadioGroup>(R.id.unit_radio_group)
        val unitRadio: RadioButton = dialogView.findViewById(R.id.unit_radio)
        val gramRadio: RadioButton = dialogView.findViewById(R.id.gram_radio)
        gramRadio.text = AppConfig.getWeightLabel()
        val skuEtv = dialogView.findViewById<TextView>(R.id.dialog_sku_text)
        // unitRadio is checked before the change listener is attached, so the default stays
        // "UNITS" without triggering a callback.
        var unitType = "UNITS"
        unitRadio.isChecked = true
        skuEtv.addTextChangedListener(SkuTextWatcher(unitRadioGroup))
        // Attached before the edit branch, so checking gramRadio there sets unitType to "GRAMS".
        // The save click reads unitType at tap time, so later radio changes are picked up as well.
        unitRadioGroup.setOnCheckedChangeListener { _, _ ->
            unitType = if (gramRadio.isChecked) "GRAMS" else "UNITS"
        }

        if (isEdit) {
            deleteButton.visibility = View.VISIBLE
            nameEtv.text = item?.name
            // Only the id is copied. The other values are placed in the form and read back from it
            // on save.
            itemReceiver.id = item?.id
            costEtv.text = item?.itemCostPrice?.toString()
            sellingEtv.text = item?.itemSellingPrice?.toString()
            allLocationSwitch.isChecked = item?.isGlobal ?: false
            skuEtv.text = item?.sku ?: ""
            if (item?.unitType == "GRAMS") {
                gramRadio.isChecked = true
            } else {
                unitRadio.isChecked = true
            }
            saveButton.text = "SAVE ITEM"
        }

        dialog.setView(dialogView)
        val alertDialog = dialog.create()
        // Passes the created AlertDialog rather than the builder, so the callbacks can dismiss it.
        saveButton.setOnClickListener {
            saveWastageItem(
                this,
                nameEtv,
                allLocationSwitch,
                itemReceiver,
                skuEtv,
                unitType,
                costEtv,
                sellingEtv,
                alertDialog,
                it
            )
        }

        deleteButton.setOnClickListener {
            showLoading("Deleting...")
            // Posts itemReceiver, which holds the edited item's id and otherwise default fields,
            // because only saveWastageItem copies the form values into it.
            WastageRepository.postDeleteWastageItem(
                itemReceiver,
                object : ApiCallback<ResponseModel<GeneralResponseModel?>> {
                    override fun onSuccess(response: ResponseModel<GeneralResponseModel?>) {
                        dismissLoading()
                        goBack()
                        // Follows the same flow as saveWastageItem: the list reloads only on
                        // success, while the message is shown and the dialog dismissed in every
                        // case.
                        if (response.isSuccess) {
                            loadWastageItems()
                        }
                        showError(response.message)
                        alertDialog.dismiss()
                    }

                    override fun onError(error: ApiError?, message: String) {
                        showError(message)
                        dismissLoading()
                        goBack()
                        alertDialog.dismiss()
                    }
                })
        }

        // Runs however the dialog closes, whether by save, delete or cancel.
        alertDialog.setOnDismissListener {
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        alertDialog.show()
    }

    private fun updateViewVisibility() {
        // Hides the search field along with the list when there are no items to filter.
        if (items.size == 0) {
            errorView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            searchEditText.visibility = View.GONE
        } else {
            errorView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            searchEditText.visibility = View.VISIBLE
        }
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler)
        addWastageButton = view.findViewById(R.id.add_wastage)
        errorView = view.findViewById(R.id.error_view)
        searchEditText = view.findViewById(R.id.fragment_food_search_edit_text)
        errorRefreshButton = view.findViewById(R.id.error_refresh)
        errorText = view.findViewById(R.id.error_text)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_wastage_item_add
    }

    override fun setupListeners() {
        // An empty cache leaves items untouched instead of clearing it.
        if (initialItems.isNotEmpty()) {
            items.clear()
            items.addAll(initialItems)
        }

        // Tapping a row opens the dialog in edit mode for that item, and long clicks do nothing.
        adapter = WastageDishAdapter(items, object : CtatListener<WastageDishItem> {
            override fun onClick(item: WastageDishItem) {
                showItemDialog(true, item)
            }

            override fun onLongClick(item: WastageDishItem) {
            }
        })
    }
}
