/*
 * Shows the reminders for a location in a RecyclerView and lets the user save a reminder in place
 * or open it for editing. setupListeners builds the adapter around the links list and starts
 * fetchReminders, whose callback refills that list in place and refreshes the adapter;
 * setupObservers attaches the same adapter to the RecyclerView. A save goes through
 * CheckReminderRepository, and a successful response hands the returned notification lists to
 * SyncManager for scheduling. The companion keeps a static reference to the latest constructed
 * instance, reachable through getInstance.
 */
package com.daldadex.component.fragment.kotlin.checkreminder

import adapters.ReminderCheckAdapter
import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.CheckReminderResponseModel
import com.daldadex.repository.responsemodels.CheckReminderSaveResponseModel
import com.daldadex.repository.responsemodels.ReminderResponseItemModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.CheckReminderRepository
import listeners.ItemActionListener
import com.android.volley.VolleyError as ApiError
import sync.SyncManager

class KLCheckReminderListFragment : KLBaseFragment() {
    private lateinit var recyclerView: RecyclerView
    /**
     * Only cleared and refilled after setupListeners, never reassigned, so the list object given
     * to the adapter stays the one that fetchReminders updates.
     */
    private var links: MutableList<ReminderResponseItemModel> = ArrayList()
    private var adapter: ReminderCheckAdapter? = null

    override fun getLayoutResId(): Int = R.layout.fragment_check_reminder_list

    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler)
    }

    override fun setupListeners() {
        // A fresh list is made just before the adapter is built, so the adapter and fetchReminders
        // both work on this same instance.
        links = mutableListOf()
        adapter = ReminderCheckAdapter(requireContext(), links, object : ItemActionListener<ReminderResponseItemModel> {
            override fun onItemClicked(item: ReminderResponseItemModel) {}

            override fun onSave(item: ReminderResponseItemModel) {
                // Redraws the rows before the network call, so the item's current state shows
                // while the save runs.
                adapter?.notifyDataSetChanged()
                saveReminder(item)
            }

            override fun onEdit(item: ReminderResponseItemModel) {
                val fragment: KLBaseFragment =
                    KLCheckReminderAddEditFragment.newInstance(item)
                navigateToFragment(fragment, "Edit Reminder")
            }
        })
        fetchReminders()
    }

    override fun setupObservers() {
        val layoutManager = LinearLayoutManager(context)
        recyclerView.setLayoutManager(layoutManager)
        // Uses the adapter created in setupListeners; if this ran first, the RecyclerView would be
        // given null.
        recyclerView.setAdapter(adapter)
        recyclerView.setNestedScrollingEnabled(false)
    }

    override fun setupViews() {
    }
    private fun saveReminder(reminderResponseItemModel: ReminderResponseItemModel) {
        showLoading("Saving...")
        // The !! throws if navigationHelper is null, whereas fetchReminders falls back to a
        // default instead.
        val locationId: String = navigationHelper!!.locationId
        val appContext = requireContext().applicationContext

        CheckReminderRepository.saveReminder(
            locationId,
            reminderResponseItemModel,
            object : ApiCallback<ResponseModel<CheckReminderSaveResponseModel>> {
                override fun onSuccess(response: ResponseModel<CheckReminderSaveResponseModel>) {
                    // Notifications are scheduled only for a successful response, but the message
                    // is shown and loading dismissed in either case.
                    if (response.isSuccess()) {
                        SyncManager(appContext).scheduleNotifications(
                            response.data.notificationResponseModels,
                            response.data.dateNotificationResponseModels,
                            appContext
                        )
                    }
                    showError(response.message)
                    dismissLoading()
                }

                override fun onError(error: ApiError?, message: String) {
                    showError(message)
                    dismissLoading()
                }
            })
    }

    fun fetchReminders() {
        showLoading("Fetching..")
        val locationId: String = navigationHelper?.locationId ?: ""

        CheckReminderRepository.getReminders(
            locationId,
            object : ApiCallback<CheckReminderResponseModel> {
                override fun onSuccess(response: CheckReminderResponseModel) {
                    // The list is replaced only for status 200 with at least one item; an empty or
                    // non-200 payload keeps the rows already shown, yet the adapter is still
                    // notified and loading dismissed.
                    if (response.status == 200 && response.data != null && response.data!!.isNotEmpty()) {
                        links.clear()
                        links.addAll(response.data!!)
                    }
                    adapter?.notifyDataSetChanged()
                    dismissLoading()
                }

                override fun onError(apiError: ApiError?, message: String) {
                    showError(message)
                    dismissLoading()
                }
            })
    }

    override fun onDestroyView() {
        // Cleared only when this instance is still the registered one, so a newer instance created
        // meanwhile stays reachable.
        if (currentInstance === this) currentInstance = null
        super.onDestroyView()
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var currentInstance: KLCheckReminderListFragment? = null

        fun getInstance(): KLCheckReminderListFragment? {
            return currentInstance
        }
    }
    /**
     * Every new instance registers itself, so getInstance returns the most recently constructed
     * fragment until its view is destroyed.
     */
    init {
        currentInstance = this
    }
}
