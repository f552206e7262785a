/*
 * Lists the subscriptions enabled for a location and saves changes made through that list.
 * setupListeners builds SubscriptionAdapter, whose callback runs saveSubscriptions, and
 * setupObservers attaches the adapter and runs loadSubscriptions. Both the load and the save pass
 * a successful, non-empty response to bindSubscriptions. That method keeps the response, takes its
 * first subscription entry as the location's configuration and refills the adapter's list from it.
 * The add button, shown only to site admins, opens KLAdditionalSubscriptionsFragment with the last
 * bound response.
 */
package com.daldadex.component.fragment.kotlin

import adapters.SubscriptionAdapter
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import app.session.SessionStore
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.SubscriptionResponseEnabledModel
import com.daldadex.repository.responsemodels.SubscriptionResponseLocationConfigModel
import com.daldadex.repository.responsemodels.SubscriptionResponseModel
import com.daldadex.repository.restinterface.SubscriptionsRepository
import com.android.volley.VolleyError as ApiError

class KLSubscriptionsFragment : KLBaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var additionalSubscription: Button
    /**
     * Rows shown by the adapter, refilled in place by bindSubscriptions.
     */
    private var enabledSubscriptions = mutableListOf<SubscriptionResponseEnabledModel>()
    /**
     * Last bound response; it stays null until a load or save succeeds with data.
     */
    private var response: ResponseModel<SubscriptionResponseModel>? = null
    /**
     * First entry of the bound response, sent as is by saveSubscriptions.
     */
    private var locationSubscription: SubscriptionResponseLocationConfigModel? = null
    private var adapter: SubscriptionAdapter? = null

    override fun getLayoutResId(): Int = R.layout.fragment_manage_subscription

    override fun bindViews(view: View) {
        view.also {
            additionalSubscription = it.findViewById(R.id.add_button)
            recyclerView = it.findViewById(R.id.recycler)
        }
    }

    override fun setupObservers() {
        val sessionStore = SessionStore.requireInstance()
        val userData = sessionStore.getUserData()

        // The match ignores case, so "Site-Admin" also shows the button; a null user or type
        // compares false and hides it.
        if (userData?.userType.equals("site-admin", true)) {
            additionalSubscription.visibility = View.VISIBLE
        } else {
            additionalSubscription.visibility = View.GONE
        }

        recyclerView.also {
            val layout = LinearLayoutManager(activity)
            it.layoutManager = layout
            it.adapter = adapter
        }
        loadSubscriptions()
    }

    override fun setupViews() {
        additionalSubscription.setOnClickListener {
            if (response != null)
                // The button navigates only after a response has been bound; before that, taps do
                // nothing.
                navigateToFragment(KLAdditionalSubscriptionsFragment.newInstance(response!!), "additional")
        }
    }

    override fun setupListeners() {
        enabledSubscriptions = mutableListOf()
        // The callback's argument is ignored, so any change reported by the adapter posts the
        // whole location configuration.
        adapter = SubscriptionAdapter(enabledSubscriptions) { _ -> saveSubscriptions() }
    }

    companion object Factory {
        fun newInstance(): KLSubscriptionsFragment {
            val args = Bundle()
            val fragment = KLSubscriptionsFragment()
            // The arguments bundle is empty, so newInstance only creates the fragment.
            fragment.arguments = args
            return fragment
        }
    }

    private fun bindSubscriptions(response: ResponseModel<SubscriptionResponseModel>?) {
        this.response = response
        recyclerView.visibility = View.VISIBLE
        // Only the first entry is used, and both callers check that subscriptions is not empty
        // before calling.
        locationSubscription = response?.data?.subscriptions?.get(0)
        enabledSubscriptions.clear()
        // clear and addAll keep the same list object, so notifyDataSetChanged shows the new rows;
        // a null nested list gives no rows.
        enabledSubscriptions.addAll(response?.data?.subscriptions?.get(0)?.subscriptions ?: emptyList())
        adapter?.notifyDataSetChanged()
    }

    private fun loadSubscriptions() {
        showLoading("Loading...")
        SubscriptionsRepository.getSubscriptions(object : ApiCallback<ResponseModel<SubscriptionResponseModel>> {
            override fun onSuccess(response: ResponseModel<SubscriptionResponseModel>) {
                dismissLoading()

                // An unsuccessful or empty response leaves the current rows and shows no message;
                // only onError shows one.
                if (response.isSuccess && !response.data.subscriptions.isEmpty()) {
                    bindSubscriptions(response)
                }
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading()
                showError(message)
            }
        })
    }

    private fun saveSubscriptions() {
        showLoading("Saving...")
        SubscriptionsRepository.postSubscription(locationSubscription, object : ApiCallback<ResponseModel<SubscriptionResponseModel>> {
            override fun onSuccess(response: ResponseModel<SubscriptionResponseModel>) {
                dismissLoading()

                // The save response replaces the rows, so the list shows what the server returned
                // after the update.
                if (response.isSuccess && !response.data.subscriptions.isEmpty()) {
                    bindSubscriptions(response)
                }
            }

            override fun onError(error: ApiError?, message: String) {
                dismissLoading()
                showError(message)
            }
        })
    }
}
