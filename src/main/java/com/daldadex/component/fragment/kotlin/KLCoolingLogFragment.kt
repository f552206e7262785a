/*
 * Keeps a paged list of cooling entries from FoodApiRepository, plus a form that either creates an
 * entry or completes a pending one. setupObservers empties the list and loads page 1; the scroll
 * listener asks for more pages, and each page is appended with a range insert. Tapping a row sets
 * pending and locks the dish, start temperature and start time to that entry's values, so only the
 * end fields stay editable. save() builds one request for both cases; ctatId and the start time
 * come from pending when it is set. On success the form is unlocked and cleared and the list
 * reloads from page 1.
 */
package com.daldadex.component.fragment.kotlin

import adapters.CtatAdapter
import adapters.EndlessScrollListener
import adapters.StyledArrayAdapter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import app.support.AppConfig
import app.support.CustomDataHolder
import app.support.DateFormatter
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButton
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.CtatViewModel
import com.daldadex.customui.apiresponsemodels.FoodCheckItemResponseModel
import com.daldadex.repository.requestmodels.CreateCtatRequestModel
import com.daldadex.repository.requestmodels.GetCtatPagesRequestModel
import com.daldadex.repository.responsemodels.CreateUpdateCtatResponseModel
import com.daldadex.repository.responsemodels.CtatResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.FoodApiRepository
import listeners.CtatListener
import com.android.volley.VolleyError as ApiError

/**
 * The cooling log: entries of a food item cooled from a start to an end temperature, 20 a page.
 * An entry saved with only its start is pending; tapping it fills the form to record its end.
 */
