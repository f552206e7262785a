/*
 * Shows the supplier list in a RecyclerView, lets the user narrow it by location and search text,
 * and sends row actions to the invoice, edit and delete screens. setupListeners builds the adapter
 * around supplierList and then calls fetchSuppliers. Each successful fetch response redraws the
 * list and rebuilds the location spinner, and both the spinner listener and the search box feed
 * filterList. Saving an add or edit, or a successful delete, calls fetchSuppliers again. The
 * lateinit view fields must be set by bindViews before the other setup methods touch them.
 */
package com.daldadex.component.fragment.kotlin.misc

import adapters.StyledArrayAdapter
import adapters.SupplierAdapter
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
import cache.AppCache
import callbacks.SupplierEditCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.GetSupplierResponseItemModel
import com.daldadex.repository.responsemodels.GetSupplierResponseModel
import com.daldadex.repository.responsemodels.LocationInfoModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.SupplierAddEditRepository
import app.settings.DialogHelper
import com.android.volley.VolleyError as ApiError
import listeners.ItemActionListener

class KLManageSupplierFragment : KLBaseFragment(){

    private var adapter: SupplierAdapter? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var locationSpinner: Spinner
    private lateinit var fab: FloatingActionButton
    private lateinit var viewInvoicesBtn: Button
    /**
     * The adapter holds this exact object, so fetchSuppliers refills it in place. Reassigning the
     * field afterwards would not reach the adapter.
     */
    private var supplierList: MutableList<GetSupplierResponseItemModel> = ArrayList()
    /**
     * Read only once, when setupListeners builds the adapter. Changing it later does not affect an
     * adapter that already exists.
     */
    private var multiLocation = false
    private lateinit var clearSearchButton: Button
    private lateinit var searchEditText: EditText
    /**
     * An empty string stands for the "ALL LOCATIONS" entry. Otherwise it holds the locationId of
     * the chosen spinner entry.
     */
    private var selectedLocationId = ""

    /**
     * The location id is set on the adapter before the text filter is started, so that filter pass
     * sees both values. Filter.filter runs asynchronously, so the list is redrawn later rather
     * than when this returns.
     */
    private fun filterList() {
        adapter?.filterText = selectedLocationId
        adapter?.filter?.filter(searchEditText.text.toString())
    }

    private fun showAddSupplier() {
        navigateToFragment(KLSupplierAddEditFragment.newInstance(null, object : SupplierEditCallback {
            override fun onSupplierSaved() {
                fetchSuppliers()
            }
        }), "Add supplier")
    }

