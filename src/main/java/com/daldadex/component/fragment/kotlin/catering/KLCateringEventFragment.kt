/*
 * Shows a location's catering events in a filterable RecyclerView and lets the user create, edit
 * or delete them through a bottom-sheet dialog, a date picker and a confirm dialog. setupListeners
 * builds the adapter over the cateringEvents list and starts fetchEvents; setupObservers then
 * attaches that adapter to the RecyclerView. fetchEvents refills the same list in place and
 * notifies the adapter, and it runs again after each successful delete and after every save reply.
 * selectedDate is shared state between showItemDialog, the date picker and the save click handler.
 */
package com.daldadex.component.fragment.kotlin.catering

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.requestmodels.DeleteCateringItemRequestObject
import com.daldadex.repository.responsemodels.CateringEventItem
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.GetCateringFunctionsResponse
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.CateringFunctionRepository
import java.util.Calendar
import java.util.Date
import java.util.Locale
import adapters.CateringEventAdapter
import api.callback.ApiCallback
import app.settings.DialogHelper
import app.support.DateFormatter
import listeners.ItemActionListener
import com.android.volley.VolleyError as ApiError

class KLCateringEventFragment : KLBaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchEditText: EditText
    private lateinit var clearSearchButton: Button
    private lateinit var createEventBtn: Button
    private var adapter: CateringEventAdapter? = null
    /**
     * fetchEvents clears and refills this same list instead of assigning a new one, then calls
     * notifyDataSetChanged on the adapter.
     */
    private var cateringEvents: MutableList<CateringEventItem> = mutableListOf()
    /**
     * Reset to null each time the dialog opens; set either by the date picker or by parsing an
     * existing item's date. Save is refused while it is null.
     */
    private var selectedDate: Date? = null

    companion object Factory {
        fun newInstance(): KLCateringEventFragment {
            val args = Bundle()
            val fragment = KLCateringEventFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_catering_events
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler)
        searchEditText = view.findViewById(R.id.search_edit_text)
        clearSearchButton = view.findViewById(R.id.clear_search_button)
        createEventBtn = view.findViewById(R.id.add_event)
        val mCoordinatorLayout = view.findViewById<CoordinatorLayout>(R.id.home_coordinator_layout)
    }

    override fun setupViews() {
        // The filter runs on every text change. Clearing through clearSearchButton also fires
        // onTextChanged, so the filter is re-run with an empty query.
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                filterItems()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        clearSearchButton.setOnClickListener {
            searchEditText.setText("")
        }

        createEventBtn.setOnClickListener {
            // Open dialog to add item
            openAddItemDialog()
        }
    }

    override fun setupListeners() {
        // A fresh list is created before the adapter is built, so events held from an earlier call
        // are dropped.
        cateringEvents = mutableListOf()
        adapter = CateringEventAdapter(context, cateringEvents, object : ItemActionListener<CateringEventItem> {
            override fun onEdit(item: CateringEventItem) {
                showItemDialog(item, true)
            }

            override fun onItemClicked(item: CateringEventItem) {
                navigateToFragment(KLCateringEventFoodItemsFragment.newInstance(item), "cateringfooditems")
            }

            override fun onDelete(item: CateringEventItem) {
                confirmDelete(item)
            }
        })

        // The fetch starts only after the adapter exists, so the success callback's
        // notifyDataSetChanged reaches it.
        fetchEvents()
    }

    override fun setupObservers() {
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        // This holds the adapter built in setupListeners; if that has not run yet, adapter is null
        // and no rows appear.
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false
    }

    private fun filterItems() {
        val query = searchEditText.text.toString()
        // Filtering is delegated to the adapter's Filter; nothing happens while adapter is null.
        adapter?.filter?.filter(query)
    }

    private fun openAddItemDialog() {
        // A blank item with isUpdate false leaves every dialog field empty; the save handler fills
        // it in before sending.
        val emptyItem = CateringEventItem()
        showItemDialog(emptyItem, false)
    }

    private fun confirmDelete(item: CateringEventItem) {
        // The negative button does nothing; only the positive button leads to deleteItem.
        DialogHelper.showConfirmDialog(context, "Confirm Delete", "Are you sure ?", "No", "Yes", { dialogInterface, which -> }) { dialogInterface, which -> deleteItem(item) }
    }

    //******************************** API Calls **********************************************
    fun fetchEvents() {
        // Public so SaveResultCallback can reload after a save. A response whose isSuccess() is
        // false leaves the current rows unchanged, and loading is dismissed in both cases.
        showLoading("Fetching..")
        CateringFunctionRepository.getCateringEvents(navigationHelper?.locationId, object : ApiCallback<GetCateringFunctionsResponse> {
            override fun onSuccess(response: GetCateringFunctionsResponse) {
                if (response.isSuccess()) {
                    // Rows are replaced whenever the response holds a list, even an empty one, so
                    // only a null list leaves the current rows on screen.
                    if (response.data != null) {
                        cateringEvents.clear()
                        cateringEvents.addAll(response.data!!)
                        adapter?.notifyDataSetChanged()
                    }
                }
                dismissLoading()
            }

            override fun onError(apiError: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }

        })
    }

    private fun showItemDialog(eventItem: CateringEventItem, isUpdate: Boolean) {
        // Clearing this prevents a date picked in an earlier dialog from being reused. For an
        // update it is replaced at once by the parsed item date.
        this.selectedDate = null
        val dialogView = layoutInflater.inflate(R.layout.dialog_bottom_catering, null)
        val close = dialogView.findViewById<ImageView>(R.id.close)
        val dialogHeading = dialogView.findViewById<TextView>(R.id.dialog_heading)
        dialogHeading.setText(if (isUpdate) "Update Function" else "Create Function")
        val saveButton = dialogView.findViewById<Button>(R.id.dialog_save_button)
        saveButton.setText(if (isUpdate) "Update" else "Create")
        val venue = dialogView.findViewById<EditText>(R.id.dialog_venue_edit_text)
        val client = dialogView.findViewById<EditText>(R.id.dialog_client_edit_text)
        val date = dialogView.findViewById<TextView>(R.id.dialog_date_text)

        // Only an update prefills the fields. The label shows displayDate, while selectedDate
        // comes from parsing the raw date string.
        if (isUpdate) {
            venue.setText(eventItem.venue ?: "");
            client.setText(eventItem.client ?: "")
            date.setText(if (eventItem.date != null) eventItem.displayDate else "");
            this.selectedDate = DateFormatter.parseIso8601(eventItem.date)
        }
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        val bottomSheetDialog = BottomSheetDialog(requireActivity())
        bottomSheetDialog.setContentView(dialogView)
        bottomSheetDialog.show()
        // The picker writes both selectedDate and this label.
        date.setOnClickListener { view -> showDatePicker(view, date) }
        close.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        // Checks run in order: venue, then client, then date. The first failure shows its error
        // and returns, so the later fields are not checked.
        saveButton.setOnClickListener { view ->
            if (isBlankText(venue.text.toString())) {
                venue.error = "Required"
                showError("Venue is mandatory")
                return@setOnClickListener
            }
            if (isBlankText(client.text.toString())) {
                client.error = "Required"
                showError("Client name is mandatory")
                return@setOnClickListener
            }
            if (this.selectedDate == null) {
                showError("Event date is mandatory")
                return@setOnClickListener
            }
            // The inputs are copied onto eventItem only after all three checks pass. The date is
            // converted with DateFormatter.formatIso8601Gmt.
            eventItem.venue = venue.text.toString()
            eventItem.client = client.text.toString()
            eventItem.date = DateFormatter.formatIso8601Gmt(this.selectedDate)
            // The dialog is handed to the callback so that it can close only on a successful save.
            saveItem(eventItem, bottomSheetDialog)
        }
    }

    private fun saveItem(eventItem: CateringEventItem, bottomSheetDialog: BottomSheetDialog) {
        showLoading("Saving..")
        // locationId is passed as null when navigationHelper is null.
        CateringFunctionRepository.addUpdateCateringItem(navigationHelper?.locationId, eventItem, SaveResultCallback(bottomSheetDialog, this))
    }

    private fun showDatePicker(view: View, date: TextView) {
        // The picker always opens on today's date, not on the current selectedDate.
        val c = Calendar.getInstance(Locale.getDefault())
        c.time = Date()
        val mYear = c.get(Calendar.YEAR)
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(view.context,
            { datePicker, i, i1, i2 ->
                val newDate = Calendar.getInstance(Locale.getDefault())
                newDate.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
                newDate.set(Calendar.YEAR, datePicker.year)
                newDate.set(Calendar.MONTH, datePicker.month)
                this.selectedDate = newDate.time
                // The label shows the short format, while save sends selectedDate itself.
                this.selectedDate?.let { date.text = DateFormatter.formatShortDate(it) }
            }, mYear, mMonth, mDay)

        datePickerDialog.setTitle("Select Date")
        datePickerDialog.show()

    }

    private fun deleteItem(eventItem: CateringEventItem) {
        showLoading("Deleting..")
        val request = DeleteCateringItemRequestObject()
        // The request carries only the event id.
        request.eventId = eventItem.id
        CateringFunctionRepository.deleteCateringItem(navigationHelper!!.locationId, request, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                // The server message is shown through showError for failed and successful replies
                // alike.
                showError(response.message)
                dismissLoading()
                if (response.isSuccess) {
                    // The list is reloaded only when the delete succeeded.
                    fetchEvents()
                }
            }

            override fun onError(apiError: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }
        })
    }


}
