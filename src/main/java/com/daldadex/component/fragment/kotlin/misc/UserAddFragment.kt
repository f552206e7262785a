/*
 * Shows a form that adds a new user or edits an existing one, for the user types manager,
 * site-admin, tablet and employee. setupObservers reads the user and type from the arguments
 * bundle, sets which fields show, and builds the house and location checkbox lists from AppCache.
 * It needs the views that bindViews finds, so bindViews must run first. The add button runs
 * validateForm and then saveUser, which fills a UserAddRequestModel through fillRequestModel and
 * sends it through UsersAddEditRepository. Whether the location and house layouts are visible, and
 * which items are selected, decides both what validation requires and what the request carries.
 */
package com.daldadex.component.fragment.kotlin.misc

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.CheckboxTextViewModel
import com.daldadex.repository.requestmodels.UserAddRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.GetUsersResponseItemModel
import com.daldadex.repository.responsemodels.LocationInfoModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.UsersAddEditRepository
import adapters.CheckboxTextAdapter
import api.callback.ApiCallback
import cache.AppCache
import listeners.RefreshCallback
import com.android.volley.VolleyError as ApiError
import java.util.ArrayList

class UserAddFragment : KLBaseFragment() {

    /**
     * Null when adding a user. setupObservers sets it from the "user" argument, and editMode
     * follows from whether it is null.
     */
    private var editingUser: GetUsersResponseItemModel? = null
    /**
     * Set only by newInstance, so it stays null in a fragment rebuilt by the system.
     */
    private var addUserListener: RefreshCallback? = null
    /**
     * Decides whether the request sends an empty id or the user's id, and whether a blank password
     * passes validation.
     */
    private var editMode: Boolean = false

    private lateinit var locationListView: ListView
    private lateinit var housesListView: ListView
    /**
     * Read from the "userType" argument. The when blocks match exact lowercase strings, while
     * validateForm compares with equals(..., true), which ignores case.
     */
    private var userType: String? = null
    private lateinit var headingTextView: TextView
    private lateinit var locationLayout: LinearLayout
    private lateinit var housesLayout: LinearLayout

    private lateinit var showHidePassword: ImageView
    private lateinit var showHideReenterPassword: ImageView
    private lateinit var passwordLayout: RelativeLayout
    private lateinit var reenterPasswordLayout: RelativeLayout
    /**
     * False means the field is masked. Each toggle flips the flag and the field's transformation
     * method together.
     */
    private var passwordVisible = false
    private var reenterPasswordVisible = false
    private lateinit var addUserBtn: Button
    private lateinit var cancelBtn: Button
    private lateinit var userNameEditText: EditText
    private lateinit var userPinEditText: EditText
    private lateinit var nameEdiText: EditText
    private lateinit var phoneEditText: EditText
    private lateinit var emailEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var reenterPasswordEditText: EditText

    /**
     * These are the same objects handed to the CheckboxTextAdapter instances. validateForm and
     * fillRequestModel read isSelected from them, so a rebuilt list must also be set on its
     * adapter.
     */
    private var locationItems: MutableList<CheckboxTextViewModel> = ArrayList()
    /**
     * Replaced in setupObservers only when AppCache holds more than one house. Otherwise it stays
     * empty and the house layout is hidden.
     */
    private var houseItems: MutableList<CheckboxTextViewModel> = ArrayList()

    companion object {
        // The model and type are stored in the arguments bundle, so a fragment rebuilt from its
        // saved state reads them back. The listener stays in a field; a rebuilt fragment, whose
        // field is null, takes it from the user list that opened the form.
        fun newInstance(
            model: GetUsersResponseItemModel?,
            userType: String?,
            addUserListener: RefreshCallback
        ): UserAddFragment {
            val args = Bundle()
            val fragment = UserAddFragment()
            args.putSerializable("user", model)
            args.putString("userType", userType)
            fragment.arguments = args
            fragment.addUserListener = addUserListener
            return fragment
        }
    }

    /**
     * The clicked view is not used. Nothing is sent unless every check in validateForm passes.
     */
    fun onAddClicked(view: View?) {
        if (validateForm()) {
            saveUser()
        }
    }

