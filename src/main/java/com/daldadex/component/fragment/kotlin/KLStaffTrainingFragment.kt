/*
 * Shows a paged list of staff training records for the stored location and lets the user add a
 * record through a dialog. setupObservers builds one shared page request (20 per page) and the
 * scroll listener, then reloadRecords clears the list and asks loadPage for the first page.
 * PaginationListener asks loadPage for later pages as the user scrolls. Each page is appended to
 * records, which StaffTrainingAdapter draws, and an empty or failed first page replaces the list
 * with the error view. Saving a record from the dialog posts it and then runs reloadRecords, so
 * the list restarts from the first page.
 */
package com.daldadex.component.fragment.kotlin

import adapters.DividerItemDecoration
import adapters.EndlessScrollListener
import adapters.StaffTrainingAdapter
import adapters.StyledArrayAdapter
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import app.session.SessionStore
import app.settings.PreferenceStore
import app.support.DateFormatter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButton
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.models.Employee
import com.daldadex.repository.requestmodels.StaffTrainingAddRecordRequestModel
import com.daldadex.repository.requestmodels.StaffTrainingPagesRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.StaffTrainingRecordModel
import com.daldadex.repository.responsemodels.StaffTrainingResponseModel
import com.daldadex.repository.restinterface.StaffTrainingApiRepository
import com.android.volley.VolleyError as ApiError

class KLStaffTrainingFragment : KLBaseFragment() {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var fab: FloatingActionButton
    private lateinit var errorView: TextView

    /**
     * Employees offered in the add dialog's spinner, refilled from the session in setupListeners.
     */
    private val employees = mutableListOf<Employee>()
    /**
     * Backing list for the adapter: loadPage only appends to it, and reloadRecords clears it
     * before fetching page 0.
     */
    private val records = mutableListOf<StaffTrainingRecordModel>()
    private var adapter: StaffTrainingAdapter? = null

    override fun getLayoutResId(): Int = R.layout.fragment_staff_training

    override fun bindViews(view: View) {
        view.also {
            mRecyclerView = it.findViewById(R.id.recycler)
            fab = it.findViewById(R.id.fab)
            errorView = it.findViewById(R.id.error_view)
        }
    }

    override fun setupObservers() {
        val layout = LinearLayoutManager(activity)
        mRecyclerView.also {
            it.layoutManager = layout
            it.isNestedScrollingEnabled = false
            it.addItemDecoration(DividerItemDecoration(requireActivity(), false))
        }

        // One request object is reused for every page, and loadPage changes only its page field
        // per call.
        pagesRequest = StaffTrainingPagesRequestModel().apply {
            locationId = PreferenceStore.fromContext(requireActivity()).locationId
            limit = 20
        }

        // Held here until the first page arrives, when loadPage attaches it, so scrolling cannot
        // ask for more pages before page 0 is in.
        scrollListener = PaginationListener(layout, this)

        reloadRecords()
    }

    override fun setupViews() {
        fab.setOnClickListener { showAddRecordDialog() }
    }

    override fun setupListeners() {
        employees.clear()
        // Cleared first so running setup again does not duplicate employees in the spinner.
        SessionStore.requireInstance().getEmployees().let { employees.addAll(it) }

        // The adapter is built over records, so rows appended by loadPage appear after its notify
        // call.
        adapter = StaffTrainingAdapter(records)
    }

    private var pagesRequest: StaffTrainingPagesRequestModel? = null

    private var scrollListener: EndlessScrollListener? = null


    private fun loadPage(page: Int) {
        // The listener and reloadRecords count pages from 0 and the request counts from 1, so
        // loadPage(0) sends page 1 and loadPage(1) sends page 2.
        pagesRequest?.page = page + 1
        StaffTrainingApiRepository.postStaffTrainingRecord(pagesRequest,
                object : ApiCallback<ResponseModel<StaffTrainingResponseModel>> {
                    override fun onSuccess(response: ResponseModel<StaffTrainingResponseModel>) {
                        if (response.isSuccess) {
                            val responseList = response.data.list
                            records.addAll(responseList!!)
                            // Items are appended before notifying, so the new range starts at the
                            // old size: with 20 held and 20 received, this notifies positions 20
                            // to 39.
                            adapter?.notifyItemRangeInserted(records.size - responseList.size, responseList.size)

                            // Only the first page attaches the adapter and scroll listener and
                            // decides the empty state; later pages just append.
                            if (page == 0) {
                                mRecyclerView.adapter = adapter
                                scrollListener?.let { mRecyclerView.addOnScrollListener(it) }

                                if (responseList.isEmpty()) {
                                    mRecyclerView.visibility = View.GONE
                                    errorView.visibility = View.VISIBLE
                                }
                            }
                        }

                        // Loading closes whether or not the response was a success, and an
                        // unsuccessful one leaves the list as it was.
                        dismissLoading()
                    }

                    override fun onError(error: ApiError?, message: String) {
                        dismissLoading()

                        // A failed later page keeps the rows already shown; only a failed first
                        // page swaps the list for the error view.
                        if (page == 0) {
                            mRecyclerView.visibility = View.GONE
                            errorView.visibility = View.VISIBLE
                        }
                    }
                })
    }

