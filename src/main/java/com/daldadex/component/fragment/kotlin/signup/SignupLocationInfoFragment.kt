/*
 * Collects a business location's address, business name, location name, country, timezone and
 * weekly opening hours during sign-up, writing each value straight into the shared
 * SignUpFlowActivity.signUpRequest. Countries arrive asynchronously from SignUpRepository; the
 * stored country code then picks a spinner row, and loadTimezones fills the timezone spinner from
 * a bundled timeZones.json asset filtered by the country's short code. setupListeners builds seven
 * default day rows unless the request already holds timings, and renderTimings inflates one row
 * per day into container. Edits call dispatchChange, which notifies locationPicker only once
 * viewReady has been set at the end of setupListeners.
 */
package com.daldadex.component.fragment.kotlin.signup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import adapters.CenteredStringAdapter
import adapters.LocationTimingAdapter
import api.callback.ApiCallback
import app.address.AddressChoiceCallback
import com.google.gson.Gson
import listeners.DataChangedListener
import listeners.NavigationCallback
import com.android.volley.VolleyError as ApiError
import com.daldadex.R
import com.daldadex.component.activity.SignUpFlowActivity
import com.daldadex.component.customview.MontserratRegularTextView
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.LocationTimingViewModel
import com.daldadex.repository.responsemodels.fetchify.AddressData
import com.daldadex.repository.responsemodels.fetchify.Country
import com.daldadex.repository.responsemodels.fetchify.FetchifyCountriesResponse
import com.daldadex.repository.responsemodels.fetchify.Timezone
import com.daldadex.repository.responsemodels.fetchify.TimezoneData
import com.daldadex.repository.restinterface.SignUpRepository
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

class SignupLocationInfoFragment : KLBaseFragment() {
    /**
     * Both callbacks are plain fields set only by newInstance, not stored in arguments; every use
     * goes through ?. so a null listener simply skips the call.
     */
    private var stepListener: NavigationCallback? = null
    private var locationPicker: DataChangedListener? = null

    private lateinit var container: LinearLayout
    private lateinit var addressContainer: View
    private lateinit var addressField: TextView
    private lateinit var businessET: EditText
    private lateinit var locationAlias: EditText
    private lateinit var submitBtn: Button
    private lateinit var countrySpinner: Spinner
    private lateinit var timezoneSpinner: Spinner

    /**
     * Gate for dispatchChange: stays false until setupListeners finishes, so changes made while
     * countries and timezones are still being filled in are not reported to locationPicker.
     */
    private var viewReady = false
    private var timingAdapter: LocationTimingAdapter? = null
    /**
     * One inflated row per day, index-aligned with the timings list; the first renderTimings call
     * fills it and later calls reuse these rows instead of inflating new ones.
     */
    private var timingViews = mutableListOf<View>()
    private var inflater: LayoutInflater? = null

    /**
     * Seven models, Mon to Sun at indices 0 to 6; setupListeners may swap this for the list
     * already held by the request, so edits then change the request's list in place.
     */
    private var timings = mutableListOf<LocationTimingViewModel>()
    private var countryNames = mutableListOf<String>()
    /**
     * timezoneNames and timezoneIds are parallel lists: the same index gives the label shown in
     * the spinner and the id stored on the request.
     */
    private var timezoneNames = mutableListOf<String>()
    private var timezoneIds = mutableListOf<String>()
    private var countries = mutableListOf<Country>()
    private var timezones = mutableListOf<Timezone>()
    /**
     * One-shot flags for the copy-to-all-days behaviour in renderTimings; each is set once row 0's
     * matching spinner changes and nothing in this class resets it.
     */
    private var openingHrsApplied = false
    private var openingMinsApplied = false
    private var closingHrsApplied = false
    private var closingMinsApplied = false

    /**
     * Both adapters are rebuilt on each populate call and wrap the live name lists.
     */
    private var timezoneAdapter: ArrayAdapter<String>? = null
    private var countryAdapter: ArrayAdapter<String>? = null