    /**
     * "No" closes the dialog and does nothing else. Only "Yes" sends the delete request for
     * item.id.
     */
    private fun showDeleteConfirm(item: GetSupplierResponseItemModel) {
        DialogHelper.showConfirmDialog(context,
            "Confirm Delete",
            "Are you sure ?",
            "No",
            "Yes",
            { _, _ -> },
            { _, _ ->
                showLoading("Deleting..")
                SupplierAddEditRepository.deleteSupplier(
                    item.id,
                    object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                        override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                            dismissLoading()
                            // A reply that arrives but reports failure gets a generic message, and
                            // the list is not reloaded.
                            if (response.isSuccess) {
                                fetchSuppliers()
                            } else {
                                showError("Something went wrong!")
                            }
                        }

                        // Loading is dismissed on both paths, so the "Deleting.." indicator never
                        // stays up after a reply.
                        override fun onError(error: ApiError?, message: String) {
                            showError(message)
                            dismissLoading()
                        }
                    }
                )
            })
    }

    private fun showEditSupplier(item: GetSupplierResponseItemModel) {
        navigateToFragment(
            KLSupplierAddEditFragment.newInstance(item,
                object : SupplierEditCallback {
                    override fun onSupplierSaved() {
                        fetchSuppliers()
                    }
                }),
            "supplier edit"
        )
    }

    private fun showInvoices(item: GetSupplierResponseItemModel) {
        navigateToFragment(
            KLInvoiceListFragment.newInstance(item),
            "view invoices"
        )
    }

    /**
     * Any onSuccess call, whatever its status, still redraws the list, hides the loader and
     * rebuilds the spinner. onError only reports the message, and the list and spinner stay as
     * they were.
     */
    private fun fetchSuppliers() {
        showLoading("Fetching..")
        SupplierAddEditRepository.getSuppliers(object :
            ApiCallback<GetSupplierResponseModel> {
            override fun onSuccess(response: GetSupplierResponseModel) {
                if (response.status == 200) {
                    // If the status is not 200 or the data is null, the previous entries stay in
                    // the list and are redrawn unchanged. An empty list empties it.
                    if (response.data != null) {
                        // The list is cleared and refilled instead of replaced. This keeps the
                        // adapter's reference pointing at current data.
                        getSuppliers().clear()
                        getSuppliers().addAll(response.data!!)
                    }
                }
                adapter?.notifyDataSetChanged()
                dismissLoading()
                // The spinner is rebuilt after every fetch, including the ones triggered by add,
                // edit and delete.
                loadLocationsSpinner()
            }

            override fun onError(error: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }
        })
    }

    /**
     * Works on a copy of AppCache.locations, so inserting the synthetic entry does not change the
     * cache. For example, cached [A, B] becomes [ALL LOCATIONS, A, B], and A moves to position 1.
     */
    private fun loadLocationsSpinner() {
        val locations = AppCache.locations
        if (locations != null) {
            val locationList: MutableList<LocationInfoModel> = locations.toMutableList()
            val allLocations = LocationInfoModel()
            allLocations.locationName = "ALL LOCATIONS"
            locationList.add(0, allLocations)
            val dataAdapter =
                StyledArrayAdapter(
                    requireContext(),
                    android.R.layout.simple_spinner_item,
                    locationList
                )
            locationSpinner.adapter = dataAdapter
            // Reset so that it matches the freshly attached adapter, which starts on the "ALL
            // LOCATIONS" entry.
            selectedLocationId = ""
            // Attachment is queued on the spinner's message queue rather than done inline, so the
            // listener is only set after this method has returned.
            locationSpinner.post(Runnable { attachLocationListener() })
        } else {
            // Without cached locations the screen cannot build its filter, so it reports an error
            // and leaves.
            showError("Something went wrong!")
            goBack()
        }
    }

    private fun attachLocationListener() {
        locationSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the "ALL LOCATIONS" entry
                if (locationSpinner.selectedItemPosition == 0) {
                    selectedLocationId = ""
                    filterList()
                } else {
                    // With entries [ALL, A, B], choosing position 2 stores B's locationId. The
                    // position is read from the spinner rather than from the position parameter.
                    selectedLocationId =
                        (locationSpinner.selectedItem as LocationInfoModel).locationId
                    filterList()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun setupObservers() {
        val layoutMgr = LinearLayoutManager(context)
        recyclerView.setLayoutManager(layoutMgr)
        recyclerView.setAdapter(adapter)
        // Nested scrolling is turned off so the RecyclerView does not take part in an enclosing
        // scrolling parent's nested scroll.
        recyclerView.setNestedScrollingEnabled(false)
    }

    override fun setupViews() {
        fab.setOnClickListener(View.OnClickListener { showAddSupplier() })
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Refilters on every keystroke, using the current text and the current location
                // together.
                filterList()
            }

            override fun afterTextChanged(s: Editable) {

            }
        })
        // setText("") fires the TextWatcher above, so clearing the text also refilters the list.
        clearSearchButton.setOnClickListener(View.OnClickListener { searchEditText.setText("") })
        // Passes null instead of a supplier. Opening invoices from a row passes that row's item
        // instead.
        viewInvoicesBtn.setOnClickListener(View.OnClickListener {
            navigateToFragment(
                KLInvoiceListFragment.newInstance(null),
                "viewInvoices"
            )
        })
    }

    override fun setupListeners() {
        // Starts from a new empty list each time, and the adapter built below is bound to it.
        supplierList = ArrayList()
        val locationItems = AppCache.locationItems
        // Becomes true only when locationItems exists and has at least two entries. A null list or
        // a single entry leaves it false.
        if(locationItems != null){
            if(locationItems.size > 1){
                multiLocation = true
            }
        }
        // Row actions are routed as follows: select opens that supplier's invoices, delete asks
        // for confirmation, and edit opens the edit form.
        adapter = SupplierAdapter(
            context,
            multiLocation,
            supplierList,
            object : ItemActionListener<GetSupplierResponseItemModel> {
                override fun onSelect(item: GetSupplierResponseItemModel) {
                    showInvoices(item)
                }

                override fun onDelete(item: GetSupplierResponseItemModel) {
                    showDeleteConfirm(item)
                }

                override fun onEdit(item: GetSupplierResponseItemModel) {
                    showEditSupplier(item)
                }

            })
        fetchSuppliers()
    }

    /**
     * Every lateinit view field is assigned here. Reading any of them before this call throws
     * UninitializedPropertyAccessException.
     */
    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler)
        locationSpinner = view.findViewById(R.id.spinner)
        fab = view.findViewById(R.id.add_button)
        viewInvoicesBtn = view.findViewById(R.id.view_invoices)
        searchEditText = view.findViewById(R.id.search_edit_text)
        clearSearchButton = view.findViewById(R.id.clear_search_button)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_manage_suppliers

    /**
     * Returns the live list rather than a copy, so changes made by a caller alter what the adapter
     * displays.
     */
    fun getSuppliers(): MutableList<GetSupplierResponseItemModel> {
        return supplierList
    }
}
