/*
 * Shows a form for creating a contract or editing one passed in, and sends the result through
 * MiscRepository.postContract. newInstance puts the contract type list under "types" and an
 * optional ContractsViewModel under "contract". setupListeners builds every spinner adapter from
 * these and from AppCache. fillFromContract then copies an existing contract into the fields, so
 * it needs those adapters to be in place first. The day/month spinner refills the alertValues list
 * behind valueSpinner, and the type spinner reveals a free-text field for Other; on submit,
 * validateForm gates submitContract, which copies only non-blank fields into a
 * ContractAddRequestModel.
 */
package com.daldadex.component.fragment.kotlin.contract

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import cache.AppCache
import app.session.TokenStore
import app.settings.PreferenceStore
import adapters.ColoredArrayAdapter
import adapters.GenericSpinnerAdapter
import adapters.HideLastStringAdapter
import adapters.StyledArrayAdapter
import api.callback.ApiCallback
import com.android.volley.VolleyError as ApiError
import com.daldadex.R
import com.daldadex.component.customview.DateTimeButtonSelector
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.ContractsViewModel
import com.daldadex.repository.requestmodels.ContractAddRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.LocationInfoModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.MiscRepository

/**
 * The overridden hooks share the lateinit views, so bindViews must run before any other hook, and
 * setupListeners must run before setupObservers because fillFromContract matches against the
 * adapters it creates.
 */
class KLContractAddOrEditFragment : KLBaseFragment() {

    /**
     * Type names from the "types" argument, with a trailing placeholder entry appended in
     * setupListeners.
     */
    private lateinit var contractTypes: ArrayList<String>
    /**
     * Set only when an existing contract is loaded; submitContract sends it as _id, so a non-null
     * value is what separates an edit request from a new one in this code.
     */
    private var contractId: String? = null
    private var valueAdapter: GenericSpinnerAdapter<String>? = null
    /**
     * Backing list for valueSpinner; it is cleared and refilled in place, never reassigned, and
     * each refill is followed by valueAdapter.notifyDataSetChanged so the spinner redraws.
     */
    private var alertValues: MutableList<String> = mutableListOf()
    private lateinit var supplierNameEditText: EditText

    private lateinit var addressEditText: EditText
    private lateinit var telephoneEditText: EditText
    private lateinit var emailEditText: EditText
    private lateinit var contractNumberEditText: EditText
    private lateinit var contractDetailsEditText: EditText
    private lateinit var costEditText: EditText
    private lateinit var submitButton: Button
    private lateinit var typeSpinner: Spinner
    private lateinit var dayMonthSpinner: Spinner
    private lateinit var valueSpinner: Spinner
    private lateinit var startDateSelector: DateTimeButtonSelector
    private lateinit var endDateSelector: DateTimeButtonSelector
    private lateinit var dueDateSelector: DateTimeButtonSelector
    /**
     * Visible only while Other is the chosen type; when non-blank, its text overrides the type
     * spinner in submitContract.
     */
    private lateinit var otherTypeEditText: EditText
    private lateinit var paymentFrequencySpinner: Spinner
    private lateinit var nameEditText: EditText
    private lateinit var locationSpinner: Spinner

    override fun getLayoutResId(): Int {
        return R.layout.fragment_contract_add_or_edit
    }

    override fun setupViews() {
        submitButton.setOnClickListener { this.onSubmitClicked(it) }
    }

    private fun onSubmitClicked(view: View?) {
        // Nothing is sent and no loading is shown unless every check passes; validateForm has
        // already shown the message for the first failed check.
        if (this.validateForm()) {
            submitContract()
        }
    }