    fun onCancelClicked(view: View?) {
        clearBackStack()
    }

    /**
     * A null transformation method shows plain text, and a new PasswordTransformationMethod masks
     * it again. The icon is swapped to match the new state.
     */
    fun togglePasswordVisibility(view: View?) {
        if (passwordVisible) {
            passwordEditText.transformationMethod = PasswordTransformationMethod()
            showHidePassword.setImageDrawable(activity?.resources?.getDrawable(R.drawable.ic_password_hidden))
            passwordVisible = false
        } else {
            passwordVisible = true
            passwordEditText.transformationMethod = null
            showHidePassword.setImageDrawable(activity?.resources?.getDrawable(R.drawable.ic_password_visible))
        }
    }

    /**
     * Works like togglePasswordVisibility for the re-enter field, with its own flag and icon, so
     * the two fields toggle on their own.
     */
    fun toggleReenterPasswordVisibility(view: View?) {
        if (reenterPasswordVisible) {
            reenterPasswordEditText.transformationMethod = PasswordTransformationMethod()
            showHideReenterPassword.setImageDrawable(activity?.resources?.getDrawable(R.drawable.ic_password_hidden))
            reenterPasswordVisible = false
        } else {
            reenterPasswordVisible = true
            reenterPasswordEditText.transformationMethod = null
            showHideReenterPassword.setImageDrawable(activity?.resources?.getDrawable(R.drawable.ic_password_visible))
        }
    }

    /**
     * Shows a loading indicator, builds the request and posts it. Both callback paths dismiss the
     * indicator, so each request must reach onSuccess or onError to hide it.
     */
    private fun saveUser() {
        this.showLoading("Saving..")
        val requestModel = UserAddRequestModel()
        // An empty id adds a new user; an existing id updates that user
        val userId = if (editMode) {
            // Only an edit sets _id on the request body as well as passing the id to addUser.
            requestModel._id = editingUser?.id
            editingUser?.id
        } else ""
        fillRequestModel(requestModel)
        val callback: ApiCallback<ResponseModel<GeneralResponseModel>> =
            object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                    // The server message is shown on both success and failure, before the
                    // isSuccess check.
                    showError(response.message)
                    dismissLoading()
                    // Uses the stored listener if there is one, otherwise the refreshCallback of
                    // the first KLManageUserFragment among the activity's fragments. If neither
                    // exists, the refresh is skipped but the fragment still goes back.
                    if (response.isSuccess) {
                        (addUserListener ?: activity?.supportFragmentManager?.fragments
                            ?.filterIsInstance<KLManageUserFragment>()?.firstOrNull()?.refreshCallback)?.onRefresh()
                        goBack()
                        clearBackStack()
                    }
                }

