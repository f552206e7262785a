/*
 * Lists the user's invoices and lets a location spinner narrow them down. setupListeners creates
 * the invoice list and an InvoiceItemAdapter over that same list, then starts the fetch;
 * setupObservers attaches the adapter to the RecyclerView. On success, the list is refilled in
 * place and the adapter is notified. The spinner is then built from the cached locations, with an
 * "ALL LOCATIONS" entry at index 0. Each spinner selection passes a location id to the adapter's
 * filter, where an empty id stands for all locations, and tapping an invoice opens its URL in an
 * external viewer.
 */
package com.daldadex.component.fragment.kotlin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import com.android.volley.VolleyError as ApiError
import adapters.InvoiceItemAdapter
import adapters.StyledArrayAdapter
import cache.AppCache
import listeners.FileActionListener
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.InvoiceItemResponseModel
import com.daldadex.repository.responsemodels.LocationInfoModel
import com.daldadex.repository.responsemodels.ResponseModelArray
import com.daldadex.repository.restinterface.SupplierAddEditRepository

class KLViewInvoicesFragment : KLBaseFragment() {

    companion object Factory {
        fun createInstance(
        ): KLViewInvoicesFragment {
            val fragment = KLViewInvoicesFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        fun setupSpinnerListener(m: KLViewInvoicesFragment) {
            m.locationSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, i: Int, l: Long) {
                    // Index 0 is the "ALL LOCATIONS" placeholder inserted by setupLocationSpinner,
                    // which has no location id, so it maps to the empty filter.
                    if (m.locationSpinner.selectedItemPosition == 0) {
                        m.selectedLocationId = "";
                        m.filterInvoices();
                    } else {
                        m.selectedLocationId = (m.locationSpinner.selectedItem as LocationInfoModel).locationId
                        m.filterInvoices();
                    }

                }

                override fun onNothingSelected(view: AdapterView<*>?) {

                }
            }
        }
    }

    private var invoiceAdapter: InvoiceItemAdapter? =  null
    private var invoices: MutableList<InvoiceItemResponseModel> = mutableListOf()
    private lateinit var recyclerView: RecyclerView
    private lateinit var locationSpinner: Spinner
    private var selectedLocationId: String? = null

    private fun filterInvoices() {
        // The !! requires setupListeners to have built the adapter already; the id is handed to
        // the adapter's filter as the constraint.
        invoiceAdapter!!.filter.filter(this.selectedLocationId)
    }

    private fun loadInvoices() {
        showLoading("Fetching..")

        val callback: ApiCallback<ResponseModelArray<InvoiceItemResponseModel>> = object : ApiCallback<ResponseModelArray<InvoiceItemResponseModel>> {
            override fun onSuccess(responseModel: ResponseModelArray<InvoiceItemResponseModel>) {
                if (responseModel.isSuccess) {
                    val list: Collection<InvoiceItemResponseModel> = responseModel.data!!
                    // An empty successful response leaves whatever invoices were already shown.
                    if (!list.isEmpty()) {
                        // The list is cleared and refilled in place because the adapter holds this
                        // same list instance; assigning a new list would leave the adapter showing
                        // the old one.
                        this@KLViewInvoicesFragment.invoices.clear()
                        this@KLViewInvoicesFragment.invoices.addAll(responseModel.data!!)
                        this@KLViewInvoicesFragment.invoiceAdapter?.notifyDataSetChanged()
                    }
                }
                dismissLoading()
                // The spinner is built on every onSuccess while the fragment is attached, even when
                // isSuccess is false, but never after onError.
                if (isAdded) setupLocationSpinner()
            }

            override fun onError(error: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }
        }
        SupplierAddEditRepository.getInvoices(callback)
    }

    private fun setupLocationSpinner() {
        val cachedLocations = AppCache.locations

        if (cachedLocations != null) {
            // A copy is made so that inserting the placeholder does not change the list held in
            // AppCache.
            val locations: MutableList<LocationInfoModel> = cachedLocations.toMutableList()
            val allLocations= LocationInfoModel();
            allLocations.locationName = "ALL LOCATIONS";
            locations.add(0, allLocations);

            this@KLViewInvoicesFragment.locationSpinner.adapter = StyledArrayAdapter(this.requireContext(), android.R.layout.simple_spinner_item, locations)
            // The selection state is reset to the empty "all" filter to match the placeholder the
            // spinner starts on.
            this@KLViewInvoicesFragment.selectedLocationId = ""
            // The listener is attached in a runnable posted to the spinner, so it is set only
            // after the new adapter is in place.
            this@KLViewInvoicesFragment.locationSpinner.post { setupSpinnerListener(this) }
            return
        }
        // Without cached locations there is nothing to filter by, so the screen reports an error
        // and clears the back stack.
        showError(this.getString(R.string.something_went_wrong_message))
        clearBackStack()
    }

    private fun openUrl(url: String?) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        this.startActivity(i)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_view_invoices
    }

    override fun bindViews(rootView: View) {
        recyclerView = rootView.findViewById(R.id.recycler);
        locationSpinner = rootView.findViewById(R.id.spinner);
    }

    override fun setupViews() {}

    override fun setupObservers() {
        val layoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(this.activity)
        recyclerView.layoutManager = layoutManager

        recyclerView.adapter = invoiceAdapter
        this.recyclerView.isNestedScrollingEnabled = false
    }

    override fun setupListeners() {
        // A fresh list is created before the adapter, so the adapter and loadInvoices share this
        // one instance.
        this.invoices = ArrayList()
        val activity: FragmentActivity? = this.activity
        this.invoiceAdapter =
            InvoiceItemAdapter(activity, this.invoices, object : FileActionListener<InvoiceItemResponseModel> {
                override fun onRemove(item: InvoiceItemResponseModel) {}
                override fun onViewInvoiceClick(item: InvoiceItemResponseModel) {
                    openUrl(item.invoice)
                }
            }, true)
        // The fetch starts here, after the adapter exists, because its success path notifies the
        // adapter and builds the spinner.
        loadInvoices()
    }
}
