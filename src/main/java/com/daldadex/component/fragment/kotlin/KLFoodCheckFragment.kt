/*
 * Loads the location's food items each time setupObservers runs and filters them locally by the
 * check type chosen in the spinner. showItems builds a new FoodCheckAdapter after a type change, a
 * load or a successful save. It passes the type's threshold from PreferenceStore and applies the
 * search text again. The fragment itself is the adapter's ItemActionListener2: saving posts one
 * temperature reading stamped with the current time, refreshing clears a row's input, and deleting
 * or adding a food item reloads the whole list from the server.
 */
package com.daldadex.component.fragment.kotlin

import adapters.FoodCheckAdapter
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import app.settings.PreferenceStore
import app.support.DateFormatter
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.FoodDishViewModel
import com.daldadex.repository.requestmodels.FoodAddRequestModel
import com.daldadex.repository.requestmodels.FoodRequestModel
import com.daldadex.repository.responsemodels.FoodResponseModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.FoodApiRepository
import listeners.ItemActionListener2
import java.util.Date
import com.android.volley.VolleyError as ApiError

/**
 * The food temperature check: the location's food items for the chosen check type (cooking, chilled, reheating,
 * hot holding); a row takes a temperature, held against that type's threshold from the template's tempConfig.
 */
class KLFoodCheckFragment : KLBaseFragment(), ItemActionListener2<FoodDishViewModel> {
    private lateinit var recyclerView: RecyclerView
    private lateinit var typeSpinner: Spinner
    private lateinit var search: EditText
    private lateinit var newItem: EditText
    private lateinit var addButton: Button

    /**
     * Server names of the check types in the spinner's order; the same index picks the item flag
     * and the threshold in showItems.
     */
    private val types = arrayOf("cooking", "chilled", "reheating", "hotholding")
    /**
     * The latest load mapped to view models; each load replaces it rather than adding to it.
     */
    private var foodItems: List<FoodDishViewModel> = emptyList()
    private var adapter: FoodCheckAdapter? = null

    override fun getLayoutResId(): Int = R.layout.fragment_food_check

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler)
        typeSpinner = view.findViewById(R.id.food_check_type_spinner)
        search = view.findViewById(R.id.food_check_search)
        newItem = view.findViewById(R.id.food_check_new_item)
        addButton = view.findViewById(R.id.food_check_add_button)
    }

    override fun setupViews() {
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun setupListeners() {
        typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = showItems()
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The search narrows only the current adapter; the next showItems applies the same
                // text to the new adapter.
                adapter?.filter?.filter(s)
            }
            override fun afterTextChanged(s: Editable) {}
        })
        addButton.setOnClickListener { addItem() }
    }

    override fun setupObservers() {
        // A missing location is sent as an empty string. A reply that isn't a success is dropped
        // without a message, and the previous items stay.
        FoodApiRepository.getFoodCheckItems(businessIdOrEmpty, navigationHelper?.locationId ?: "", object : ApiCallback<FoodResponseModel> {
            override fun onSuccess(response: FoodResponseModel) {
                if (!response.isSuccess()) return
                foodItems = response.list.map {
                    FoodDishViewModel().apply {
                        dishId = it.id
                        dishName = it.name
                        isCooking = it.isCooking
                        isChilled = it.isChilled
                        isReheating = it.isReheating
                        isHotHolding = it.isHotHolding
                    }
                }
                showItems()
            }

            override fun onError(error: ApiError?, message: String) {
                showError(message)
            }
        })
    }

    /** The items of the chosen check type; chilled is a range up to the cold threshold, the others a minimum. */
    private fun showItems() {
        // The load callback can arrive after the fragment is detached, when requireContext would
        // throw.
        if (!isAdded) return
        // selectedItemPosition is -1 when nothing is selected, so it is raised to 0, the cooking
        // type.
        val type = typeSpinner.selectedItemPosition.coerceAtLeast(0)
        val prefs = PreferenceStore.fromContext(requireContext())
        // The index follows types: for example, position 2 keeps items with isReheating and takes
        // the reheat temperature as the minimum.
        val shown = foodItems.filter { listOf(it.isCooking, it.isChilled, it.isReheating, it.isHotHolding)[type] }
        // Chilled gets 0 as its lower bound and rangeMode on; every type gets the cold threshold
        // as maxValue, but rangeMode is on only for chilled.
        val min = listOf(prefs.cookedTemperature, 0F, prefs.reheatTemperature, prefs.hotHoldingTemperature)[type]
        adapter = FoodCheckAdapter(requireContext(), shown, min, this).apply {
            rangeMode = type == 1
            maxValue = prefs.coldTemperature
        }
        recyclerView.adapter = adapter
        adapter?.filter?.filter(search.text)
    }

    override fun onSave(item: FoodDishViewModel, position: Int) {
        val request = FoodRequestModel().apply {
            locationId = navigationHelper?.locationId
            // An empty or unparsable value is sent as a null temperature.
            temperature = item.value?.toFloatOrNull()
            comment = item.comment
            foodCheckItemId = item.dishId
            // The type is read from the spinner at save time, so switching types before saving
            // records the new type.
            type = types[typeSpinner.selectedItemPosition]
            // The entry time is the moment of saving, in GMT ISO 8601.
            entryTime = DateFormatter.formatIso8601Gmt(Date())
        }
        showLoading("Saving..")
        FoodApiRepository.postFood(requireActivity(), request, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                dismissLoading()
                showError(response.message)
                // Success rebuilds the adapter for the current type and search text.
                if (response.isSuccess) showItems()
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading()
                showError(message)
            }
        })
    }

    override fun onRefresh(item: FoodDishViewModel, position: Int) {
        // Clears only the row's local input; nothing is sent to the server.
        item.value = null
        item.comment = null
        adapter?.notifyItemChanged(position)
    }

    override fun onDelete(item: FoodDishViewModel, position: Int) {
        // Removes the food item itself, not a reading, and reloads the list on success.
        FoodApiRepository.deleteFoodItem(item.dishId, reloadOnSuccess())
    }

    private fun addItem() {
        if (isBlankText(newItem.text.toString())) {
            showError("Please enter name for food item!")
            return
        }
        val request = FoodAddRequestModel().apply {
            locationId = navigationHelper?.locationId
            name = newItem.text.toString().trim()
        }
        FoodApiRepository.postAddFoodItem(businessIdOrEmpty, request, reloadOnSuccess())
    }

    /**
     * Shared by delete and add: the server's message always shows, and on success the new-item
     * field is cleared and the items are fetched again through setupObservers.
     */
    private fun reloadOnSuccess() = object : ApiCallback<ResponseModel<GeneralResponseModel>> {
        override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
            showError(response.message)
            if (response.isSuccess) {
                newItem.setText("")
                setupObservers()
            }
        }

        override fun onError(error: ApiError?, message: String) {
            showError(message)
        }
    }
}
