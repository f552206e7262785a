/*
 * Shows the users returned by UsersAddEditRepository as a list that can be filtered by location
 * and search text, and lets the user delete an entry after confirming or open the add/edit screen
 * for one. setupListeners builds the adapter over userList and starts loadUsers. loadUsers refills
 * that same list, then rebuilds the location spinner, whose listener sets selectedLocationId.
 * refreshList passes the location id and the typed text to the adapter's filter. setupObservers
 * attaches whatever userAdapter holds, so it must run after setupListeners has created it.
 */
package com.daldadex.component.fragment.kotlin.misc

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.session.SessionStore
import app.settings.DialogHelper
import api.callback.ApiCallback
import adapters.StyledArrayAdapter
import adapters.ThemedArrayAdapter
import adapters.UserListAdapter
import cache.AppCache
import com.daldadex.R
import com.daldadex.component.customview.MontserratRegularTextView
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.GetUserResponseModel
import com.daldadex.repository.responsemodels.GetUsersResponseItemModel
import com.daldadex.repository.responsemodels.LocationInfoModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.UsersAddEditRepository
import listeners.ItemActionListener
import listeners.RefreshCallback
import com.android.volley.VolleyError as ApiError

class KLManageUserFragment : KLBaseFragment() {

    /**
     * loadUsers clears and refills this same list object, then notifies the adapter that was given
     * it in setupListeners.
     */
    private var userList: MutableList<GetUsersResponseItemModel> = mutableListOf()
    /**
     * An empty string means no location filter (the "ALL LOCATIONS" entry). Otherwise it holds the
     * locationId of the chosen spinner item, which is passed to the adapter through setSearchText.
     */
    private var selectedLocationId = ""
    /**
     * Set to true only when AppCache.locationItems has more than one entry. It is read once, when
     * the adapter is built.
     */
    private var showLocations = false

    private lateinit var recyclerView: RecyclerView
    private lateinit var locationSpinner: Spinner
    private lateinit var fab: Button
    private lateinit var searchEditText: EditText
    private lateinit var clearSearchButton: Button

    /**
     * Stays null until setupListeners runs. Every use goes through ?., so calls before then do
     * nothing.
     */
    private var userAdapter: UserListAdapter? = null

    // Handed to UserAddFragment, or taken by one the system rebuilt, so it can trigger a reload of
    // the user list
    val refreshCallback = object : RefreshCallback {
        override fun onRefresh() {
            loadUsers()
        }
    }

    override fun getLayoutResId() = R.layout.fragment_manage_user