    companion object {
        @JvmStatic
        fun newInstance(stepListener: NavigationCallback?, locationPicker: DataChangedListener?): SignupLocationInfoFragment {
            // The argument bundle stays empty; all input comes from the two callbacks and the
            // shared sign-up request.
            val args = Bundle()
            val fragment = SignupLocationInfoFragment()
            fragment.stepListener = stepListener
            fragment.locationPicker = locationPicker
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_signup_location_info

    /**
     * Binds the lateinit view fields; they must be set before setupViews, setupListeners or the
     * country callback touch them, or an uninitialized-property exception is thrown.
     */
    override fun bindViews(view: View) {
        addressContainer = view.findViewById(R.id.address_container)
        container = view.findViewById(R.id.container)
        addressField = view.findViewById(R.id.address_et)
        businessET = view.findViewById(R.id.business_et)
        submitBtn = view.findViewById(R.id.submit_btn)
        locationAlias = view.findViewById(R.id.location_alias_et)
        timezoneSpinner = view.findViewById(R.id.spinner_timezone)
        countrySpinner = view.findViewById(R.id.spinner_country)
    }

    override fun setupViews() {
        submitBtn.setOnClickListener { submitForm() }
        // Tapping the address row asks locationPicker for an address search; the chosen result is
        // stored both as full addressData and as its displayValue, and the same text is shown in
        // addressField.
        addressContainer.setOnClickListener {
            locationPicker?.onAddressSearchRequested(object : AddressChoiceCallback {
                override fun onAddressChosen(data: AddressData) {
                    SignUpFlowActivity.signUpRequest.addressData = data
                    SignUpFlowActivity.signUpRequest.locationAddress = data.displayValue
                    addressField.text = data.displayValue
                    dispatchChange()
                }
            })
        }
    }

    override fun setupObservers() {
        // Starts the asynchronous country fetch; the spinners are filled from its callback, not
        // here.
        loadCountries()
    }

    /**
     * Fetches the country list, reconciles the request's stored country with it, fills the country
     * spinner and then triggers loadTimezones. An empty or failed response shows a blocking dialog
     * whose only button calls this method again.
     */
    fun loadCountries() {
        showLoading("Preparing Setup...")
        // Passes the request's current countryCode and country to onErrorMessage before the
        // request goes out.
        onErrorMessage("BE country code - ${SignUpFlowActivity.signUpRequest.countryCode}  Country - ${SignUpFlowActivity.signUpRequest.country}")
        SignUpRepository.getCountries(object : ApiCallback<FetchifyCountriesResponse> {
            override fun onSuccess(response: FetchifyCountriesResponse) {
                dismissLoading()
                // A null list counts as size 0, so it takes the same else branch as an empty one.
                if ((response.countries?.size ?: 0) > 0) {
                    countries.clear()
                    countryNames.clear()
                    // This local shadows the field; the this@SignupLocationInfoFragment form below
                    // refers to the field list.
                    val countries = response.countries ?: return
                    this@SignupLocationInfoFragment.countries.addAll(countries)

                    // Captured before any defaults are written. If it is blank here, it stays
                    // blank in this local even after the request receives the first country's
                    // code, so the selection loop below matches nothing, the spinner stays at row
                    // 0 and loadTimezones runs from the !countrySet branch with whatever shortCode
                    // the request already holds.
                    val countryCode = SignUpFlowActivity.signUpRequest.countryCode
                    if (countryCode.isNullOrBlank()) {
                        SignUpFlowActivity.signUpRequest.country = countries[0].country_name
                        SignUpFlowActivity.signUpRequest.countryCode = countries[0].code
                    }

                    var defaultFetched = false
                    for (country in this@SignupLocationInfoFragment.countries) {
                        // The stored countryCode is compared with code here, as in the loop below.
                        // defaultFetched is true only if some country's code equals it; otherwise
                        // the first country's name and code are stored.
                        if (SignUpFlowActivity.signUpRequest.countryCode == country.code) {
                            defaultFetched = true
                        }
                    }

                    // Example: the request holds code "X" that no country has; the first country
                    // replaces it. The local countryCode is still non-blank, so the loop below
                    // compares against the new request code, matches row 0, stores its short_code
                    // and loads timezones from inside the loop.
                    if (!defaultFetched) {
                        SignUpFlowActivity.signUpRequest.country = countries[0].country_name
                        SignUpFlowActivity.signUpRequest.countryCode = countries[0].code
                    }
                    dispatchChange()

                    var i = 0
                    var selected = 0
                    var countrySet = false
                    for (country in this@SignupLocationInfoFragment.countries) {
                        val name = country.country_name ?: ""
                        countryNames.add(name)
                        // On a match the short code is stored and timezones are loaded
                        // immediately; if several countries shared a code, each match would reload
                        // timezones and the last one would decide the selected row.
                        if (!countryCode.isNullOrBlank() && country.code == SignUpFlowActivity.signUpRequest.countryCode) {
                            SignUpFlowActivity.signUpRequest.country = country.country_name
                            SignUpFlowActivity.signUpRequest.countryCode = country.code
                            SignUpFlowActivity.signUpRequest.shortCode = country.short_code
                            loadTimezones()
                            selected = i
                            countrySet = true
                        }
                        i++
                    }
                    dispatchChange()
                    // The spinner is filled once every name is listed, then shows the matched country.
                    populateCountrySpinner()
                    countrySpinner.setSelection(selected)
                    // Ensures the timezone spinner is filled even when no row matched the stored
                    // code.
                    if (!countrySet) {
                        loadTimezones()
                    }
                } else {
                    // Both failure paths end in the same non-cancelable refresh dialog.
                    onErrorMessage("Empty countries response")
                    showRefreshDialog()
                }
            }

            override fun onError(error: ApiError?, message: String) {
                onErrorMessage("Countries failed - $error - $message")
                dismissLoading()
                showRefreshDialog()
            }
        })
    }

    /**
     * Fills timezoneNames and timezoneIds either with the zones of the country whose IsoAlpha2
     * equals the stored short code or, if none matches, with every zone of every country. The
     * asset is read only while timezoneNames is empty, so after a successful fill later calls
     * reuse the parsed timezones list.
     */
    fun loadTimezones() {
        if (timezoneNames.size == 0) {
            // With no context attached the read is skipped and timezones keeps whatever it held
            // before, possibly nothing.
            context?.assets?.open("timeZones.json")?.use {
                val br = BufferedReader(InputStreamReader(it))
                val data: TimezoneData = Gson().fromJson(br, TimezoneData::class.java)
                timezones.clear()
                timezones.addAll(data.timeZone)
            }
        }

        timezoneNames.clear()
        timezoneIds.clear()
        if (timezones.isEmpty()) onErrorMessage("Failed to load timezone")
        else onErrorMessage("Timezone loaded")

        // The short code is upper-cased with the default locale before comparison; the first
        // matching entry wins and the method returns early, without writing request.timezone
        // itself or calling dispatchChange.
        for (timezone in timezones) {
            if (timezone.IsoAlpha2 == SignUpFlowActivity.signUpRequest.shortCode?.toUpperCase(Locale.getDefault())) {
                var i = 0
                var selected = 0
                for (windowsTimeZone in timezone.WindowsTimeZones) {
                    timezoneNames.add(windowsTimeZone.Name)
                    timezoneIds.add(windowsTimeZone.Id)
                    // The row whose id equals the stored timezone becomes the selection; if none
                    // does, row 0 is selected.
                    if (SignUpFlowActivity.signUpRequest.timezone == windowsTimeZone.Id) {
                        selected = i
                    }
                    i++
                }
                populateTimezoneSpinner()
                timezoneSpinner.setSelection(selected)
                return
            }
        }

        // Fallback: every country's zones are flattened into one list, in file order.
        if (timezoneNames.size == 0) {
            for (timezone in timezones) {
                for (windowsTimeZone in timezone.WindowsTimeZones) {
                    timezoneNames.add(windowsTimeZone.Name)
                    timezoneIds.add(windowsTimeZone.Id)
                }
            }
        }

        val timezoneId = SignUpFlowActivity.signUpRequest.timezone
        // A stored timezone is kept as it is; only a null or blank one is replaced by the first
        // entry, while the spinner is still set to row 0 in both cases.
        if (timezoneId.isNullOrBlank()) {
            SignUpFlowActivity.signUpRequest.timezone = timezoneIds[0]
            SignUpFlowActivity.signUpRequest.timezoneDisplay = timezoneNames[0]
        }
        populateTimezoneSpinner()
        timezoneSpinner.setSelection(0)
        dispatchChange()
    }

    override fun setupListeners() {
        timings.clear()
        // Default week: one model per day, open from 10 to 20 hours; other fields keep
        // LocationTimingViewModel's own defaults.
        for (i in 0..6) {
            val locationTimingViewModel = LocationTimingViewModel().apply {
                openingHrs = 10
                closingHrs = 20
            }
            when (i) {
                0 -> locationTimingViewModel.day = "Mon"
                1 -> locationTimingViewModel.day = "Tue"
                2 -> locationTimingViewModel.day = "Wed"
                3 -> locationTimingViewModel.day = "Thu"
                4 -> locationTimingViewModel.day = "Fri"
                5 -> locationTimingViewModel.day = "Sat"
                6 -> locationTimingViewModel.day = "Sun"
            }
            timings.add(locationTimingViewModel)
        }

        if (SignUpFlowActivity.signUpRequest?.timings != null) {
            // Takes the request's list by reference, discarding the defaults built above, and
            // restores the text fields from the request. The address check reads locationAddress
            // but the text shown comes from addressData.
            timings = SignUpFlowActivity.signUpRequest.timings!! as MutableList<LocationTimingViewModel>
            if (!isBlankText(SignUpFlowActivity.signUpRequest.locationAddress)) addressField.text = SignUpFlowActivity.signUpRequest.addressData?.displayValue
            if (!isBlankText(SignUpFlowActivity.signUpRequest.locationName)) locationAlias.setText(SignUpFlowActivity.signUpRequest.locationName)
            if (!isBlankText(SignUpFlowActivity.signUpRequest.businessName)) businessET.setText(SignUpFlowActivity.signUpRequest.businessName)
        } else {
            // A fresh request receives the defaults; onDataChanged is called directly because
            // dispatchChange would still be gated by viewReady here.
            SignUpFlowActivity.signUpRequest.timings = timings
            locationPicker?.onDataChanged()
        }
        countrySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Guards against a selection arriving before the countries list is filled or after
                // it shrinks.
                if (!countries.isEmpty() && countries.size > position) {
                    // Acts only when the country name actually changes, so re-selecting the stored
                    // country, as loadCountries does after filling the spinner, keeps the address.
                    // A real change clears address and timezone and reloads the zone list for the
                    // new short code.
                    if (SignUpFlowActivity.signUpRequest.country != countries[position].country_name) {
                        val countryItem = countries[position]
                        SignUpFlowActivity.signUpRequest.country = countryItem.country_name
                        SignUpFlowActivity.signUpRequest.countryCode = countryItem.code
                        SignUpFlowActivity.signUpRequest.shortCode = countryItem.short_code
                        SignUpFlowActivity.signUpRequest.locationAddress = null
                        SignUpFlowActivity.signUpRequest.addressData = null
                        SignUpFlowActivity.signUpRequest.timezone = null
                        addressField.text = null
                        loadTimezones()
                        dispatchChange()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        timezoneSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // timezoneIds has the same size as timezoneNames, so this check also keeps the id
                // lookup in range.
                if (timezoneNames.size > position) {
                    SignUpFlowActivity.signUpRequest.timezoneDisplay = timezoneNames[position]
                    SignUpFlowActivity.signUpRequest.timezone = timezoneIds[position]
                    dispatchChange()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        locationAlias.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // The request is updated on every keystroke, not only on submit.
            override fun afterTextChanged(s: Editable?) {
                SignUpFlowActivity.signUpRequest.locationName = s.toString()
                dispatchChange()
            }
        })
        businessET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                SignUpFlowActivity.signUpRequest.businessName = p0.toString()
                dispatchChange()
            }
        })
        // From here on dispatchChange forwards changes to locationPicker.
        viewReady = true
        timingAdapter = LocationTimingAdapter(activity, timings)
        timingViews = arrayListOf()
        timingAdapter?.notifyDataSetChanged()
        // renderTimings dereferences this inflater with !!, so it has to be set before the first
        // render.
        inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The first render inflates the seven rows and adds them to container.
        renderTimings(timings)
        ArrayList<String>()
        // Both fields get the regular Montserrat typeface loaded from the app's assets.
        businessET.typeface = Typeface.createFromAsset(requireActivity().assets, "montserrat_regular.ttf")
        addressField.typeface = Typeface.createFromAsset(requireActivity().assets, "montserrat_regular.ttf")
    }