    private fun reloadRecords() {
        goBack()
        mRecyclerView.adapter = adapter
        fab.visibility = View.VISIBLE
        mRecyclerView.visibility = View.VISIBLE
        // Clears any error state left by an earlier empty or failed load before fetching again.
        errorView.visibility = View.GONE
        showLoading("Fetching...")
        // Cleared before loadPage(0) so the first response fills positions from 0.
        records.clear()
        loadPage(0)
    }

    private class PaginationListener(layoutManager: LinearLayoutManager,
                                     private val fragment: KLStaffTrainingFragment) : EndlessScrollListener(layoutManager) {
        /**
         * Passes the listener's page number straight through; loadPage adds one for the request.
         */
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            fragment.loadPage(page)
        }
    }

    private fun showAddRecordDialog() {
        // The dialog needs a host activity, so a detached fragment shows nothing.
        if (activity == null) return

        val activity = this.requireActivity()

        // The window pans instead of resizing while the dialog is up, and the dismiss listener
        // below sets resize back.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val dialogBuilder = AlertDialog.Builder(activity)
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_staff_training, null)

        val methodsSpinner: Spinner = dialogView.findViewById(R.id.dialog_methods_spinner)
        val methodEditText: EditText = dialogView.findViewById(R.id.dialog_method_edit_text)
        val employeesSpinner: Spinner = dialogView.findViewById(R.id.dialog_employees_spinner)
        val dateTimeButton = dialogView.findViewById<DateTimeButton>(R.id.dialog_date_time)
        val saveButton: Button = dialogView.findViewById(R.id.dialog_save_button)

        dialogBuilder.setView(dialogView)

        employeesSpinner.adapter = StyledArrayAdapter(activity, android.R.layout.simple_spinner_item, employees)
        // Hides the keyboard before the spinner opens its list, and returns performClick's result
        // as the handled flag for the touch.
        employeesSpinner.setOnTouchListener { v, _ ->
            (this@KLStaffTrainingFragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(dialogView.windowToken, 0)
            v?.performClick() ?: false
        }

        methodsSpinner.adapter = StyledArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, resources.getStringArray(R.array.training_methods).toList())
        // The listener is installed in a posted runnable, so it is attached only after the adapter
        // is set and the current message has finished.
        methodsSpinner.post {
            methodsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {}
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The first three method positions hide the free-text field, and any later
                    // position shows it for a custom method.
                    if (methodsSpinner.selectedItemPosition == 0 || methodsSpinner.selectedItemPosition == 1 || methodsSpinner.selectedItemPosition == 2) {
                        methodEditText.visibility = View.GONE
                    } else {
                        methodEditText.visibility = View.VISIBLE
                    }
                }
            }
        }

        methodsSpinner.setOnTouchListener { v, _ ->
            (this@KLStaffTrainingFragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(dialogView.windowToken, 0)
            v?.performClick() ?: false
        }

        val dialog = dialogBuilder.create()
        saveButton.setOnClickListener {

            // The free-text method is required only while that field is shown.
            if (methodEditText.visibility == View.VISIBLE && isBlankText(methodEditText.text.toString())) {
                showError("Please enter method..")
                return@setOnClickListener
            }

            // This also catches an empty employee list, where selectedItem is null.
            if (employeesSpinner.selectedItem !is Employee) {
                showError("Please select employee..")
                return@setOnClickListener
            }

            val requestModel = StaffTrainingAddRecordRequestModel().apply {
                (employeesSpinner.selectedItem as Employee).also {
                    employeeId = it.id
                    employeeName = it.name
                }
                // With the free-text field shown, the spinner value becomes the category and the
                // typed text the method; otherwise the spinner value alone is the method.
                if (methodEditText.visibility == View.VISIBLE) {
                    safeMethodCategory = methodsSpinner.selectedItem.toString()
                    safeMethod = methodEditText.text.toString()
                } else {
                    safeMethod = methodsSpinner.selectedItem.toString()
                }
                locationId = PreferenceStore.fromContext(requireActivity()).locationId
            }

            showLoading("Saving..")
            // The date comes from the date-time button and is sent as an ISO 8601 string in GMT.
            requestModel.trainingDate = DateFormatter.formatIso8601Gmt(dateTimeButton.selectedDateObj)

            StaffTrainingApiRepository.postAddTrainingRecord(requestModel, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                    // The dialog closes only on success, but the server message is shown and the
                    // list reloaded in either case.
                    if (response.isSuccess) {
                        dialog.dismiss()
                    }

                    dismissLoading()
                    showError(response.message)
                    reloadRecords()
                }

                // On a network error the dialog stays open with its input, so the user can try
                // saving again.
                override fun onError(error: ApiError?, message: String) {
                    dismissLoading()
                    showError(message)
                }
            })
        }

        dialog.setOnDismissListener {
            // Restores resize mode on the host window however the dialog is closed.
            this@KLStaffTrainingFragment.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        dialog.show()
    }
}
