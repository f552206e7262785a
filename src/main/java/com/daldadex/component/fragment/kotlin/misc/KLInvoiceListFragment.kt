/*
 * Shows the invoices of one supplier, which is passed in through the fragment arguments, and opens
 * an invoice's link when it is viewed. newInstance stores the supplier, and setupViews reads it
 * back, builds the adapter over the invoices list and starts the fetch. setupObservers attaches
 * that adapter and sets the heading. The fetch fills the list in place and then notifies the
 * adapter, so the adapter and the fragment must keep sharing one list object.
 */
package com.daldadex.component.fragment.kotlin.misc

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.InvoiceItemAdapter
import api.callback.ApiCallback
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.GetSupplierResponseItemModel
import com.daldadex.repository.responsemodels.InvoiceItemResponseModel
import com.daldadex.repository.responsemodels.InvoiceResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.SupplierAddEditRepository
import listeners.FileActionListener
import com.android.volley.VolleyError as ApiError

class KLInvoiceListFragment : KLBaseFragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var headingTextView: TextView
    var supplier: GetSupplierResponseItemModel? = null
    private var invoiceAdapter: InvoiceItemAdapter? = null
    /**
     * The adapter is given this exact list, so updates must change its contents rather than assign
     * a new list.
     */
    private var invoices: MutableList<InvoiceItemResponseModel> = ArrayList()
    override fun setupViews() {
        supplier = arguments?.getSerializable("supplier") as GetSupplierResponseItemModel?
        invoices = ArrayList()
        invoiceAdapter = InvoiceItemAdapter(activity, invoices, object : FileActionListener<InvoiceItemResponseModel> {
            override fun onViewInvoiceClick(invoiceItemResponseModel: InvoiceItemResponseModel) {
                // Viewing an invoice opens its invoice field as a URL.
                openUrl(invoiceItemResponseModel.invoice)
            }

            fun onItemLongClick(invoiceItemResponseModel: InvoiceItemResponseModel) {}
        }, false)
        fetchInvoices()
    }

    /**
     * Attaches the adapter built in setupViews; if that had not run first, invoiceAdapter would be
     * null and no rows would show.
     */
    override fun setupObservers() {
        val linearLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = (linearLayoutManager)
        recyclerView.adapter = invoiceAdapter
        recyclerView.isNestedScrollingEnabled = false
        // A null supplier gives the heading " Invoices", and a supplier named Farm gives "Farm
        // Invoices".
        headingTextView.text = String.format("%s Invoices", supplier?.name ?: "")
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_invoice_list
    }

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler)
        headingTextView = view.findViewById(R.id.heading)
    }

    override fun setupListeners() {}

    /**
     * Loads invoices for supplier?.id. Only a successful, non-empty list replaces the current
     * items; an empty or missing list leaves them as they were. The adapter is notified in both
     * cases.
     */
    private fun fetchInvoices() {
        showLoading("Fetching..")
        SupplierAddEditRepository.getInvoicesBySupplier(supplier?.id, object : ApiCallback<ResponseModel<InvoiceResponseModel>> {
            override fun onSuccess(response: ResponseModel<InvoiceResponseModel>) {
                if (response.isSuccess && null != response.data.list) {
                    if (!response.data.list!!.isEmpty()) {
                        invoices.clear()
                        invoices.addAll(response.data.list!!)
                    }
                }
                // Refresh the list with the loaded invoices
                invoiceAdapter?.notifyDataSetChanged()
                dismissLoading()
            }

            override fun onError(apiError: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }
        })
    }

    private fun openUrl(url: String?) {
        // ACTION_VIEW hands the parsed link to whichever installed app handles that kind of URI.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(browserIntent)
    }

    companion object {
        fun newInstance(model: GetSupplierResponseItemModel?): KLInvoiceListFragment {
            val args = Bundle()
            val fragment = KLInvoiceListFragment()
            // The supplier is held in args, so a recreated list still has it.
            args.putSerializable("supplier", model)
            fragment.arguments = args
            return fragment
        }
    }
}
