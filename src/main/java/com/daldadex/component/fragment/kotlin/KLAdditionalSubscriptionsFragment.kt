/*
 * Shows the user's additional email subscription entries and lets them add, edit or delete one
 * through a bottom-sheet dialog. The entries and the default toggles come from the fragment
 * arguments that newInstance writes and setupListeners reads. Saving and deleting go through
 * SubscriptionsRepository, whose callbacks hide the loading indicator, close the sheet on success,
 * replace the list with the server's additionalSubscriptions and refresh the empty-state view. The
 * dialog edits copies of the toggles, which are written back to the model only when Save passes
 * validation.
 */
package com.daldadex.component.fragment.kotlin

import adapters.AdditionalSubscriptionAdapter
import adapters.EmailSubscriptionAdapter
import android.content.DialogInterface
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.callback.ApiCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.SubscriptionResponseEmailConfigModel
import com.daldadex.repository.responsemodels.SubscriptionResponseEnabledModel
import com.daldadex.repository.responsemodels.SubscriptionResponseModel
import com.daldadex.repository.restinterface.SubscriptionsRepository
import app.settings.DialogHelper
import listeners.ItemActionListener
import com.android.volley.VolleyError
import java.io.Serializable

class KLAdditionalSubscriptionsFragment : KLBaseFragment()
{
    /**
     * The adapter is built from this list in setupListeners, and updateSubscriptions changes it in
     * place before notifying that adapter.
     */
    private var additionalSubscriptions: MutableList<SubscriptionResponseEmailConfigModel> = ArrayList()
    /**
     * Becomes the toggle set of any entry that arrives in showAddDialog with no subscriptions.
     */
    var defaultSubscriptions: List<SubscriptionResponseEnabledModel> = ArrayList()
    private lateinit var addUser: Button
    private lateinit var recyclerView: RecyclerView
    private lateinit var errorView: TextView
    private var adapter: AdditionalSubscriptionAdapter? = null
    /**
     * Holds the sheet opened most recently, so the repository callbacks can close it; each
     * showAddDialog call replaces it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    // Keeps the empty-state view in sync with the adapter contents
    private val adapterDataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            refreshVisibility()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_additional_subscription
    }

    override fun bindViews(view: View) {
        addUser = view.findViewById(R.id.add_button)
        recyclerView = view.findViewById(R.id.recycler)
        errorView = view.findViewById(R.id.error_view)
    }

    /**
     * Attaches whatever adapter is held at this point; that adapter is created in setupListeners.
     */
    override fun setupObservers() {
        val llm = LinearLayoutManager(context)
        recyclerView.layoutManager = llm
        recyclerView.adapter = adapter
    }

    override fun setupViews() {
        addUser.setOnClickListener { view -> onAddClicked(view) }
    }

    /**
     * The fresh model is handled as a new entry by showAddDialog only while its subscriptions list
     * is empty.
     */
    private fun onAddClicked(view: View)
    {
        val sm = SubscriptionResponseEmailConfigModel()
        showAddDialog(sm)
    }

    override fun setupListeners() {
        // The keys match those written in newInstance; with no arguments, null is cast to a
        // non-null list type and the cast throws.
        additionalSubscriptions = arguments?.getSerializable("additionalSubscriptions") as MutableList<SubscriptionResponseEmailConfigModel>
        defaultSubscriptions = arguments?.getSerializable("defaultSubscriptions") as List<SubscriptionResponseEnabledModel>
        // Only onSelect does anything: it opens the sheet for the chosen existing entry.
        adapter = AdditionalSubscriptionAdapter(additionalSubscriptions, object : ItemActionListener<SubscriptionResponseEmailConfigModel> {
            override fun onItemClicked(model: SubscriptionResponseEmailConfigModel) {
            }

            override fun onSelect(model: SubscriptionResponseEmailConfigModel)
            {
                showAddDialog(model)
            }

            fun onItemSelected(model: SubscriptionResponseEmailConfigModel) {
            }
        })
        // Sets the empty state for the initial list, since the observer reacts only to later
        // adapter notifications.
        refreshVisibility()
    }

