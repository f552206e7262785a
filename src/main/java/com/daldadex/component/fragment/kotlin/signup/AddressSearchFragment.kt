/*
 * Lets a user search addresses as they type and pick one. Text changes feed onQueryChanged, which
 * either starts a find request through SignUpRepository or parks the query while a request is in
 * flight. Each reply refills the shared results list that AddressAdapter displays. Picking a row
 * runs a retrieve request, and its result, given a display value from the row's labels, is passed
 * to the callback set in newInstance, after which clearBackStack is called. The starting text and
 * the country code come from the fragment arguments.
 */
package com.daldadex.component.fragment.kotlin.signup

import app.address.AddressAdapter
import app.address.AddressChoiceCallback
import app.address.AddressSelectionListener
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.fetchify.AddressFindData
import com.daldadex.repository.responsemodels.fetchify.FetchifyFindResponse
import com.daldadex.repository.responsemodels.fetchify.FetchifyRetrieveResponse
import com.daldadex.repository.restinterface.SignUpRepository
import com.android.volley.VolleyError as ApiError

class AddressSearchFragment: KLBaseFragment() {
    lateinit var resultRecycler: RecyclerView
    lateinit var addressET: EditText
    lateinit var closeIV: ImageView

    /**
     * Set only by newInstance, and read only when a retrieved address is handed back.
     */
    private lateinit var addressSearchCallback: AddressChoiceCallback

    private var adapter: AddressAdapter? = null
    /**
     * Backing list shared with AddressAdapter; it is changed in place and the adapter notified, so
     * the reference itself must never be replaced.
     */
    private val results = mutableListOf<AddressFindData>()

    /**
     * True while a find request is in flight. Text changes during that time start no new request
     * but are kept and searched once it ends, so at most one search runs at a time.
     */
    private var searchInProgress = false

    /**
     * Holds only the newest text typed during a running search: typing "abcd" then "abcde" during
     * one request leaves only "abcde" to be searched next.
     */
    private var pendingQuery: String? = null

    override fun setupViews() {
        // Nothing to do here
    }

    override fun bindViews(view: View) {
        closeIV = view.findViewById(R.id.close_iv)
        resultRecycler = view.findViewById(R.id.result_recycler)
        addressET = view.findViewById(R.id.address_et)

        val address = arguments?.getString("address")
        addressET.setText(address)

        // A null or blank starting address starts no search.
        if (address != null && !address.isBlank()) {
            onQueryChanged(address)
        }
    }

    override fun setupObservers() {
        // Nothing to implement
    }

    override fun setupListeners() {
        // Closing goes back and clears the back stack without calling the callback.
        closeIV.setOnClickListener {
            goBack()
            clearBackStack()
        }

        addressET.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Runs on every edit, so each keystroke is routed through onQueryChanged.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onQueryChanged(s)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // The adapter is built over the same results list that searchAddress fills.
        adapter = AddressAdapter(results, object : AddressSelectionListener {
            override fun onAddressSelected(address: AddressFindData) {
                retrieveAddress(address)
            }
        })

        resultRecycler.layoutManager =  LinearLayoutManager(context)
        resultRecycler.adapter = adapter
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_address_search
    }

    /**
     * Blank text empties the list and drops any queued query. Three or more characters either
     * queue behind the running search or start one. One or two characters start nothing and drop
     * the queue but leave old results shown. For example, "ab" only clears pendingQuery, while
     * "abc" with no request running calls searchAddress. The length test counts raw characters, so
     * "  a" also searches.
     */
    private fun onQueryChanged(s: CharSequence) {
        if (s.toString().isBlank()) {
            pendingQuery = null
            results.clear()
            adapter?.notifyDataSetChanged()
        } else if (s.length > 2 && searchInProgress) {
            pendingQuery = s.toString()
        } else if (s.length > 2) {
            searchAddress(s.toString())
        } else {
            pendingQuery = null
        }
    }

    /**
     * Called when a request ends, whether it succeeded or failed. The queue is emptied before
     * searching so the same text is not sent twice.
     */
    private fun runPendingSearch() {
        val next = pendingQuery ?: return
        pendingQuery = null
        searchAddress(next)
    }

    private fun searchAddress(s: String) {
        searchInProgress = true
        // The country code falls back to "usa" when the arguments or the "code" key are missing.
        SignUpRepository.findAddress(s, arguments?.getString("code", "usa") ?: "usa", object : ApiCallback<FetchifyFindResponse> {
            override fun onSuccess(response: FetchifyFindResponse) {
                searchInProgress = false
                // An empty result set leaves the previous list on screen instead of clearing it.
                if (response.results.isNotEmpty()) {
                    results.clear()
                    results.addAll(response.results)
                    adapter?.notifyDataSetChanged()
                }
                runPendingSearch()
            }

            // A failed search shows nothing; it only frees the flag so queued text can run.
            override fun onError(error: ApiError?, message: String) {
                searchInProgress = false
                runPendingSearch()
            }

        })
    }

    private fun retrieveAddress(address: AddressFindData) {
        showLoading("Retrieving Address...")
        SignUpRepository.retrieveAddress(address.id, arguments?.getString("code", "usa") ?: "usa", object : ApiCallback<FetchifyRetrieveResponse> {
            override fun onSuccess(response: FetchifyRetrieveResponse) {
                dismissLoading()
                addressSearchCallback.onAddressChosen(
                    if (address.labels.size > 1) {
                        // The row's second label becomes displayValue when there is one, otherwise
                        // the first. So labels ["10 Main St", "Springfield"] give "Springfield".
                        response.result.copy(displayValue = address.labels[1])
                    } else
                        response.result.copy(displayValue = address.labels[0])
                )
                clearBackStack()
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading()
                showHomeError("Failed to retrieve Address")

            }

        })
    }

    companion object {
        @JvmStatic
        fun newInstance(selectedAddress: String, countryCode: String, addressSearchCallback: AddressChoiceCallback): AddressSearchFragment {
            val fragment = AddressSearchFragment()
            val bundle = Bundle()
            bundle.putString("address", selectedAddress)
            bundle.putString("code", countryCode)
            fragment.arguments = bundle
            fragment.addressSearchCallback = addressSearchCallback
            return fragment
        }
    }
}