    /**
     * Calls goBack first, then navigates to "fridge" through stepListener only when validateForm
     * passes.
     */
    private fun submitForm() {
        goBack()
        if (validateForm()) {
            dispatchChange()
            stepListener?.onNavigate("fridge")
        }
    }

    /**
     * Every change notification goes through here so none reach locationPicker before viewReady is
     * set.
     */
    private fun dispatchChange() {
        if (this.viewReady) locationPicker?.onDataChanged()
    }

    /**
     * Checks address, business name and location name in that order; the first blank one gets a
     * message and a "Required" error and ends validation, and fields that pass have their error
     * cleared.
     */
    private fun validateForm(): Boolean {
        if (isBlankText(addressField.text.toString())) {
            showError("Please select address")
            addressField.error = "Required"
            return false
        } else {
            addressField.error = null
        }

        if (isBlankText(businessET.text.toString())) {
            showError("Please select business name")
            businessET.error = "Required"
            return false
        } else {
            businessET.error = null
        }

        if (isBlankText(locationAlias.text.toString())) {
            showError("Please add location name")
            locationAlias.error = "Required"
            return false
        } else {
            locationAlias.error = null
        }

        // Only open days are checked. Example: 10:00 to 20:00 passes; 18:30 to 18:15 has equal
        // hours and 30 >= 15 minutes, so it fails; equal hours and equal minutes also fail. Every
        // open day sets anyOpening, valid or not, and closed days are ignored even if their times
        // are reversed.
        var anyOpening = false
        var canReturn = false
        for (locationTimingViewModel in this.timings) {
            if (locationTimingViewModel.isOpening) {
                if (locationTimingViewModel.openingHrs > locationTimingViewModel.closingHrs) {
                    anyOpening = true
                    canReturn = true
                } else if (locationTimingViewModel.openingHrs == locationTimingViewModel.closingHrs) {
                    if (locationTimingViewModel.openingMins >= locationTimingViewModel.closingMins) {
                        anyOpening = true
                        canReturn = true
                    } else {
                        anyOpening = true
                    }
                } else {
                    anyOpening = true
                }
            }
        }

        // A week with no open day is reported before any time-order problem.
        if (!anyOpening) {
            showError("Location should be open atleast one day")
            return false
        }
        if (canReturn) {
            showError("Opening time should be before closing time")
            return false
        }
        return true
    }