    private fun showAddDialog(emailSubscriptionModel: SubscriptionResponseEmailConfigModel)
    {
        val dialogView = layoutInflater.inflate(R.layout.dialog_bottom_additional_email_subscription, null)
        val emailEditText = dialogView.findViewById<EditText>(R.id.email_edit_text)
        val saveBtn = dialogView.findViewById<Button>(R.id.dialog_save_button)
        val cancelBtn = dialogView.findViewById<Button>(R.id.dialog_cancel_btn)
        // A model without subscriptions is a new entry: start from the defaults
        if (emailSubscriptionModel.subscriptions.isEmpty())
        {
            cancelBtn.visibility = View.GONE
            // The model now refers to the shared defaults list itself; the copy made below keeps
            // the toggles from changing it.
            emailSubscriptionModel.subscriptions = defaultSubscriptions
        }
        else
        {
            // For an existing entry the address is locked and the second button is shown, which
            // leads to delete.
            emailEditText.isEnabled = false
            cancelBtn.visibility = View.VISIBLE
        }
        // Each toggle is copied into a new object, so whatever the sheet's adapter changes lands
        // on these copies; closing the sheet without saving leaves the model and the defaults as
        // they were.
        val list = emailSubscriptionModel.subscriptions.map { SubscriptionResponseEnabledModel().apply { name = it.name; isEnabled = it.isEnabled } }

        val emailSubscriptionAdapter: EmailSubscriptionAdapter = EmailSubscriptionAdapter(list, {
            onEnabledChanged(it)
        })


        val recyclerView: RecyclerView = dialogView.findViewById(R.id.dialog_recycler)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = emailSubscriptionAdapter

        // A new sheet is built on every call, and the field is overwritten with it.
        bottomSheetDialog = BottomSheetDialog(requireContext())
        emailEditText.setText(emailSubscriptionModel.emailId)
        // The edited copies are passed in, so Save can write them back to the model.
        saveBtn.setOnClickListener { onSaveClicked(emailEditText, emailSubscriptionModel, list) }
        cancelBtn.setOnClickListener { onDeleteClicked(emailSubscriptionModel) }
        bottomSheetDialog?.setContentView(dialogView)
        bottomSheetDialog?.show()
    }

    private fun onEnabledChanged(enabled: Boolean) {
    }

    private fun onSaveClicked(emailEditText: EditText, emailSubscriptionModel: SubscriptionResponseEmailConfigModel, list: List<SubscriptionResponseEnabledModel>)
    {
        if (isBlankText(emailEditText.text.toString()) || !isValidEmail(emailEditText.text.toString())) {
            showError("Enter a valid email")
            return
        }
        emailSubscriptionModel.emailId = emailEditText.text.toString()
        emailSubscriptionModel.type = "email"
        // Copies the toggles again, so the model that is sent does not share objects with the
        // sheet's adapter.
        emailSubscriptionModel.subscriptions = list.map { SubscriptionResponseEnabledModel().apply { name = it.name; isEnabled = it.isEnabled } }
        goBack()
        // The local list changes only when the server answers, through updateSubscriptions.
        saveSubscription(emailSubscriptionModel)
    }

    private fun onDeleteClicked(emailSubscriptionModel: SubscriptionResponseEmailConfigModel) {
        showDeleteConfirmation(emailSubscriptionModel)
    }

    private fun showDeleteConfirmation(emailSubscriptionModel: SubscriptionResponseEmailConfigModel) {
        // The handlers are passed in the same order as the "No" and "Yes" labels, so only "Yes"
        // reaches deletion.
        DialogHelper.showConfirmDialog(
            context,
            "Confirm Delete",
            "Are you sure ?",
            "No",
            "Yes",
            { dialog: DialogInterface?, which: Int ->
                onDeleteCancelled(
                    dialog,
                    which
                )
            },
            { dialog: DialogInterface?, which: Int ->
                onDeleteConfirmed(
                    emailSubscriptionModel, dialog, which
                )
            }
        )
    }

    private fun onDeleteCancelled(dialog: DialogInterface?, which: Int) {

    }

    /**
     * The dialog and button arguments are not used; only the model is passed on.
     */
    private fun onDeleteConfirmed(emailSubscriptionModel: SubscriptionResponseEmailConfigModel, dialog: DialogInterface?, which: Int)
    {
        deleteSubscription(emailSubscriptionModel)
    }

