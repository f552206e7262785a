/*
 * Collects the location details of a sign-up step: post code, business name, location name,
 * country, timezone and opening hours for each day of the week. Every edit goes through saveState,
 * which copies the form into the shared SignUpFlowActivity.signUpRequest and then notifies the
 * listener set by setCompletionListener. Typing in the post code field posts Handler messages that
 * are collapsed over 50 ms. Those messages call SignUpRepository, and the API callbacks fill the
 * autocomplete adapters on the UI thread. bindViews must run before the other setup methods, and
 * saveState does nothing until setupListeners has set initialized, so restoring fields from
 * signUpRequest cannot overwrite it with half-filled values.
 */
package com.daldadex.component.fragment.kotlin.signup

import adapters.AutocompleteAdapter
import adapters.BoldArrayAdapter
import adapters.CenteredStringAdapter
import adapters.TimezoneAdapter
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.SwitchCompat
import api.callback.ApiCallback
import com.daldadex.R
import com.daldadex.component.activity.SignUpFlowActivity
import com.daldadex.component.customview.MontserratRegularTextView
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.component.viewmodel.LocationTimingViewModel
import com.daldadex.component.viewmodel.TimezoneViewModel
import com.daldadex.repository.requestmodels.SelfSignUpRequestModel
import com.daldadex.repository.responsemodels.EstablishmentResponseModel
import com.daldadex.repository.responsemodels.PostCodeSearchResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.SignUpRepository
import com.android.volley.VolleyError as ApiError
import app.support.FeatureFlags
import listeners.DataChangedListener
import listeners.NavigationCallback
import java.util.regex.Matcher
import java.util.regex.Pattern

class LocationAddSignUpFragment : KLBaseFragment() {