    /**
     * The lateinit views must be bound here before setupViews or setupObservers touch them.
     */
    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler)
        locationSpinner = view.findViewById(R.id.spinner)
        fab = view.findViewById(R.id.add_button)
        searchEditText = view.findViewById(R.id.search_edit_text)
        clearSearchButton = view.findViewById(R.id.clear_search_button)
    }

    override fun setupViews() {
        fab.setOnClickListener { showAddUserDialog() }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            // Every keystroke reapplies the filter, using the currently selected location as well.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) { refreshList() }
            override fun afterTextChanged(editable: Editable) {}
        })
        // Setting the text to "" fires onTextChanged, so clearing the box also re-runs refreshList
        // with an empty query.
        clearSearchButton.setOnClickListener { searchEditText.setText("") }
    }

    override fun setupListeners() {
        // A new list is created before the adapter is built, so the adapter and loadUsers share
        // this instance.
        userList = mutableListOf()

        // If locationItems is null or has a single entry, showLocations stays false.
        AppCache.locationItems?.let {
            if (it.size > 1) { showLocations = true }
        }
        userAdapter = UserListAdapter(activity, showLocations, userList, object : ItemActionListener<GetUsersResponseItemModel> {
            override fun onDelete(item: GetUsersResponseItemModel) { showDeleteConfirmation(item) }
            override fun onEdit(item: GetUsersResponseItemModel) { openEditUser(item) }
            fun onSetAsAdmin(item: GetUsersResponseItemModel) {}
        })
        loadUsers()
    }

    /**
     * Uses a vertical LinearLayoutManager. Nested scrolling is turned off, so the list scrolls
     * with its parent.
     */
    override fun setupObservers() {
        val mLayoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = userAdapter
        recyclerView.isNestedScrollingEnabled = false
    }

    /**
     * Both filter inputs are read at call time. Any change to the location or the search text must
     * call this for the list to follow.
     */
    private fun refreshList() {
        userAdapter?.setSearchText(selectedLocationId)
        userAdapter?.filter?.filter(searchEditText.text.toString())
    }

    /**
     * Empty handler for "No", so cancelling leaves the list and the server untouched.
     */
    private fun onDeleteCancelled(dialog: DialogInterface, which: Int) {}

    /**
     * dialog and which are not used here. After a confirmed delete, the whole list is fetched
     * again rather than removing the item locally.
     */
    private fun deleteUser(data: GetUsersResponseItemModel, dialog: DialogInterface, which: Int) {
        showLoading("Deleting..")
        UsersAddEditRepository.deleteUser(data.id, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(model: ResponseModel<GeneralResponseModel>) {
                dismissLoading()
                if (model.isSuccess()) {
                    loadUsers()
                } else {
                    // When the server answers but reports failure, a generic error is shown and
                    // the list is left as it was.
                    showError("Something went wrong!")
                }
            }

            override fun onError(error: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }
        })
    }

    private fun openEditUser(data: GetUsersResponseItemModel) {
        // Passes the item, its own userType and refreshCallback, so the edit screen can reload
        // this list when it finishes.
        navigateToFragment(UserAddFragment.newInstance(data, data.userType, refreshCallback), "userAdd")
    }

    /**
     * Runs from setup, after a delete and through refreshCallback. The loader is dismissed on both
     * success and error, but the spinner is rebuilt only on the success path.
     */
    private fun loadUsers() {
        showLoading("Fetching..")
        UsersAddEditRepository.getUsers(object : ApiCallback<ResponseModel<GetUserResponseModel>> {
            override fun onSuccess(model: ResponseModel<GetUserResponseModel>) {

                // If isSuccess() is false, userList keeps its old contents, but the spinner below
                // is still rebuilt.
                if (model.isSuccess()) {
                    // When the list is null or empty, userList is cleared and the adapter is
                    // notified.
                    if (!model.getData().list.isNullOrEmpty()) {
                        userList.clear()
                        model.getData().list!!.forEach {
                            // Users whose userType is null are dropped from the list entirely.
                            if (it.userType != null) {
                                // Comma-separated names of the user's locations
                                val builderx = StringBuilder()
                                if (it.locationIds != null) {
                                    val array = it.locationIds
                                    if (!array.isNullOrEmpty()) {
                                        // Each id is matched by a linear scan of
                                        // AppCache.locations, and the first match's name is used.
                                        // Ids with no match add nothing. For example, ids [a, b]
                                        // where only a maps to "North" give "North,".
                                        it.locationIds!!.forEach {
                                            for (locationItem in AppCache.locations ?: emptyList()) {
                                                if (locationItem.locationId == it) {
                                                    builderx.append(locationItem.locationName).append(",")
                                                    break
                                                }
                                            }
                                        }
                                        // Strips the trailing comma, so "North," becomes "North".
                                        // If nothing matched, the builder is empty and locations
                                        // keeps whatever value it had.
                                        if (builderx.length > 1) {
                                            it.locations = builderx.substring(0, builderx.length - 1)
                                        }
                                    }
                                }
                                // Houses are joined the same way: [12, 14] builds "12,14," and is
                                // stored as "12,14".
                                val builder = StringBuilder()
                                if (it.houses != null) {
                                    val array = it.houses
                                    if (!array.isNullOrEmpty()) {
                                        it.houses!!.forEach { house ->
                                            builder.append(house).append(",")
                                        }
                                        if (builder.length > 1) {
                                            it.housesString = builder.substring(0, builder.length - 1)
                                        }
                                    }
                                }
                                userList.add(it)
                            }
                        }
                        userAdapter?.notifyDataSetChanged()
                    } else {
                        userList.clear()
                        userAdapter?.notifyDataSetChanged()
                    }
                }
                dismissLoading()
                // Rebuilding the spinner resets selectedLocationId to "", so a previously chosen
                // location is dropped after each reload.
                populateLocationSpinner()
            }

            override fun onError(error: ApiError?, message: String) {
                showError(message)
                dismissLoading()
            }
        })
    }

    /**
     * Prepends a placeholder LocationInfoModel named "ALL LOCATIONS" to a copy of the cached
     * locations. Spinner position 0 therefore means no location filter, and position n maps to
     * cached location n-1.
     */
    private fun populateLocationSpinner() {

        AppCache.locations?.let {
            var locations = it.toMutableList()
            val all = LocationInfoModel()
            all.locationName = "ALL LOCATIONS"
            locations.add(0, all)
            val adapter = StyledArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, locations)
            locationSpinner.adapter = adapter
            // Keeps the stored filter consistent with the new adapter, which starts at position 0.
            selectedLocationId = ""
            // The listener is attached in a posted runnable, after this call returns. Each reload
            // replaces the previous listener.
            locationSpinner.post { attachLocationListener() }
        } ?: run { // If the cached data is not available
            showError("Something went wrong!")
            clearBackStack()
        }
    }

    private fun attachLocationListener() {
        locationSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Reads the spinner's own selected position and item rather than the callback
                // arguments. Position 0 is the placeholder and maps to "".
                if (locationSpinner.selectedItemPosition == 0) {
                    selectedLocationId = ""
                    refreshList()
                } else {
                    selectedLocationId = ((locationSpinner.selectedItem) as LocationInfoModel).locationId
                    refreshList()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun showDeleteConfirmation(data: GetUsersResponseItemModel) {
        // "Yes" calls deleteUser with the item captured here.
        DialogHelper.showConfirmDialog(activity, "Confirm Delete", "Are you sure ?", "No", "Yes", { dialog, which -> onDeleteCancelled(dialog, which) }, { dialog, which -> deleteUser(data, dialog, which) })
    }

    /**
     * The options offered depend on the session's userType. "site-admin" sees five entries and
     * "manager" sees four. Any other type gets an empty list, so the dialog shows only its title.
     */
    private fun showUserTypeDialog() {
        val builderSingle = AlertDialog.Builder(requireContext())
        builderSingle.setTitle("Choose type of user you want to create")

        val titleView = MontserratRegularTextView(activity)

        titleView.text = "Choose type of user you want to create"
        titleView.setPadding(10, 20, 10, 10)
        titleView.gravity = Gravity.CENTER
        titleView.setTextColor(requireActivity().resources.getColor(R.color.black_text_colour))
        titleView.textSize = 16F
        builderSingle.setCustomTitle(titleView)

        var allowedTypes: Array<String> = arrayOf()
        // Needs a logged-in user: if getUserData() returns null, this line throws.
        val loginResponseModel = SessionStore.requireInstance().getUserData()!!
        if ((loginResponseModel.userType ?: "") == ("site-admin")) {
            allowedTypes = arrayOf("Employee", "Manager", "Admin", "Fast Switch User", "Cancel")
        } else if ((loginResponseModel.userType ?: "") == ("manager")) {
            allowedTypes = arrayOf("Employee", "Manager", "Fast Switch User", "Cancel")
        }

        val allowedTypesList = allowedTypes.toList()

        val arrayAdapter = ThemedArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, allowedTypesList)
        builderSingle.setAdapter(arrayAdapter) { dialog, which ->
            val item = allowedTypesList[which]
            when (item) {
                "Admin" -> {
                    navigateToFragment(UserAddFragment.newInstance(null, "site-admin", refreshCallback), "Add user")
                }

                "Employee" -> {
                    navigateToFragment(UserAddFragment.newInstance(null, "employee", refreshCallback), "Add user")
                }

                "Manager" -> {
                    navigateToFragment(UserAddFragment.newInstance(null, "manager", refreshCallback), "Add user")
                }

                "Fast Switch User" -> {
                    navigateToFragment(UserAddFragment.newInstance(null, "tablet", refreshCallback), "Add user")
                }

                "Cancel" -> {
                    dialog.dismiss()
                }
            }

        }
        val dialog = builderSingle.create()
        // listView is taken from the created dialog, so it can be styled before show().
        val listView = dialog.listView
        listView.divider = ColorDrawable(Color.GRAY)
        listView.dividerHeight = 1
        dialog.show()
        // The window background is set after show(). The code relies on window being non-null at
        // that point.
        val window = dialog.window
        window!!.setBackgroundDrawableResource(R.drawable.rounded_corner_white_background)
    }

    /**
     * The only entry point to the type dialog, called from the add button.
     */
    private fun showAddUserDialog() {
        showUserTypeDialog()
    }

}