    /**
     * Non-cancelable, so the only way out is Refresh, which reruns loadCountries; with no context
     * attached nothing is shown.
     */
    private fun showRefreshDialog() {
        context?.let { context ->
            AlertDialog.Builder(context)
                .setTitle("Failed to load data")
                .setMessage("Please refresh to load")
                .setPositiveButton("Refresh") { di, i -> loadCountries() }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * The adapter wraps timezoneNames itself, so the list must be filled before this call for the
     * rows to show.
     */
    private fun populateTimezoneSpinner() {
        timezoneAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, timezoneNames)
        timezoneSpinner.adapter = timezoneAdapter
    }

    private fun populateCountrySpinner() {
        countryAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, countryNames)
        countrySpinner.adapter = countryAdapter
    }

    /**
     * Binds each model in list to a row view: the first call inflates rows, later calls reuse
     * timingViews by index, so the list must not be longer than the rows made on the first call.
     * Every row is detached and re-added to container, keeping list order.
     */
    private fun renderTimings(list: MutableList<LocationTimingViewModel>) {
        val isEmpty = timingViews.isEmpty()
        for (i in 0 until list.size) {
            val convertView: View
            val locationTimingViewModel = list[i]
            if (isEmpty) {
                convertView = inflater!!.inflate(
                    R.layout.recycler_view_location_timing_item,
                    container,
                    false
                )
                timingViews.add(convertView)
            } else {
                convertView = timingViews[i]
            }

            val switchCompatEx: SwitchCompat = convertView.findViewById(R.id.switch_compat_ex)
            val dayText = convertView.findViewById<MontserratRegularTextView>(R.id.day_text)
            val openingHr = convertView.findViewById<Spinner>(R.id.opening_hr)
            val openingMin = convertView.findViewById<Spinner>(R.id.opening_min)
            val closingHr = convertView.findViewById<Spinner>(R.id.closing_hr)
            val closingMin = convertView.findViewById<Spinner>(R.id.closing_min)

            // The listener is removed before isChecked is restored so that setting the saved value
            // does not write back into the model.
            switchCompatEx.setOnCheckedChangeListener(null)
            dayText.text = locationTimingViewModel.day
            switchCompatEx.isChecked = locationTimingViewModel.isOpening
            // The tag holds the row index that the check listener reads back.
            switchCompatEx.tag = i
            switchCompatEx.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                goBack()
                val tag = switchCompatEx.tag
                // Toggling a day changes only isOpening on that model; no change notification is
                // sent from here.
                list[tag as Int].isOpening = isChecked
            }

            // Rebinding replaces each spinner's adapter and selection with the model's current
            // values.
            bindHourSpinner(openingHr, locationTimingViewModel.openingHrs.toString())
            bindHourSpinner(closingHr, locationTimingViewModel.closingHrs.toString())
            bindMinuteSpinner(openingMin, locationTimingViewModel.openingMins.toString())
            bindMinuteSpinner(closingMin, locationTimingViewModel.closingMins.toString())
            // Listeners from an earlier render are removed so the rebinding above cannot fire
            // them; fresh ones are attached by the delayed posts below.
            openingHr.onItemSelectedListener = null
            closingHr.onItemSelectedListener = null
            closingMin.onItemSelectedListener = null
            openingMin.onItemSelectedListener = null

            // Selection listeners are attached after a short delay. The first row's value is
            // copied to every day the first time it is changed.
            openingHr.postDelayed({
                // Example: changing Monday's opening hour to "08" sets openingHrs to 8 on every
                // day, sets openingHrsApplied and re-renders so all rows show 08; later changes on
                // Monday, or on any other row, affect only that one day.
                openingHr.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                        // The selected item is a zero-padded string such as "08", which toInt
                        // turns into 8.
                        locationTimingViewModel.openingHrs = (adapterView.selectedItem as String).toInt()
                        dispatchChange()
                        if (i == 0 && !openingHrsApplied) {
                            for (model in list) {
                                model.openingHrs = (adapterView.selectedItem as String).toInt()
                            }
                            openingHrsApplied = true
                            renderTimings(list)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }, 10)
            closingHr.postDelayed({
                // Same pattern for closing hours, guarded by closingHrsApplied.
                closingHr.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                        locationTimingViewModel.closingHrs = (adapterView.selectedItem as String).toInt()
                        dispatchChange()
                        if (i == 0 && !closingHrsApplied) {
                            for (model in list) {
                                model.closingHrs = (adapterView.selectedItem as String).toInt()
                            }
                            closingHrsApplied = true
                            renderTimings(list)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }, 10)
            closingMin.postDelayed({
                // Same pattern for closing minutes, guarded by closingMinsApplied; values are 0,
                // 15, 30 or 45.
                closingMin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                        locationTimingViewModel.closingMins = (adapterView.selectedItem as String).toInt()
                        dispatchChange()
                        if (i == 0 && !closingMinsApplied) {
                            for (model in list) {
                                model.closingMins = (adapterView.selectedItem as String).toInt()
                            }
                            closingMinsApplied = true
                            renderTimings(list)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }, 10)
            openingMin.postDelayed({
                // Same pattern for opening minutes, guarded by openingMinsApplied.
                openingMin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                        locationTimingViewModel.openingMins = (adapterView.selectedItem as String).toInt()
                        dispatchChange()
                        if (i == 0 && !openingMinsApplied) {
                            for (model in list) {
                                model.openingMins = (adapterView.selectedItem as String).toInt()
                            }
                            openingMinsApplied = true
                            renderTimings(list)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }, 10)

            // A row reused from a previous render is still attached, and addView rejects a child
            // that already has a parent, so it is removed first.
            if (convertView.parent != null) {
                (convertView.parent as ViewGroup).removeView(convertView)
            }
            container.addView(convertView)
        }
    }

    /**
     * Fills the spinner with 24 zero-padded hours, "00" to "23", so a row's position equals its
     * hour; a stored value "20" selects position 20. str must parse as an integer in that range.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindHourSpinner(spinner: Spinner, str: String) {
        val hours: MutableList<String> = mutableListOf<String>().apply {
            for (i in 0..23) {
                this.add(String.format("%02d", i))
            }
        }
        spinner.adapter = CenteredStringAdapter(requireContext(), android.R.layout.simple_spinner_item, hours)
        spinner.setSelection(str.toInt())
        // Returning false leaves the touch to the spinner itself, after goBack has been called.
        spinner.setOnTouchListener { view, motionEvent ->
            goBack()
            false
        }
    }

    /**
     * Offers only quarter-hour minutes. Just the exact strings "00", "15", "30" and "45" change
     * the selection; any other string leaves the spinner at the position the new adapter gives it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindMinuteSpinner(spinner: Spinner, str: String) {
        val mins = mutableListOf<String>().apply {
            add("00")
            add("15")
            add("30")
            add("45")
        }
        spinner.adapter = CenteredStringAdapter(requireContext(), android.R.layout.simple_spinner_item, mins)
        when (str) {
            "00" -> spinner.setSelection(0)
            "15" -> spinner.setSelection(1)
            "30" -> spinner.setSelection(2)
            "45" -> spinner.setSelection(3)
        }

        // Same touch handling as the hour spinner: goBack is called and the touch still reaches
        // the spinner.
        spinner.setOnTouchListener { view, motionEvent ->
            goBack()
            false
        }
    }
}