    /**
     * The callback and the listener are kept in instance fields, not in the arguments bundle, so
     * the bundle this creates stays empty.
     */
    companion object {
        @JvmStatic
        fun newInstance(
            callback: NavigationCallback?,
            listener: DataChangedListener?
        ): LocationAddSignUpFragment {
            val args = Bundle()
            val fragment = LocationAddSignUpFragment()
            fragment.navigationCallback = callback
            fragment.setCompletionListener(listener)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var container: LinearLayout
    private lateinit var postCodeTextView: AppCompatAutoCompleteTextView
    private lateinit var businessNameTextView: AppCompatAutoCompleteTextView
    private lateinit var submitButton: Button
    private lateinit var locationEditText: EditText
    private lateinit var timezoneSpinner :Spinner
    private lateinit var countrySpinner : Spinner
    /**
     * The establishment picked from the business name dropdown; it is cleared whenever the post
     * code text changes, because the business list belongs to the old post code.
     */
    private var selectedEstablishment: EstablishmentResponseModel? = null
    private var postCodeAdapter: AutocompleteAdapter? = null
    private var businessNameAdapter : AutocompleteAdapter? = null
    /**
     * Stays null until setupListeners runs, so lookups requested before then are skipped by the
     * safe calls.
     */
    private var messageHandler: Handler? = null
    private var navigationCallback: NavigationCallback? = null
    private var zohoListener: DataChangedListener? = null

    fun setCompletionListener(listener: DataChangedListener?) {
        zohoListener = listener
    }

    /**
     * After setupListeners this is the same list object stored in signUpRequest.timings, so the
     * row listeners that change its elements also change the request.
     */
    private var timings : List<LocationTimingViewModel> = mutableListOf()

    val logTag = "LOCATIONADD"

    /**
     * Results of the last business lookup, searched by name when a dropdown item is clicked.
     */
    private var establishments : List<EstablishmentResponseModel> = mutableListOf()

    /**
     * Builds or refreshes one row per day from the current timings list.
     */
    override fun setupObservers() {
        populateTimingRows(timings)
    }

    /**
     * Maps each establishment to its post code when postCode is true and that post code is not
     * blank; otherwise to its business name, and skips it if that is blank too. For example, with
     * postCode true, an entry with a blank post code and business name "Cafe" contributes "Cafe".
     */
    fun extractNames(list:List<EstablishmentResponseModel>, postCode: Boolean) : List<String>{
        val names = mutableListOf<String>()
        list.forEach { values ->
            if (postCode && !isBlankText(values.postCode)) {
                values.postCode?.let { names.add(it) }
            }else if (!isBlankText(values.businessName)) {
                values.businessName?.let { names.add(it) }
            }
        }
        return names
    }

    /**
     * Spinner positions follow the order of buildTimezones, and setupListeners relies on that
     * order when it restores a saved timezone.
     */
    private fun initTimezoneSpinner() {
        timezoneAdapter = TimezoneAdapter(requireContext(), android.R.layout.simple_spinner_item, buildTimezones())
        timezoneSpinner.adapter = timezoneAdapter
    }

    private fun initCountrySpinner(){
        // The country names come from the CountryList string array; setupListeners matches the
        // restored country against these entries.
        countryAdapter = BoldArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, loadCountries(), 11)
        countrySpinner.adapter = countryAdapter
    }

    private var countryAdapter: BoldArrayAdapter<String>? = null
    private var timezoneAdapter : TimezoneAdapter? = null

    /**
     * Each entry pairs a display label with the value that is written to signUpRequest.timezone.
     * Kotlin's mutableListOf returns an ArrayList on the JVM, which is why the cast at the end
     * succeeds.
     */
    private fun buildTimezones() :ArrayList<TimezoneViewModel> {
        val timezones = mutableListOf<TimezoneViewModel>()

        timezones.add(createTimezone("Europe/London (+01:00 GMT)", "Europe/London"))
        timezones.add(createTimezone("Europe/Brussels (+02:00 GMT)", "Europe/Brussels"))

        timezones.add(createTimezone("USA/Central (-06:00 GMT)", "USA/Central"))
        timezones.add(createTimezone("USA/Eastern (-05:00 GMT)", "USA/Eastern"))
        timezones.add(createTimezone("USA/Mountain (-07:00 GMT)", "USA/Mountain"))
        timezones.add(createTimezone("USA/Pacific (-08:00 GMT)", "USA/Pacific"))
        timezones.add(createTimezone("USA/Alaska (-09:00 GMT)", "USA/Alaska"))
        timezones.add(createTimezone("USA/Hawaii-Aleutian (-10:00 GMT)", "USA/Hawaii-Aleutian"))

        timezones.add(createTimezone("Canada/Atlantic (-04:00 GMT)", "Canada/Atlantic"))

        timezones.add(createTimezone("Australia/ACT (+10:00 GMT)", "Australia/ACT"))
        timezones.add(createTimezone("Australia/Adelaide (+09:30 GMT)", "Australia/Adelaide"))
        timezones.add(createTimezone("Australia/Brisbane (+10:00 GMT)", "Australia/Brisbane"))
        timezones.add(createTimezone("Australia/Eucla (+08:45 GMT)", "Australia/Eucla"))
        timezones.add(createTimezone("Australia/LHI (+10:30 GMT)", "Australia/LHI"))
        timezones.add(createTimezone("Australia/Melbourne (+10:00 GMT)", "Australia/Melbourne"))
        timezones.add(createTimezone("Australia/Perth (+08:00 GMT)", "Australia/Perth"))
        timezones.add(createTimezone("Australia/Sydney (+10:00 GMT)", "Australia/Sydney"))

        timezones.add(createTimezone("Asia/Kolkata (+05:30 GMT)", "Asia/Kolkata"))
        return timezones as ArrayList<TimezoneViewModel>
    }

    /**
     * Builds one spinner entry: displayText is what the adapter shows, and value is what is saved
     * and matched when state is restored.
     */
    private fun createTimezone(displayText: String, value: String) : TimezoneViewModel {
        val model = TimezoneViewModel()
        model.displayText = displayText
        model.value = value
        return model
    }

    /**
     * Wires the field rules so that each field opens only after the one before it is usable:
     * business name needs a post code of at least 4 characters, and location name needs a business
     * name of at least 2 characters.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun setupViews() {
        // Finds the first establishment whose name equals the chosen text, ignoring case. If none
        // matches, the previous selection is kept.
        businessNameTextView.setOnItemClickListener { parent, _, position, _ ->
            val selectedText = parent.getAdapter().getItem(position) as String
            for (values in establishments) {
                if (selectedText.equals(values.businessName, true)) {
                    selectedEstablishment = values
                    break
                }
            }
            saveState()
        }

        // Returning true consumes the touch, so a post code that is too short blocks the business
        // field. Otherwise a business lookup is scheduled and the touch goes on as usual.
        businessNameTextView.setOnTouchListener { _, _ ->
            if (!isPostCodeValid()) {
                showError("Must add at least 4 characters in post code")
                return@setOnTouchListener true
            }
            // Removing the pending message before sending a new one collapses quick repeats into a
            // single lookup 50 ms after the last one.
            messageHandler?.removeMessages(200)
            messageHandler?.sendEmptyMessageDelayed(200, 50)
            return@setOnTouchListener false
        }

        postCodeTextView.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // Editing the post code resets the business choice. setText("") also fires the
            // business watcher, so saveState runs twice here.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                selectedEstablishment = null
                businessNameTextView.setText("")
                saveState()
                // Lookups start from 2 characters. For example, typing "A" only clears state,
                // while typing "AB" also schedules message 100.
                if ((p0?.length ?: 0) >= 2) {
                    Log.d(logTag, "onTextChanged: ")
                    messageHandler?.removeMessages(100)
                    messageHandler?.sendEmptyMessageDelayed(100, 50)
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })

        // Returning true on IME_ACTION_NEXT keeps focus in the post code field while it is under 4
        // characters. Otherwise the business lookup is scheduled and focus moves on.
        postCodeTextView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (!isPostCodeValid()) {
                    showError("Must add at least 4 characters in post code")
                    true
                } else {
                    messageHandler?.removeMessages(200)
                    messageHandler?.sendEmptyMessageDelayed(200, 50)
                    false
                }
            } else {
                false
            }
        }

        // Only the Next action is checked. The Done action and all other actions always pass
        // through.
        businessNameTextView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (!isBusinessNameValid()) {
                    showError("Must add business name")
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }

        // Blocks the touch that would focus the location name field until the business name has at
        // least 2 characters.
        locationEditText.setOnTouchListener { _, _ ->
            if (!isBusinessNameValid()) {
                showError("Must add business name")
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }

        businessNameTextView.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                saveState()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })

        locationEditText.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                saveState()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })

        submitButton.setOnClickListener {
            onSubmit()
        }
    }

    /**
     * Characters at or below a space are trimmed first, so "  A " counts as length 1 and fails.
     */
    private fun isBusinessNameValid() : Boolean {
        return businessNameTextView.text.toString().trim { it <= ' ' }.length >= 2
    }

    /**
     * For example, " AB1 " trims to "AB1", which has 3 characters and fails the 4-character
     * minimum.
     */
    private fun isPostCodeValid() : Boolean {
        return postCodeTextView.text.toString().trim { it <= ' ' }.length >= 4
    }

    /**
     * Fills the business name dropdown. An unsuccessful or empty result leaves the previous
     * adapter in place.
     */
    private val establishmentCallback = object: ApiCallback<ResponseModel<PostCodeSearchResponseModel>> {
        override fun onSuccess(data: ResponseModel<PostCodeSearchResponseModel>) {
            if(data.isSuccess) {
                if (data.data.list.isNotEmpty()) {
                    activity?.runOnUiThread {
                        // The response can arrive after the fragment is detached; requireContext
                        // would throw then, so the update is dropped.
                        if (!isAdded) return@runOnUiThread
                        establishments = data.data.list
                        businessNameAdapter = AutocompleteAdapter(requireContext(), R.layout.autocomplete_dropdown_item, extractNames(data.data.list, false), false)
                        businessNameTextView.setAdapter(businessNameAdapter)
                        // A threshold of 0 lets the dropdown open even when the business field is
                        // empty.
                        businessNameTextView.threshold = 0
                        if (businessNameTextView.hasFocus()) {
                            businessNameTextView.showDropDown()
                        }
                    }
                }
            }
        }
        override fun onError(error: ApiError?, message: String) {
            Log.d(logTag, "onError: $message")
        }
    }

    // Results are only applied while the field still holds the searched post code
    private fun postCodeCallback(keyword: String) = object: ApiCallback<ResponseModel<PostCodeSearchResponseModel>> {
        // Fills the post code dropdown with the post codes of the results, or with business names
        // where a post code is blank, through extractNames.
        override fun onSuccess(data: ResponseModel<PostCodeSearchResponseModel>) {
            if(data.isSuccess) {
                if (!data.data.list.isNullOrEmpty() && postCodeTextView.text.toString().equals(keyword, true)) {
                    activity?.runOnUiThread {
                        if (!isAdded) return@runOnUiThread
                        postCodeAdapter = AutocompleteAdapter(requireContext(), R.layout.autocomplete_dropdown_item, extractNames(data.data.list, true), true)
                        postCodeTextView.setAdapter(postCodeAdapter)
                        // When there are several results and the first one's post code equals the
                        // typed keyword exactly, case included, the dropdown is dismissed. For
                        // example, typing "AB1 2CD" with three results whose first is "AB1 2CD"
                        // shows no dropdown, while a single result opens it if the field has
                        // focus.
                        if (data.data.list.size > 1 && data.data.list.first().postCode == keyword) {
                            postCodeTextView.dismissDropDown()
                        }else {
                            if (postCodeTextView.hasFocus()) {
                                postCodeTextView.showDropDown()
                            }
                        }
                    }
                }
            }
        }
        override fun onError(error: ApiError?, message: String) {
            Log.d(logTag, "onError: $message")
        }
    }

    /**
     * Each request gets its own callback bound to the keyword, so the callback can tell a stale
     * response from a current one.
     */
    private fun fetchPostCodeOptions(keyword: String) {
        SignUpRepository.getAutocompleteOptions(keyword, "", postCodeCallback(keyword))
    }

    /**
     * Uses the whole current post code text as the search key. Its response goes to
     * establishmentCallback, which does not check that text again.
     */
    private fun fetchBusinessOptions() {
        SignUpRepository.getAutocompleteBusinessOptions(postCodeTextView.text.toString(), establishmentCallback)
    }

    /**
     * Builds the default week, sets up the spinners and the lookup handler, then restores the form
     * from signUpRequest if it already has timings, or else seeds signUpRequest with the defaults.
     * It ends by setting initialized, which turns on saveState.
     */
    override fun setupListeners() {
        val newTimings = mutableListOf<LocationTimingViewModel>()
        timings = newTimings
        // Seven entries, index 0 to 6, mapped to Mon to Sun, each open from 10 to 20. Index 0 is
        // the row whose first change is copied to every day.
        for(i in 0 until 7 ) {
            val timing = LocationTimingViewModel()
            timing.openingHrs = 10
            timing.closingHrs = 20
            when(i) {
                0 -> timing.day = "Mon"
                1 -> timing.day = "Tue"
                2 -> timing.day = "Wed"
                3 -> timing.day = "Thu"
                4 -> timing.day = "Fri"
                5 -> timing.day = "Sat"
                6 -> timing.day = "Sun"
            }
            newTimings.add(timing)
        }

        Log.d("TIMING", "setReferences: ${timings.size}")
        initTimezoneSpinner()
        initCountrySpinner()
        // 100: post code lookup, 200: business lookup
        messageHandler = Handler(Handler.Callback { msg ->
            when (msg.what) {
                // An empty post code sends no request, even if message 100 was already queued.
                100 -> {
                    if (!TextUtils.isEmpty(postCodeTextView.text)) {
                        fetchPostCodeOptions(postCodeTextView.text.toString())
                    }
                }
                200 -> fetchBusinessOptions()
            }
            false
        })

        // When timings are present, the earlier visit's values are restored. The setText calls
        // fire the watchers, but saveState ignores them because initialized is still false.
        if (SignUpFlowActivity.signUpRequest?.timings != null) {
            timings = SignUpFlowActivity.signUpRequest!!.timings!!
            if (!isBlankText(SignUpFlowActivity.signUpRequest!!.locationAddress)) {
                postCodeTextView.setText(SignUpFlowActivity.signUpRequest!!.locationAddress)
            }
            if (!isBlankText(SignUpFlowActivity.signUpRequest!!.locationName)) {
                locationEditText.setText(SignUpFlowActivity.signUpRequest!!.locationName)
            }
            if (!isBlankText(SignUpFlowActivity.signUpRequest!!.businessName)) {
                businessNameTextView.setText(SignUpFlowActivity.signUpRequest!!.businessName)
            }
            if(!isBlankText(SignUpFlowActivity.signUpRequest?.country)) {
                // Without a case-insensitive match, the spinner falls back to position 0.
                var position = 0
                for (i in 0 until (countryAdapter?.count ?: 0)) {
                    if (countryAdapter?.getItem(i).equals(SignUpFlowActivity.signUpRequest?.country, true)) {
                        position = i
                        break
                    }
                }
                countrySpinner.setSelection(position)
            }
            if (!isBlankText(SignUpFlowActivity.signUpRequest?.timezone)) {
                var position = 0
                for (i in 0 until (timezoneAdapter?.count ?: 0)) {
                    // Entries that are not a TimezoneViewModel are skipped. The match uses
                    // model.value, not the display text, and with no match position 0 is selected.
                    val model : TimezoneViewModel = timezoneAdapter?.getItem(i) as? TimezoneViewModel ?: continue
                    if (model.value.equals(SignUpFlowActivity.signUpRequest?.timezone, true)) {
                        position = i
                        break
                    }
                }
                timezoneSpinner.setSelection(position)
            }
        }else {
            // This assumes signUpRequest itself is non-null. The !! throws otherwise.
            SignUpFlowActivity.signUpRequest!!.timings = timings
            zohoListener?.onDataChanged()
        }
        countrySpinner.onItemSelectedListener = object: OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                saveState()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        timezoneSpinner.onItemSelectedListener = object: OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                saveState()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
        // From here on, saveState writes to signUpRequest.
        initialized = true
        // Emptying timingViews makes the next populateTimingRows inflate new rows instead of
        // reusing views from an earlier view hierarchy.
        timingViews = mutableListOf()
        establishments = mutableListOf()

        businessNameTextView.typeface = Typeface.createFromAsset(
            requireActivity().assets,
            "montserrat_regular.ttf"
        )

        postCodeTextView.typeface = Typeface.createFromAsset(
            requireActivity().assets,
            "montserrat_regular.ttf"
        )
    }

    /**
     * Must run before the other setup methods, because reading any lateinit view field before it
     * is assigned throws UninitializedPropertyAccessException.
     */
    override fun bindViews(view: View) {
        container = view.findViewById(R.id.container)
        postCodeTextView = view.findViewById(R.id.autocomplete_postcode)
        businessNameTextView = view.findViewById(R.id.autocomplete_business)
        submitButton = view.findViewById(R.id.submit_btn)
        locationEditText = view.findViewById(R.id.location_name_edit_text)
        timezoneSpinner = view.findViewById(R.id.spinner_timezone)
        countrySpinner = view.findViewById(R.id.spinner_country)
    }
    override fun getLayoutResId(): Int {
        return R.layout.fragment_location_add_sign_up
    }

    /**
     * The checks run in a fixed order, and the first failure shows its message and returns false,
     * so only one error is shown at a time. Days marked closed are not checked. For an open day,
     * 10:15 to 10:30 passes, while 10:30 to 10:30 and 21:00 to 20:00 both fail.
     */
    private fun validateForm() : Boolean {
        if(isBlankText(locationEditText.text.toString())) {
            showError("Please add location name")
            locationEditText.error = "Required"
            return false
        }else if(isBlankText(postCodeTextView.text.toString())) {
            showError("Please select post code")
            postCodeTextView.error = "Required"
            return false
        }else if (!isPostCodeFormatValid(postCodeTextView.text.toString().trim { it <= ' ' })){
            showError("Please enter valid post code")
            return false
        }
        else if(isBlankText(businessNameTextView.text.toString())) {
            showError("Please select business name")
            businessNameTextView.error = "Required"
            return false
        }
        // Both flags are gathered over all days first; the error about having no open day is
        // reported before the one about timing order.
        var isAtleastOneOpening = false
        var isAnyInvalidTiming = false
        timings.forEach { values ->
            if (values.isOpening) {
                if (values.openingHrs > values.closingHrs || (values.openingHrs == values.closingHrs && values.openingMins >= values.closingMins)) {
                    isAnyInvalidTiming = true
                }
                isAtleastOneOpening = true
            }
        }
        if (!isAtleastOneOpening) {
            showError("Location should be open atleast one day")
            return false
        }
        if (isAnyInvalidTiming) {
            showError("Opening time should be before closing time")
            return false
        }
        return true
    }

    /**
     * With the feature flag off, every value passes. Otherwise the whole trimmed string must match
     * the pattern, including its uppercase letter classes and the optional single space.
     */
    private fun isPostCodeFormatValid(value: String): Boolean {
        if (!FeatureFlags.isEnabled())
            return true
        val regex =
            "^([A-PR-UWYZ](([0-9](([0-9]|[A-HJKSTUW])?)?)|([A-HK-Y][0-9]([0-9]|[ABEHMNPRVWXY])?)) ?[0-9][ABD-HJLNP-UW-Z]{2})\$"
        val pattern: Pattern = Pattern.compile(regex)
        val matcher: Matcher = pattern.matcher(value.trim { it <= ' ' })
        return matcher.matches()
    }

    private fun loadCountries() : List<String> {
        val countries = requireActivity().resources.getStringArray(R.array.CountryList)
        return countries.toList()
    }

    /**
     * Writes the validated form into signUpRequest and moves to the "fridge" step. If validation
     * fails, only the error message is shown and there is no navigation.
     */
    private fun onSubmit() {
        goBack()
        if (validateForm()) {
            SignUpFlowActivity.signUpRequest!!.locationName = locationEditText.text.toString()
            SignUpFlowActivity.signUpRequest!!.locationAddress = postCodeTextView.text.toString()
            SignUpFlowActivity.signUpRequest!!.timings = timings
            SignUpFlowActivity.signUpRequest!!.timezone = (timezoneSpinner.selectedItem as TimezoneViewModel).value
            // fHRSID is copied only when the business text still equals the chosen establishment's
            // name exactly; otherwise signUpRequest keeps whatever fHRSID it had.
            if (selectedEstablishment != null && businessNameTextView.text.toString() == selectedEstablishment?.businessName) {
                SignUpFlowActivity.signUpRequest!!.fHRSID = selectedEstablishment?.fHRSID
            }
            saveState()
            navigationCallback?.onNavigate("fridge")
        }
    }

    /**
     * Requires that the spinners have adapters, because it reads selectedItem and casts the
     * timezone item to TimezoneViewModel. It also assumes signUpRequest is non-null.
     */
    private fun saveState() {
        if(initialized) {
            SignUpFlowActivity.signUpRequest!!.locationName = locationEditText.text.toString()
            SignUpFlowActivity.signUpRequest!!.locationAddress = postCodeTextView.text.toString()
            SignUpFlowActivity.signUpRequest!!.timings = timings
            SignUpFlowActivity.signUpRequest!!.timezone = (timezoneSpinner.selectedItem as TimezoneViewModel).value
            SignUpFlowActivity.signUpRequest!!.country= countrySpinner.selectedItem.toString()

            // The comparison is case-sensitive here, while item selection matched names ignoring
            // case, so a difference only in letter case does not copy fHRSID.
            if (selectedEstablishment != null && selectedEstablishment?.businessName == businessNameTextView.text.toString()) {
                SignUpFlowActivity.signUpRequest!!.fHRSID = selectedEstablishment?.fHRSID
            }
            if (businessNameTextView.text != null) {
                SignUpFlowActivity.signUpRequest!!.businessName = businessNameTextView.text.toString()
            }
            zohoListener?.onDataChanged()
        }
    }

    /**
     * The first call inflates one row per timing and stores the views in timingViews. Later calls
     * reuse timingViews by index and rebind them, so the list must keep its size between calls.
     */
    private fun populateTimingRows(timingList : List<LocationTimingViewModel>) {
        val initialize = timingViews.isEmpty()
        timingList.forEachIndexed { index, value ->
            val view: View = if (initialize) {
                val localInflater  = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = localInflater.inflate(R.layout.recycler_view_location_timing_item, container, false)
                timingViews.add(view)
                view
            }else {
                timingViews[index]
            }
            val toggleButton = view.findViewById<SwitchCompat>(R.id.switch_compat_ex)
            val dayTextView = view.findViewById<MontserratRegularTextView>(R.id.day_text)
            val openingHrsSpinner = view.findViewById<Spinner>(R.id.opening_hr)
            val openingMinsSpinner = view.findViewById<Spinner>(R.id.opening_min)
            val closingHrsSpinner = view.findViewById<Spinner>(R.id.closing_hr)
            val closingMinsSpinner = view.findViewById<Spinner>(R.id.closing_min)
            // The old listener is removed before isChecked is set, so restoring the saved state
            // does not run goBack or saveState.
            toggleButton.setOnCheckedChangeListener(null)
            dayTextView.text = value.day
            toggleButton.isChecked = value.isOpening
            // The listener reads the row position from the tag, then updates that element of
            // timingList.
            toggleButton.tag = index
            toggleButton.setOnCheckedChangeListener { buttonView, isChecked ->
                goBack()
                val position: Int = buttonView.tag as Int
                timingList[position].isOpening = isChecked
                saveState()
            }

            populateHourSpinner(openingHrsSpinner, value.openingHrs.toString())
            populateHourSpinner(closingHrsSpinner, value.closingHrs.toString())
            populateMinuteSpinner(openingMinsSpinner, value.openingMins.toString())
            populateMinuteSpinner(closingMinsSpinner, value.closingMins.toString())
            // The listeners are cleared while the selections are set, then attached again through
            // postDelayed, so they run only after this pass has finished.
            openingHrsSpinner.onItemSelectedListener = null
            closingHrsSpinner.onItemSelectedListener = null
            closingMinsSpinner.onItemSelectedListener = null
            openingMinsSpinner.onItemSelectedListener = null

            openingHrsSpinner.postDelayed({bindOpeningHrs(openingHrsSpinner, value, this, index, timingList)}, 10)
            closingHrsSpinner.postDelayed({attachClosingHrsListener(closingHrsSpinner, this, value, index, timingList)}, 10)
            closingMinsSpinner.postDelayed({attachClosingMinsListener(closingMinsSpinner, this, value, index, timingList)}, 10)
            openingMinsSpinner.postDelayed({attachOpeningMinsListener(openingMinsSpinner, this, value, index, timingList)}, 10)
            // A reused row may still be attached to a parent. Removing it first avoids the
            // IllegalStateException that addView throws for a view that already has a parent.
            val parent = view.parent
            if (parent != null) {
                parent as ViewGroup
                parent.removeView(view)
            }
            container.addView(view)

        }
        container.invalidate()
    }
    private var timingViews : MutableList<View> = mutableListOf()
    /**
     * Forwards to attachOpeningHrsListener; the arguments are in a different order there.
     */
    private fun bindOpeningHrs(openingHrsSpinner: Spinner, value: LocationTimingViewModel, fragment: LocationAddSignUpFragment, index: Int, timingList: List<LocationTimingViewModel>) {
        attachOpeningHrsListener(openingHrsSpinner, value, fragment, index, timingList)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun populateHourSpinner(spinner: Spinner, toSet: String) {
        val hours = arrayListOf<String>()
        for (i in 0..23) {
            hours.add(String.format("%02d", i))
        }
        spinner.adapter = CenteredStringAdapter(requireContext(), android.R.layout.simple_spinner_item, hours)
        spinner.setSelection(toSet.toInt())
        spinner.setOnTouchListener { _, _ ->
            goBack()
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun populateMinuteSpinner(spinner: Spinner, toSet: String) {
        val hours = arrayListOf<String>("00", "15", "30", "45")
        spinner.adapter = CenteredStringAdapter(requireContext(), android.R.layout.simple_spinner_item, hours)
        when (toSet) {
            "00" -> spinner.setSelection(0)
            "15" -> spinner.setSelection(1)
            "30" -> spinner.setSelection(2)
            "45" -> spinner.setSelection(3)
        }
        spinner.setOnTouchListener { _, _ ->
            goBack()
            false
        }
    }

    /**
     * Each flag makes the first change of its field in the Mon row copy to all days once per
     * fragment instance. Later changes affect only the row that was edited.
     */
    private var openingHrsSynced: Boolean = false
    private var openingMinsSynced: Boolean = false
    private var closingHrsSynced: Boolean = false
    private var closingMinsSynced: Boolean = false

    /**
     * Writes the chosen hour into this day's model and saves it. On the first change in row 0, it
     * copies the hour to every day and rebuilds the rows so the other spinners show it. For
     * example, choosing "09" for Mon sets all seven openingHrs to 9.
     */
    private fun attachOpeningHrsListener(
        openingHrsSpinner: Spinner,
        value: LocationTimingViewModel,
        fragment: LocationAddSignUpFragment,
        index: Int,
        timingList: List<LocationTimingViewModel>
    ) {
        openingHrsSpinner.onItemSelectedListener = object: OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                value.openingHrs = (parent.selectedItem as String).toInt()
                saveState()
                if (index == 0) {
                    if (!fragment.openingHrsSynced) {
                        timingList.forEach {
                            it.openingHrs = (parent.selectedItem as String).toInt()
                        }
                        fragment.openingHrsSynced = true
                        // The rebuild removes these listeners and attaches new ones. The flag is
                        // already set, so the copy does not repeat.
                        fragment.populateTimingRows(timingList)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }
    /**
     * Same flow as the opening hours listener, applied to closingHrs and closingHrsSynced.
     */
    private fun attachClosingHrsListener(
        closingHrsSpinner: Spinner,
        fragment: LocationAddSignUpFragment,
        value: LocationTimingViewModel,
        index: Int,
        timingList: List<LocationTimingViewModel>
    ) {
        closingHrsSpinner.onItemSelectedListener = object: OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                Log.d("Selected", "onItemSelected: ")
                // As in the opening hours listener, saveState runs after the new value is written
                // to the model.
                value.closingHrs = (parent.selectedItem as String).toInt()
                fragment.saveState()
                if (index == 0) {
                    if (!fragment.closingHrsSynced) {
                        timingList.forEach {
                            it.closingHrs = (parent.selectedItem as String).toInt()
                        }
                        fragment.closingHrsSynced = true
                        fragment.populateTimingRows(timingList)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }
    /**
     * Same flow, applied to closingMins and closingMinsSynced. The selected string is parsed as an
     * integer, so "45" is stored as 45.
     */
    private fun attachClosingMinsListener(
        closingMinsSpinner: Spinner,
        fragment: LocationAddSignUpFragment,
        value: LocationTimingViewModel,
        index: Int,
        timingList: List<LocationTimingViewModel>
    ) {
        closingMinsSpinner.onItemSelectedListener = object: OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                Log.d("Selected", "onItemSelected: ")
                // saveState runs after the new value is written to the model.
                value.closingMins = (parent.selectedItem as String).toInt()
                fragment.saveState()
                if (index == 0) {
                    if (!fragment.closingMinsSynced) {
                        timingList.forEach {
                            it.closingMins = (parent.selectedItem as String).toInt()
                        }
                        fragment.closingMinsSynced = true
                        fragment.populateTimingRows(timingList)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }
    /**
     * Same flow, applied to openingMins and openingMinsSynced.
     */
    private fun attachOpeningMinsListener(
        openingMinsSpinner: Spinner,
        fragment: LocationAddSignUpFragment,
        value: LocationTimingViewModel,
        index: Int,
        timingList: List<LocationTimingViewModel>
    ) {
        openingMinsSpinner.onItemSelectedListener = object: OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                Log.d("Selected", "onItemSelected: ")
                // saveState runs after the new value is written to the model.
                value.openingMins = (parent.selectedItem as String).toInt()
                fragment.saveState()
                if (index == 0) {
                    if (!fragment.openingMinsSynced) {
                        timingList.forEach {
                            it.openingMins = (parent.selectedItem as String).toInt()
                        }
                        fragment.openingMinsSynced = true
                        fragment.populateTimingRows(timingList)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    /**
     * Stays false until the end of setupListeners, and saveState does nothing while it is false.
     */
    private var initialized = false
}