    private fun setupTypeSpinnerListener() {
        this.typeSpinner.onItemSelectedListener = object : OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The field is cleared on every selection, so any selection event reaching this
                // listener also wipes text typed or filled in for Other; the match on "other"
                // ignores case.
                val selectedValue = typeSpinner.selectedItem.toString()
                if (selectedValue.equals("other", ignoreCase = true)) {
                    otherTypeEditText.setText("")
                    otherTypeEditText.setVisibility(View.VISIBLE)
                } else {
                    otherTypeEditText.setText("")
                    otherTypeEditText.setVisibility(View.GONE)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    fun fillFromContract() {
        val bundle = arguments
        if (bundle != null) {
            // A missing or null "contract" argument leaves every field at the defaults from
            // setupListeners, which is the add case.
            val contract = bundle.getSerializable(
                "contract"
            ) as ContractsViewModel?
            if (contract != null) {
                this.contractId = contract._id

                // The day or month value list is loaded here at once rather than left to the
                // dayMonthSpinner listener, so the dueValue lookup below can find the value in
                // valueSpinner. Index 1 assumes the second alert_mode entry is the month option.
                if (contract.dueType != null && contract.dueType
                        .equals("month", ignoreCase = true)
                ) {
                    this.dayMonthSpinner.setSelection(1)
                    this.alertValues.clear()
                    this.alertValues
                        .addAll(
                            listOf<String>(
                                *this.resources.getStringArray(R.array.alert_month_value)
                            )
                        )
                    this.valueAdapter
                        ?.notifyDataSetChanged()
                } else if (contract.dueType != null && contract.dueType
                        .equals("day", ignoreCase = true)
                ) {
                    // The day branch does not move dayMonthSpinner, so it relies on the selection
                    // setupListeners left there, position 0.
                    this.alertValues.clear()
                    this.alertValues
                        .addAll(
                            listOf<String>(
                                *this.resources.getStringArray(R.array.alert_day_value)
                            )
                        )
                    this.valueAdapter
                        ?.notifyDataSetChanged()
                }

                // Blank or null values are skipped, so those fields stay empty instead of showing
                // placeholder text.
                setTextIfPresent(contract.name, nameEditText)
                setTextIfPresent(contract.supplierName, supplierNameEditText)
                setTextIfPresent(contract.supplierAddress, addressEditText)
                setTextIfPresent(contract.supplierTelephoneNumber, telephoneEditText)
                setTextIfPresent(contract.supplierEmail, emailEditText)
                setTextIfPresent(contract.contractNumber, contractNumberEditText)
                setTextIfPresent(contract.contractDetails, contractDetailsEditText)
                setTextIfPresent(contract.cost, this.costEditText)

                // Location, payment frequency and type are matched against the adapters' current
                // items, so these calls only work after setupListeners has set the adapters.
                selectLocation(contract.locationId, this.locationSpinner)
                selectSpinnerItem(contract.paymentFrequency, this.paymentFrequencySpinner)
                selectTypeOrOther(contract.typeOfContract, this.typeSpinner)

                setDateIfPresent(contract.startDate, this.startDateSelector)
                setDateIfPresent(contract.endDate, this.endDateSelector)
                // The date strings are passed unchanged to setSelectedDateObj; a blank date leaves
                // that selector as it was.
                setDateIfPresent(contract.dueDate, this.dueDateSelector)

                // Pre-select dueValue in valueSpinner
                selectSpinnerItem(contract.dueValue, valueSpinner)
            }
        }
    }

    fun setDateIfPresent(value: String?, selector: DateTimeButtonSelector) {
        if (!isBlankText(value)) {
            selector.setSelectedDateObj(value)
        }
    }

    /**
     * The parameter is nullable but asserted non-null, so a caller must pass a bound view whenever
     * the value is non-blank.
     */
    fun setTextIfPresent(value: String?, editText: EditText?) {
        if (!isBlankText(value)) {
            editText!!.setText(value)
        }
    }

    /**
     * Matches by locationId rather than by display text: the trimmed id is compared, ignoring
     * case, with each item's locationId, and the first match is selected. Every item is cast to
     * LocationInfoModel, so this only suits locationSpinner. With no match, the selection stays at
     * position 0 or at the stored preference chosen in setupListeners.
     */
    fun selectLocation(selectedValue: String?, spinner: Spinner) {
        if (!isBlankText(selectedValue)) {
            val spinnerCount = spinner.getAdapter().getCount()

            for (i in 0..<spinnerCount) {
                if (selectedValue!!.trim { it <= ' ' }.equals(
                        (spinner.getAdapter().getItem(i) as LocationInfoModel).locationId,
                        ignoreCase = true
                    )
                ) {
                    spinner.setSelection(i)
                    break // Exit the loop once we find a match
                }
            }
        } else {
            // A business-wide contract has no locationId, nor has the "Business wide" entry.
            for (i in 0..<spinner.getAdapter().getCount()) {
                if (isBlankText((spinner.getAdapter().getItem(i) as LocationInfoModel).locationId)) {
                    spinner.setSelection(i)
                    break
                }
            }
        }
    }

    /**
     * Compares the trimmed value, ignoring case, with each item's toString and selects the first
     * match. For example, a dueValue of " 15" selects the item "15". A blank value or no match
     * leaves the selection unchanged.
     */
    fun selectSpinnerItem(selectedValue: String?, spinner: Spinner) {
        if (!isBlankText(selectedValue)) {
            val spinnerCount = spinner.getAdapter().getCount()

            for (i in 0..<spinnerCount) {
                if (selectedValue!!.trim { it <= ' ' }.equals(spinner.getAdapter().getItem(i).toString(), ignoreCase = true)) {
                    spinner.setSelection(i)
                    break // Exit the loop once we find a match
                }
            }
        }
    }

    /**
     * Works like selectSpinnerItem, but an unknown type becomes free text. For a typeOfContract of
     * "Cleaning" that is not in the list, the field gets "Cleaning" and is shown, and the spinner
     * moves to the item equal to "other" ignoring case. If no such item exists, the text is still
     * set but the spinner does not move.
     */
    fun selectTypeOrOther(selectedValue: String?, spinner: Spinner) {
        if (!isBlankText(selectedValue)) {
            var itemSelected = false
            // Try to select the item in the spinner
            val spinnerCount = spinner.getAdapter().getCount()

            for (i in 0..<spinnerCount) {
                if (selectedValue!!.trim { it <= ' ' }.equals(spinner.getAdapter().getItem(i).toString(), ignoreCase = true)) {
                    spinner.setSelection(i)
                    itemSelected = true
                    break // Exit the loop once we find a match
                }
            }


            // If no match found, set the 'Other' option
            if (!itemSelected) {
                // The untrimmed value is copied, so any surrounding spaces reach the field.
                this.otherTypeEditText.setText(selectedValue)
                this.otherTypeEditText.setVisibility(View.VISIBLE)

                // Set the selection to the 'Other' option
                val spinnerCount2 = spinner.getAdapter().getCount()
                for (i in 0..<spinnerCount2) {
                    if ("other".trim { it <= ' ' }.equals(spinner.getAdapter().getItem(i).toString(), ignoreCase = true)) {
                        spinner.setSelection(i)
                        break // Exit the loop once we find a match
                    }
                }
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing a single message; only type,
     * supplier name and contract number are required here.
     */
    fun validateForm(): Boolean {
        // A position equal to the adapter count is the placeholder position chosen in
        // setupListeners, so it means no type was picked.
        if (this.typeSpinner.getSelectedItemPosition() == this.typeSpinner.getAdapter().getCount()) {
            showError("Please select Contract Type")
            return false
        }
        if (isBlankText(this.supplierNameEditText.getText().toString())) {
            showError("Please enter supplier name")
            return false
        }
        if (isBlankText(this.contractNumberEditText.getText().toString())) {
            showError("Please enter contract number")
            return false
        }
        return true
    }

    override fun setupObservers() {
        // Loading the contract here relies on the adapters from setupListeners already being set.
        this.fillFromContract()
    }

    /**
     * Each lateinit view used by the other hooks is assigned only here, so this must run before
     * them.
     */
    override fun bindViews(view: View) {
        this.locationSpinner = view.findViewById(R.id.spinner_location)
        this.typeSpinner = view.findViewById(R.id.spinner_type)
        this.dayMonthSpinner = view.findViewById(R.id.spinner_day_month)
        this.valueSpinner = view.findViewById(R.id.spinner_value)
        this.supplierNameEditText = view.findViewById(R.id.supplier_name)
        this.addressEditText = view.findViewById(R.id.supplier_address)
        this.telephoneEditText = view.findViewById(R.id.supplier_telephone)
        this.emailEditText = view.findViewById(R.id.supplier_email)
        this.contractNumberEditText = view.findViewById(R.id.contract_number)
        this.contractDetailsEditText = view.findViewById(R.id.contract_details)
        this.costEditText = view.findViewById(R.id.cost_edit_text)
        this.submitButton = view.findViewById(R.id.fragment_contract_add_button)
        this.otherTypeEditText = view.findViewById(R.id.other)
        this.paymentFrequencySpinner = view.findViewById(R.id.spinner_payment_frequency)
        this.nameEditText = view.findViewById(R.id.name_edit_text)
        this.startDateSelector = view.findViewById(R.id.start_date_selector)
        this.endDateSelector = view.findViewById(R.id.end_date_selector)
        this.dueDateSelector = view.findViewById(R.id.due_date_selector)
    }

    override fun setupListeners() {
        // Initialize contract types
        this.contractTypes = arguments?.getStringArrayList("types") as ArrayList<String>
        this.contractTypes.add("Select Type of contract..")

        // Set up typeSpinner adapter
        val typeAdapter = context?.let {
            HideLastStringAdapter(
                it,
                android.R.layout.simple_spinner_item,
                contractTypes.toTypedArray()
            )
        }
        typeSpinner.setAdapter(typeAdapter)
        // Selecting the adapter count puts the spinner on the placeholder position, which
        // validateForm and submitContract read as no choice; without a context the adapter is null
        // and 0 is used.
        typeSpinner.setSelection(typeAdapter?.getCount() ?: 0)
        // The type listener is attached in a posted runnable, so it is set only after the setup
        // calls queued in this pass have run.
        typeSpinner.post(Runnable {
            this@KLContractAddOrEditFragment.setupTypeSpinnerListener()
        })

        // Set up dayMonthSpinner adapter
        val dayMonthAdapter = context?.let {
            ColoredArrayAdapter(
                it,
                android.R.layout.simple_spinner_item,
                resources.getStringArray(R.array.alert_mode)
            )
        }
        dayMonthSpinner.setAdapter(dayMonthAdapter)

        // Initialize alertValues and valueAdapter
        this.alertValues.clear()
        // Defaults shown before any day/month choice; the listener below replaces them whenever it
        // fires for a mode.
        this.alertValues.addAll(mutableListOf("10", "15", "30"))
        this.valueAdapter = context?.let {
            GenericSpinnerAdapter<String>(it, android.R.layout.simple_spinner_item, alertValues)
        }
        this.valueSpinner.setAdapter(this.valueAdapter)

        // Set up dayMonthSpinner listener
        dayMonthSpinner.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only an entry equal to "days", ignoring case, loads day values; every other
                // entry loads month values.
                val selectedValue = dayMonthSpinner.getSelectedItem().toString()
                if (selectedValue.equals("days", ignoreCase = true)) {
                    this@KLContractAddOrEditFragment.alertValues.clear()
                    this@KLContractAddOrEditFragment.alertValues.addAll(
                        mutableListOf<String>(
                            *this@KLContractAddOrEditFragment.resources.getStringArray(R.array.alert_day_value)
                        )
                    )
                } else {
                    this@KLContractAddOrEditFragment.alertValues.clear()
                    this@KLContractAddOrEditFragment.alertValues.addAll(
                        mutableListOf<String>(
                            *this@KLContractAddOrEditFragment.resources.getStringArray(R.array.alert_month_value)
                        )
                    )
                }

                // Notify adapter to refresh UI
                valueAdapter?.notifyDataSetChanged()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        // Selects the first alert_mode entry; when the listener fires for it, alertValues is
        // refilled and the 10/15/30 defaults are replaced.
        dayMonthSpinner.setSelection(0)

        // Set up paymentFrequencySpinner adapter
        val paymentAdapter = context?.let {
            HideLastStringAdapter(
                it,
                android.R.layout.simple_spinner_item,
                resources.getStringArray(R.array.payment_frequency)
            )
        }
        paymentFrequencySpinner.setAdapter(paymentAdapter)
        // Same placeholder rule as the type spinner: a position equal to the count means no
        // frequency is chosen.
        paymentFrequencySpinner.setSelection(paymentAdapter?.getCount() ?: 0)

        val styledAdapterData: MutableList<LocationInfoModel> = ArrayList<LocationInfoModel>()
        val tokenStore: TokenStore = TokenStore()
        val userType = tokenStore.getSession()?.userType
        // Only site-admin sessions get a leading "Business wide" entry, and only when cached
        // locations exist; it has no locationId set, which selectLocation uses to recognise a
        // business-wide contract.
        if (!isBlankText(userType) && userType!!.equals("site-admin", ignoreCase = true)) {
            if (AppCache.locations != null) {
                val profile = LocationInfoModel()
                profile.locationName = "Business wide"
                styledAdapterData.add(profile)
            }
        }
        if (AppCache.locations != null) {
            for (location in AppCache.locations!!) {
                styledAdapterData.add(location)
            }
        }
        val styledAdapter: StyledArrayAdapter<LocationInfoModel>? = context?.let {
            StyledArrayAdapter<LocationInfoModel>(
                it,
                android.R.layout.simple_spinner_item,
                styledAdapterData
            )
        }

        this.locationSpinner.setAdapter(styledAdapter)
        this.locationSpinner.setSelection(0)

        // When preferences hold a location id, every entry is compared with it, and each match is
        // selected and stored as AppCache.businessName; there is no break, so the last match wins.
        if (!isBlankText(activity?.let { PreferenceStore.fromContext(it).locationId })) {
            for (i in 0 until styledAdapterData.size) {
                if (styledAdapterData.get(i).locationId == activity?.let {
                        PreferenceStore.fromContext(it).locationId
                    }
                ) {
                    this.locationSpinner.setSelection(i)
                    AppCache.businessName = styledAdapterData.get(i).locationName
                }
            }
        }
    }


    /**
     * Expects validateForm to have passed; the loading indicator shown here is dismissed by both
     * callbacks.
     */
    fun submitContract() {
        // Show loading
        this.showLoading("Saving...")

        // Build the request model
        val requestModel = ContractAddRequestModel()

        // Set contract ID if available
        if (!isBlankText(this.contractId)) {
            requestModel._id = this.contractId!!
        }

        // Set location ID if selected
        if (this.locationSpinner.getSelectedItemPosition() !=
            this.locationSpinner.getAdapter().getCount()
        ) {
            // Any selected entry sends its locationId; for the Business wide entry that is the
            // unset locationId it was created with.
            requestModel.locationId =
                (locationSpinner.getSelectedItem() as LocationInfoModel).locationId
        }

        // Set contract name if provided
        if (!isBlankText(this.nameEditText.getText().toString())) {
            requestModel.name = this.nameEditText.getText().toString()
        }

        // Set contract type (either 'other' or selected type from spinner)
        if (!isBlankText(this.otherTypeEditText.getText().toString())) {
            // Free text for Other takes priority; if Other is selected but the field is blank, the
            // spinner's own text for that item is sent as the type.
            requestModel.typeOfContract = this.otherTypeEditText.getText().toString()
        } else {
            requestModel.typeOfContract = this.typeSpinner.getSelectedItem().toString()
        }

        // Set supplier details
        if (!isBlankText(this.supplierNameEditText.getText().toString())) {
            requestModel.supplierName = this.supplierNameEditText.getText().toString()
        }
        if (!isBlankText(this.addressEditText.getText().toString())) {
            requestModel.supplierAddress = this.addressEditText.getText().toString()
        }
        if (!isBlankText(this.telephoneEditText.getText().toString())) {
            requestModel.supplierTelephoneNumber =
                this.telephoneEditText.getText().toString()
        }
        if (!isBlankText(this.emailEditText.getText().toString())) {
            requestModel.supplierEmail = this.emailEditText.getText().toString()
        }

        // Set contract numbers and details
        if (!isBlankText(this.contractNumberEditText.getText().toString())) {
            requestModel.contractNumber = this.contractNumberEditText.getText().toString()
        }
        if (!isBlankText(this.contractDetailsEditText.getText().toString())) {
            requestModel.contractDetails = this.contractDetailsEditText.getText().toString()
        }

        // Set cost if provided
        if (!isBlankText(this.costEditText.getText().toString())) {
            requestModel.cost = this.costEditText.getText().toString()
        }

        // Set start date if available
        if (!isBlankText(this.startDateSelector.getSelectedDateString())) {
            requestModel.startDate = this.startDateSelector.getSelectedDateString()
        }

        // Set end date if available
        if (!isBlankText(this.endDateSelector.getSelectedDateString())) {
            requestModel.endDate = this.endDateSelector.getSelectedDateString()
        }

        // Set due date, type, value, and alert settings if due date is set
        if (!isBlankText(this.dueDateSelector.getSelectedDateString())) {
            // Due type, value and alert text are sent only with a due date. The alert text joins
            // the two spinners' texts, so a value of 15 with a mode shown as Days gives "15 Days
            // before due date" and dueType "day"; any mode other than "days" gives "month".
            requestModel.dueDate = this.dueDateSelector.getSelectedDateString()
            requestModel.dueType =
                if (this.dayMonthSpinner.getSelectedItem().toString().equals("days", ignoreCase = true))
                    "day"
                else
                    "month"
            requestModel.dueValue = this.valueSpinner.getSelectedItem().toString()
            requestModel.alertSettingSelected =
                valueSpinner.getSelectedItem()
                    .toString() + " " + dayMonthSpinner.getSelectedItem()
                    .toString() + " before due date"
        }

        // Set payment frequency if selected
        if (this.paymentFrequencySpinner.getSelectedItemPosition()
            != this.paymentFrequencySpinner.getAdapter().getCount()
        ) {
            // The placeholder position sends no frequency.
            requestModel.paymentFrequency =
                this.paymentFrequencySpinner.getSelectedItem().toString()
        }

        // Submit contract via API call
        MiscRepository.postContract(
            requestModel,
            object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                    // On success the back stack is cleared and the open contract log, when its
                    // instance is non-null, fetches again. In both outcomes the server message
                    // goes through showError and loading is dismissed.
                    if (response.isSuccess) {
                        clearBackStack()
                        if (KLContractLogFragment.Companion.getInstance() != null) {
                            KLContractLogFragment.Companion.getInstance()?.fetchContracts()
                        }
                    }
                    showError(response.message)
                    dismissLoading()
                }

                // A failed request leaves the form and its contents on screen, so it can be
                // submitted again.
                override fun onError(error: ApiError?, message: String) {
                    showError(message)
                    dismissLoading()
                }
            })

    }

    companion object {
        /**
         * Both arguments are nullable, but a null contractTypes makes setupListeners fail its
         * cast, while a null contract opens the empty add form.
         */
        fun newInstance(
            contractTypes: ArrayList<String>?,
            contract: ContractsViewModel?
        ): KLContractAddOrEditFragment {
            val fragment = KLContractAddOrEditFragment()
            val args = Bundle()
            args.putStringArrayList("types", contractTypes)
            args.putSerializable("contract", contract)
            fragment.setArguments(args)
            return fragment
        }
    }
}