class KLCoolingLogFragment : KLBaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var dishSpinner: Spinner
    private lateinit var startTemp: EditText
    private lateinit var endTemp: EditText
    private lateinit var startTime: DateTimeButton
    private lateinit var endTime: DateTimeButton
    private lateinit var saveButton: Button
    private lateinit var heading: TextView

    /**
     * Backing list of the CtatAdapter; only loadPage appends to it and only setupObservers empties
     * it.
     */
    private val entries = mutableListOf<CtatViewModel>()
    /**
     * Read once when the fragment is constructed; the spinner and the lookup in onClick both index
     * this same list, so their positions match.
     */
    private val foodItems: List<FoodCheckItemResponseModel> =
        CustomDataHolder.getInstance().customTemplate?.foodCheckItemResponseModels ?: emptyList()
    /**
     * The entry being finished, or null while the form creates a new one; save() takes ctatId and
     * the start time from it.
     */
    private var pending: CtatViewModel? = null

    override fun getLayoutResId(): Int = R.layout.fragment_cooling_log

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler)
        dishSpinner = view.findViewById(R.id.cooling_dish_spinner)
        startTemp = view.findViewById(R.id.cooling_start_temp)
        endTemp = view.findViewById(R.id.cooling_end_temp)
        startTime = view.findViewById(R.id.cooling_start_time)
        endTime = view.findViewById(R.id.cooling_end_time)
        saveButton = view.findViewById(R.id.cooling_save_button)
        heading = view.findViewById(R.id.cooling_form_heading)
    }

    override fun setupViews() {
        startTemp.hint = "Start temp. (°${AppConfig.shortUnit})"
        endTemp.hint = "End temp. (°${AppConfig.shortUnit})"
        dishSpinner.adapter = StyledArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, foodItems)
        saveButton.setOnClickListener { save() }
    }

    override fun setupListeners() {
        val layout = LinearLayoutManager(activity)
        recyclerView.layoutManager = layout
        recyclerView.adapter = CtatAdapter(entries, object : CtatListener<CtatViewModel> {
            override fun onClick(item: CtatViewModel) {
                pending = item
                heading.text = "Finish cooling: ${item.dishName}"
                startTemp.setText(item.startTemperature)
                startTemp.isEnabled = false
                // The stored ISO 8601 start is parsed into the button's date and also written into
                // its text view in the AM/PM format, so the locked button shows the entry's own
                // time.
                startTime.selectedDateObj = DateFormatter.parseIso8601(item.startTime)
                startTime.findViewById<TextView>(R.id.custom_button_date_time_text_view_date_time).text =
                    DateFormatter.formatDateTimeAmPm(startTime.selectedDateObj!!)
                startTime.isEnabled = false
                // The entry keeps its own dish: the disabled picker shows it, and save takes it from there.
                dishSpinner.setSelection(foodItems.indexOfFirst { it.name == item.dishName })
                dishSpinner.isEnabled = false
            }
        })
        recyclerView.addOnScrollListener(object : EndlessScrollListener(layout) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                loadPage(page + 1)
            }
        })
    }

    override fun setupObservers() {
        // Clearing first keeps a reload from appending page 1 after rows that are already shown;
        // save() calls this after a successful write.
        entries.clear()
        recyclerView.adapter?.notifyDataSetChanged()
        loadPage(1)
    }

    private fun loadPage(page: Int) {
        val request = GetCtatPagesRequestModel().apply {
            this.page = page
            // Fixed page size sent with every request.
            limit = 20
            locationId = navigationHelper?.locationId
        }
        FoodApiRepository.postCtat(request, object : ApiCallback<ResponseModel<CtatResponseModel>> {
            override fun onSuccess(response: ResponseModel<CtatResponseModel>) {
                if (response.isSuccess) {
                    // A missing data body counts as an empty page. The inserted range starts at
                    // the old size: with 20 rows shown and 20 arriving, positions 20 to 39 are
                    // announced.
                    val rows = response.data?.ctatViewModels ?: arrayListOf()
                    entries.addAll(rows)
                    recyclerView.adapter?.notifyItemRangeInserted(entries.size - rows.size, rows.size)
                } else {
                    showError(response.message)
                }
            }

            override fun onError(error: ApiError?, message: String) {
                showError(message)
            }
        })
    }

    private fun save() {
        // The spinner gives null when foodItems is empty, and the check below then refuses the
        // save.
        val item = dishSpinner.selectedItem as FoodCheckItemResponseModel?
        if (item == null || isBlankText(startTemp.text.toString())) {
            showError("Food item and start temperature are required")
            return
        }
        val request = CreateCtatRequestModel().apply {
            dishId = item.id
            foodCheckItemId = item.id
            locationId = navigationHelper?.locationId
            // Null for a new entry; for a pending entry it names the entry being completed.
            ctatId = pending?.get_id()
            // Text that doesn't parse becomes null instead of failing, so a start such as "5,"
            // passes the blank check but is sent as null.
            startTemperature = startTemp.text.toString().toFloatOrNull()
            endTemperature = endTemp.text.toString().toFloatOrNull()
            // A pending entry sends back its stored start string unchanged; a new entry formats
            // the picker's date as GMT ISO 8601.
            startTime = pending?.startTime ?: DateFormatter.formatIso8601Gmt(this@KLCoolingLogFragment.startTime.selectedDateObj)
            // An end time goes out only with a parsable end temperature, so saving with the end
            // left blank leaves the entry pending.
            if (endTemperature != null) endTime = DateFormatter.formatIso8601Gmt(this@KLCoolingLogFragment.endTime.selectedDateObj)
        }
        showLoading("Saving..")
        FoodApiRepository.postAddCtat(request, object : ApiCallback<ResponseModel<CreateUpdateCtatResponseModel>> {
            override fun onSuccess(response: ResponseModel<CreateUpdateCtatResponseModel>) {
                dismissLoading()
                // The server's message is shown on success and failure alike.
                showError(response.message)
                if (response.isSuccess) {
                    // Success ends any pending edit, unlocks the three fields that onClick
                    // disabled, and reloads from page 1 so the new or finished entry appears.
                    pending = null
                    heading.text = "New cooling entry"
                    startTemp.isEnabled = true
                    startTime.isEnabled = true
                    dishSpinner.isEnabled = true
                    startTemp.setText("")
                    endTemp.setText("")
                    setupObservers()
                }
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading()
                showError(message)
            }
        })
    }
}