                // The form stays filled, so the user can retry after reading the message.
                override fun onError(error: ApiError?, message: String) {
                    showError(message)
                    dismissLoading()
                }
            }
        UsersAddEditRepository.addUser(userId, requestModel, callback)
    }

    /**
     * A blank value leaves the field as it is. For example, a null phone keeps the field empty
     * instead of showing the text "null".
     */
    private fun setFieldText(editText: EditText?, value: String?) {
        if (!isBlankText(value)) {
            editText?.setText(value)
        }
    }

    // Sizes the list view so that all its rows show without scrolling
    private fun fitListViewHeight(listView: ListView) {
        // Without an adapter there are no rows to measure, so the height is left unchanged.
        val adapter = listView.adapter ?: return
        var totalHeight: Int = listView.paddingTop + listView.paddingBottom
        val numberOfItems = adapter.count
        for (i in 0 until numberOfItems) {
            // A null convertView makes the adapter build a fresh row for each index, so each one
            // is measured on its own.
            val item: View = adapter.getView(i, null as View?, listView)
            if (item is ViewGroup) {
                // Rows that are ViewGroups get WRAP_CONTENT layout params, so measure has params
                // to work from.
                item.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            // Both specs of 0 are MeasureSpec.UNSPECIFIED, so each row reports its natural height.
            item.measure(0, 0)
            totalHeight += item.measuredHeight
        }
        val par = listView.layoutParams
        // There are count minus one dividers between the rows. Example: three rows of 48 px, with
        // 8 px top and bottom padding and a 2 px divider, give 16 + 144 + 4 = 164 px.
        par.height = totalHeight + listView.dividerHeight * (adapter.count - 1)
        listView.layoutParams = par
    }

    /**
     * Copies the form into the request. Checkbox selections are used when their layout is visible;
     * otherwise type-based defaults are used.
     */
    fun fillRequestModel(requestModel: UserAddRequestModel) {
        if (locationLayout.visibility == View.VISIBLE) {
            val locationIds: MutableList<String> = ArrayList()
            for (locationModel in locationItems) {
                if (locationModel.isSelected) {
                    // A selected item with a null value is sent as an empty string.
                    val value = locationModel.value.orEmpty()
                    locationIds.add(value)
                }
            }
            requestModel.locationIds = locationIds
        } else {
            // With the location list hidden, non-admin types get the navigation helper's location
            // id, or an empty string if it is null. site-admin sends no locationIds.
            if (!userType.equals("site-admin", true)) {
                val locationIds: MutableList<String> = ArrayList()
                val locationId = navigationHelper?.locationId
                locationIds.add(locationId.orEmpty())
                requestModel.locationIds = locationIds
            }
        }
        val houseArray: MutableList<String> = ArrayList()
        if (housesLayout.visibility == View.VISIBLE) {
            for (houseModel in houseItems) {
                if (houseModel.isSelected) {
                    val value = houseModel.value.orEmpty()
                    houseArray.add(value)
                }
            }
            requestModel.houses = houseArray
        } else {
            if (!userType.equals("site-admin", true)) {
                // Non-admin users with the house list hidden get the single default house code
                // "boh".
                houseArray.add("boh")
                requestModel.houses = houseArray
            }
        }
        // Each type sends only the fields its form shows. An unmatched type sends only userType.
        when (userType) {
            "manager", "site-admin" -> {
                requestModel.username = userNameEditText.getText().toString()
                requestModel.email = emailEditText.getText().toString()
                requestModel.phone = phoneEditText.getText().toString()
                // A blank password is not put on the request at all.
                if (!isBlankText(passwordEditText.getText().toString())) {
                    requestModel.password = passwordEditText.getText().toString()
                }
                requestModel.name = nameEdiText.getText().toString()
                requestModel.userType = userType
            }
            "employee" -> {
                // Employees send only their PIN and name. Their username, email, phone and
                // password fields are hidden.
                requestModel.pin = userPinEditText.getText().toString()
                requestModel.name = nameEdiText.getText().toString()
                requestModel.userType = userType
            }
            "tablet" -> {
                // Tablet users send a username and optional password, with no name, email or
                // phone.
                requestModel.username = userNameEditText.getText().toString()
                if (!isBlankText(passwordEditText.getText().toString()))
                {
                    requestModel.password = passwordEditText.getText().toString()
                }
                requestModel.userType = userType
            }
            else -> requestModel.userType = userType
        }
    }

    /**
     * The PIN field is hidden by default, and only the employee branch shows it. The location list
     * is hidden when AppCache has no locations or just one, since there is nothing to choose
     * between.
     */
    private fun configureFieldsForUserType() {
        userPinEditText.setVisibility(View.GONE)
        val locations = AppCache.locations
        if (locations == null || locations.size <= 1) {
            locationLayout.setVisibility(View.GONE)
        }
        // Site admins hide both lists, so fillRequestModel sends neither locationIds nor houses
        // for them.
        when (userType) {
            "manager" -> headingTextView.setText("Add Manager")
            "site-admin" -> {
                headingTextView.setText("Add Admin")
                locationLayout.setVisibility(View.GONE)
                housesLayout.setVisibility(View.GONE)
            }
            "tablet" -> {
                headingTextView.setText("Add Fast switch user")
                nameEdiText.setVisibility(View.GONE)
                emailEditText.setVisibility(View.GONE)
                phoneEditText.setVisibility(View.GONE)
            }
            "employee" -> {
                headingTextView.setText("Add Employee")
                userNameEditText.setVisibility(View.GONE)
                userPinEditText.setVisibility(View.VISIBLE)
                emailEditText.setVisibility(View.GONE)
                phoneEditText.setVisibility(View.GONE)
                passwordLayout.setVisibility(View.GONE)
                reenterPasswordLayout.setVisibility(View.GONE)
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, so only one problem is reported at
     * a time. Empty fields get an inline error through setError; the other failures use showError.
     */
    fun validateForm(): Boolean {
        val isTablet = userType.equals("tablet", true)
        if (!isTablet) {
            if (isBlankText(nameEdiText.getText().toString())) {
                nameEdiText.setError("Required")
                return false
            }
        }
        if (!userType.equals("employee", true)) {
            if (isBlankText(userNameEditText.getText().toString())) {
                userNameEditText.setError("Required")
                return false
            }
        }
        if (userType.equals("employee", true)) {
            if (isBlankText(userPinEditText.getText().toString())) {
                userPinEditText.setError("Required")
                return false
            }
        }
        if (userType.equals("employee", true)) {
            // The PIN must be exactly four characters. For example, "123" and "12345" both fail.
            if (userPinEditText.getText().toString().length != 4) {
                showError("Pin must be 4 characters")
                return false
            }
        }
        if (userType.equals("site-admin", true) || userType.equals(
                "manager",
                true
            )
        ) {
            if (isBlankText(emailEditText.getText().toString())) {
                emailEditText.setError("Required")
                return false
            }
        }

        // When editing, an empty password keeps the current one
        if (!userType.equals("employee", true)) {
            // When adding, a blank value in either password field fails here.
            if (isBlankText(passwordEditText.getText().toString()) || isBlankText(
                    reenterPasswordEditText.getText().toString()
                )
            ) {
                if (!editMode) {
                    showError("Password cannot be empty")
                    return false
                }
            }
        }

        if (!userType.equals("employee", true)) {
            val password: String = passwordEditText.getText().toString()
            val reEnterPassword: String = reenterPasswordEditText.getText().toString()
            // Compares the raw text. In edit mode two blank fields are equal and pass, but a
            // filled field with a blank partner fails here.
            if (password != reEnterPassword) {
                showError("Password should match")
                return false
            }
        }
        val isTablet_1: Boolean
        // A hidden location list is not checked, because fillRequestModel supplies the default
        // location instead.
        if (locationLayout.visibility == View.VISIBLE) {
            var isLocationsSelected = false
            var countOfLocationSelected = 0
            for (locationModel in locationItems) {
                if (locationModel.isSelected) {
                    countOfLocationSelected++
                    isLocationsSelected = true
                }
            }
            // Tablets need exactly one location, and the other types need at least one. For
            // example, a tablet with two ticked gets "Please select any one location".
            isTablet_1 = userType.equals("tablet", true)
            if (!isTablet_1) {
                if (!isLocationsSelected) {
                    showError("Please select at least one location")
                    return false
                }
            } else if (countOfLocationSelected != 1) {
                showError("Please select any one location")
                return false
            }
        }
        val isEmployee: Boolean
        if (housesLayout.visibility == View.VISIBLE) {
            var isHouseSelected = false
            var countOfHouseSelected = 0
            for (houseModel in houseItems) {
                if (houseModel.isSelected) {
                    countOfHouseSelected++
                    isHouseSelected = true
                }
            }
            // Employees need exactly one house, and the other types need at least one.
            isEmployee = userType.equals("employee", true)
            if (!isEmployee) {
                if (!isHouseSelected) {
                    showError("Please select at least one house")
                    return false
                }
            } else if (countOfHouseSelected != 1) {
                showError("Please select any one house")
                return false
            }
        }
        return true
    }

    /**
     * Reads the arguments, shapes the form for the type, pre-fills it for an edit and builds both
     * checkbox lists from AppCache.
     */
    override fun setupObservers() {
        editingUser = arguments?.getSerializable("user") as GetUsersResponseItemModel?
        userType = arguments?.getString("userType")
        configureFieldsForUserType()
        // editMode is set only here, so it must run before fillRequestModel and validateForm read
        // it.
        if (editingUser != null) {
            editMode = true
            setFieldText(userNameEditText, editingUser?.username)
            setFieldText(userPinEditText, editingUser?.pin)
            setFieldText(nameEdiText, editingUser?.name)
            setFieldText(phoneEditText, editingUser?.phone)
            setFieldText(emailEditText, editingUser?.email)
            // The username is shown on a grey background and made unfocusable, so it cannot be
            // changed during an edit.
            userNameEditText.setBackgroundResource(R.drawable.rounded_corner_black_border_grey_background)
            userNameEditText.setFocusable(false)
            addUserBtn.setText("SAVE USER")
        }
        // The house list is shown only when there is more than one cached house. Otherwise the
        // layout is hidden and fillRequestModel sends its default.
        if (AppCache.houseItems != null && AppCache.houseItems!!.size > 1) {
            houseItems = ArrayList()
            AppCache.houseItems.orEmpty().forEach { item ->
                val model = CheckboxTextViewModel()
                model.isSelected = false
                model.value = item.code
                model.title = item.name
                if (editMode) {
                    val houseCodes = editingUser?.houses
                    // When editing, the houses the user already has start ticked. The match is by
                    // house code.
                    if (houseCodes != null && houseCodes.contains(item.code)) {
                        model.isSelected = true
                    }
                }
                houseItems.add(model)
            }
            val adapter = CheckboxTextAdapter(requireContext(), R.layout.checkbox_text_item, houseItems)
            housesListView.setAdapter(adapter)
            fitListViewHeight(housesListView)
        } else {
            housesLayout.setVisibility(View.GONE)
        }
        // The location list is built even when configureFieldsForUserType hid its layout. A hidden
        // list is skipped by validation and by the request.
        locationItems = ArrayList()
        val spinnerItems: MutableList<LocationInfoModel> = ArrayList()
        AppCache.locations.orEmpty().forEach { model ->
            val locationModel = CheckboxTextViewModel()
            locationModel.isSelected = false
            locationModel.value = model.locationId
            // The checkbox label is the location model's toString result.
            locationModel.title = model.toString()
            if (editMode) {
                val locationIds = editingUser?.locationIds
                // When editing, locations whose id is in the user's locationIds start ticked.
                if (locationIds != null && locationIds.contains(model.locationId)) {
                    locationModel.isSelected = true
                }
            }
            locationItems.add(locationModel)
        }
        val adapter = CheckboxTextAdapter(requireContext(), R.layout.checkbox_text_item, locationItems)
        locationListView.setAdapter(adapter)
        fitListViewHeight(locationListView)
    }

    override fun setupListeners() {

    }

    /**
     * Connects the buttons and the eye icons to the public click handlers.
     */
    override fun setupViews() {
        addUserBtn.setOnClickListener { onAddClicked(it) }
        cancelBtn.setOnClickListener { onCancelClicked(it) }
        showHidePassword.setOnClickListener { togglePasswordVisibility(it) }
        showHideReenterPassword.setOnClickListener { toggleReenterPasswordVisibility(it) }
    }

    /**
     * Every lateinit view field is assigned here. Using any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun bindViews(view: View) {
        addUserBtn = view.findViewById(R.id.add_user)
        cancelBtn = view.findViewById(R.id.cancel)
        userNameEditText = view.findViewById(R.id.user_name_edit_text)
        userPinEditText = view.findViewById(R.id.user_pin_edit_text)
        nameEdiText = view.findViewById(R.id.name_edit_text)
        phoneEditText = view.findViewById(R.id.phone_edit_text)
        emailEditText = view.findViewById(R.id.email_edit_text)
        passwordEditText = view.findViewById(R.id.password_edit_text)
        passwordLayout = view.findViewById(R.id.password_layout)
        reenterPasswordEditText = view.findViewById(R.id.repassword_edit_text)
        reenterPasswordLayout = view.findViewById(R.id.repassword_layout)
        locationListView = view.findViewById(R.id.list_view)
        housesListView = view.findViewById(R.id.list_view_house)
        headingTextView = view.findViewById(R.id.heading)
        locationLayout = view.findViewById(R.id.location_layout)
        housesLayout = view.findViewById(R.id.houses_layout)
        showHidePassword = view.findViewById(R.id.show_hide_password)
        showHideReenterPassword = view.findViewById(R.id.show_hide_reenter_password)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_add_user
    }


}