    private fun deleteSubscription(emailSubscriptionModel: SubscriptionResponseEmailConfigModel) {
        showLoading("Deleting...")
        SubscriptionsRepository.deleteAdditionalSubscription(emailSubscriptionModel,
            object : ApiCallback<ResponseModel<SubscriptionResponseModel>> {
                override fun onSuccess(
                    response: ResponseModel<SubscriptionResponseModel>
                ) {
                    dismissLoading()
                    // A response that is not a success leaves the sheet open and the list
                    // unchanged, but the empty state is still refreshed.
                    if (response.isSuccess) {
                        if (bottomSheetDialog?.isShowing == true) {
                            bottomSheetDialog?.dismiss()
                        }
                        updateSubscriptions(response)
                    }
                    refreshVisibility()
                }

                override fun onError(
                    error: VolleyError?,
                    message: String
                ) {
                    dismissLoading()
                    showError(message)
                    refreshVisibility()
                }
            })
    }

    private fun saveSubscription(emailSubscriptionModel: SubscriptionResponseEmailConfigModel)
    {
        showLoading("Saving...")
        // Mirrors deleteSubscription: same loading, sheet and list handling, with only the
        // repository call differing.
        SubscriptionsRepository.postAdditionalSubscription(emailSubscriptionModel, object : ApiCallback<ResponseModel<SubscriptionResponseModel>> {
            override fun onSuccess(response: ResponseModel<SubscriptionResponseModel>) {
                dismissLoading()
                if (response.isSuccess) {
                    if (bottomSheetDialog?.isShowing == true) {
                        bottomSheetDialog?.dismiss()
                    }
                    updateSubscriptions(response)
                }
                refreshVisibility()
            }

            override fun onError(error: VolleyError?, message: String) {
                dismissLoading()
                showError(message)
                refreshVisibility()
            }
        })
    }

    private fun updateSubscriptions(subscriptionResponseModel: ResponseModel<SubscriptionResponseModel>)
    {
        // Null data leaves the current list as it is.
        if (subscriptionResponseModel.getData() != null)
        {
            additionalSubscriptions.clear()
            // Replaces the whole list with the server's list, e.g. 3 local entries and 2 returned
            // leave 2; the !! throws if the data has no additionalSubscriptions list.
            additionalSubscriptions.addAll(subscriptionResponseModel.getData()?.additionalSubscriptions!!)
            // This notification reaches adapterDataObserver while it is registered, which calls
            // refreshVisibility.
            adapter?.notifyDataSetChanged()
        }
    }

    private fun isValidEmail(target: CharSequence?): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    override fun onStart() {
        // The observer is registered only between onStart and onStop, so list changes refresh the
        // empty state only in that period.
        adapter?.registerAdapterDataObserver(adapterDataObserver)
        super.onStart()
    }

    override fun onStop() {
        // Removing an observer that was never registered throws IllegalStateException, which is
        // caught here so that onStop still completes.
        try { adapter?.unregisterAdapterDataObserver(adapterDataObserver) }
        catch (ex: IllegalStateException) { ex.printStackTrace() }
        super.onStop()
    }

    private fun refreshVisibility()
    {
        // An empty list shows errorView in place of the recycler.
        if (additionalSubscriptions.size == 0) {
            errorView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
        else
        {
            errorView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Writes the two lists under the keys that setupListeners reads back.
         */
        fun newInstance(response: ResponseModel<SubscriptionResponseModel>): KLAdditionalSubscriptionsFragment {
            val args = Bundle()
            val fragment = KLAdditionalSubscriptionsFragment()
            // The lists are stored in the Bundle, so a recreated fragment reads them back. Both
            // lists assume getData() returned a value.
            args.putSerializable("additionalSubscriptions", response.getData().additionalSubscriptions.toMutableList() as Serializable)
            // The defaults are stored as they are, while the additional entries were first copied
            // with toMutableList so the fragment can clear and refill them.
            args.putSerializable("defaultSubscriptions", response.getData().defaultSubscriptions as Serializable)
            fragment.arguments = args
            return fragment
        }
    }
}
