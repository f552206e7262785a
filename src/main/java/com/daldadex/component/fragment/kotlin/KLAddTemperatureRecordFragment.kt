/*
 * Lets a user record one body temperature reading and send it through TemperatureLogRepository. A
 * spinner built from the employee list given to newInstance, plus an "Other" entry (id "-1") and a
 * "Select User" entry (id "-2"), chooses who the reading is for. Choosing "Other" reveals a
 * free-text name field. bindViews fills the lateinit view fields, so setupViews and setupListeners
 * must run after it. Typing a temperature toggles a note above 37.0 °C or 98.6 °F, and saving runs
 * validateInput, builds the request, and on success reloads the list fragment and clears the back
 * stack.
 */
package com.daldadex.component.fragment.kotlin

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import adapters.HintArrayAdapter
import api.callback.ApiCallback
import app.support.AppConfig
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.models.Employee
import com.daldadex.repository.requestmodels.TemperatureLogSaveRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.TemperatureLogRepository
import com.android.volley.VolleyError as ApiError

class KLAddTemperatureRecordFragment : KLBaseFragment() {
    /**
     * Holds the employees passed to newInstance; setupListeners appends two entries to this same
     * list object.
     */
    private var users: MutableList<Employee> = ArrayList()
    private lateinit var saveBtn: Button
    private lateinit var cancelBtn: Button
    private lateinit var nameEditText: EditText
    private lateinit var designEditText: EditText
    private lateinit var tempEditText: EditText
    private lateinit var commentEditText: EditText
    private lateinit var userSpinner: Spinner
    private lateinit var note: TextView

    /**
     * Assigned the users list itself, not a copy, so it holds the real employees followed by the
     * "Other" and "Select User" entries.
     */
    private var spinnerUsers: MutableList<Employee> = ArrayList()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_add_staff_temperature
    }

    private fun updateNoteVisibility() {
        try {
            // Empty or non-numeric text throws NumberFormatException here; it is caught, so the
            // note keeps whatever visibility it had.
            val temperature = tempEditText.text.toString().toFloat()
            val unit = AppConfig.shortUnit

            // The unit matches ignoring case and both limits are exclusive: 99.1 with "F" shows
            // the note, while exactly 37.0 with "C" hides it.
            if ((unit.equals("F", ignoreCase = true) && temperature > 98.6) ||
                (unit.equals("C", ignoreCase = true) && temperature > 37.0)
            ) {
                note.visibility = View.VISIBLE
            } else {
                note.visibility = View.GONE
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    override fun bindViews(view: View) {
        saveBtn = view.findViewById(R.id.add)
        cancelBtn = view.findViewById(R.id.cancel)
        nameEditText = view.findViewById(R.id.employee_name)
        designEditText = view.findViewById(R.id.employee_designation)
        tempEditText = view.findViewById(R.id.employee_temp)
        commentEditText = view.findViewById(R.id.comment)
        userSpinner = view.findViewById(R.id.user_spinner)
        note = view.findViewById(R.id.note)
        // Only an exact "C" gives the Celsius hint; any other unit value, including lower case
        // "c", falls to the Fahrenheit hint.
        val unit = AppConfig.shortUnit
        if (unit == "C")
            tempEditText.hint = "Temperature in °C"
        else
            tempEditText.hint = "Temperature in °F"
    }

    override fun setupViews() {
        cancelBtn.setOnClickListener { clearBackStack() }
        saveBtn.setOnClickListener { saveRecord() }

        tempEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs on every keystroke, so the note tracks partial input too; typing "3" on the
                // way to "38" parses as 3.0 and hides it.
                updateNoteVisibility()
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    override fun setupObservers() {

    }

    fun getUsers(): MutableList<Employee> {
        return users
    }

    override fun setupListeners() {
        // Set up the adapter for the spinner with the passed-in users
        spinnerUsers = getUsers()
        val other = Employee()
        other.name = "Other"
        other.id = "-1"
        spinnerUsers.add(other)
        val hintUser = Employee()
        hintUser.name = "Select User"
        hintUser.id = "-2"
        // The hint is appended last, so with n employees "Other" sits at index n and "Select User"
        // at index n+1.
        spinnerUsers.add(hintUser)
        val adapter: HintArrayAdapter<Employee> =
            HintArrayAdapter<Employee>(requireContext(), android.R.layout.simple_spinner_item, spinnerUsers)
        userSpinner.setAdapter(adapter)
        // Selects position adapter.count as HintArrayAdapter reports it; which entry appears there
        // depends on that adapter.
        userSpinner.setSelection(adapter.count)

        userSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Get the selected user using the adapter
                val selectedUser = adapter.getItem(position)
                // Ids "-1" and "-2" are the markers added above; every other entry, including the
                // "Select User" hint, takes the else branch.
                if (selectedUser?.id == "-1") {
                    // If "Other" is selected, show the nameEditText
                    nameEditText.visibility = View.VISIBLE
                } else {
                    // If another user is selected, hide the nameEditText
                    nameEditText.visibility = View.GONE

                    // Update the designation based on the selected user
                    designEditText.setText(if (selectedUser?.userType != null) selectedUser.userType else "")
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        })

    }

    fun saveRecord() {
        goBack()
        if (validateInput()) {
            val requestModel = TemperatureLogSaveRequestModel()
            requestModel.unit = AppConfig.shortUnit
            requestModel.locationId = navigationHelper?.locationId
            // The name source follows the visibility set by the spinner listener: typed text for
            // "Other", otherwise the selected entry's name.
            if (nameEditText.getVisibility() == View.VISIBLE) {
                requestModel.name = nameEditText.text.toString()
            } else {
                requestModel.name =
                    (userSpinner.selectedItem as Employee).name
            }
            // This parse succeeds because validateInput has already parsed the same text before
            // returning true.
            requestModel.temperature = tempEditText.text.toString().toFloat()

            // A blank designation or comment is left unset on the request rather than sent as an
            // empty string.
            if (!isBlankText(designEditText.text.toString())) {
                requestModel.designation = designEditText.text.toString()
            }
            if (!isBlankText(commentEditText.text.toString())) {
                requestModel.comment = commentEditText.text.toString()
            }
            // Show loading indicator
            showLoading("Saving...")

            TemperatureLogRepository.postAddTemperatureLog(
                requestModel,
                object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                    override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                        dismissLoading()
                        // The server message is shown for both outcomes; only a successful
                        // response reloads the list through the static getFragment, which may
                        // return null, and closes this screen.
                        showError(response.message)
                        if (response.isSuccess) {
                            val fragment = KLTemperatureRecordListFragment.getFragment()
                            fragment?.loadTemperatureLogs()
                            clearBackStack()
                        }
                    }

                    override fun onError(apiError: ApiError?, message: String) {
                        // On failure the form keeps the entered values and the screen stays open.
                        showError(message)
                        dismissLoading()
                    }
                })
        }
    }

    /**
     * Checks run in order and stop at the first failure: user selection, name if visible, then blank temperature,
     * then parse and comment rule.
     */
    fun validateInput(): Boolean {
        // Validate name
        if ((userSpinner.selectedItem as? Employee)?.id == "-2") {
            showError("Select a user")
            return false
        }
        // The name check applies only when choosing "Other" has made the field visible.
        if (nameEditText.getVisibility() == View.VISIBLE) {
            if (isBlankText(nameEditText.text.toString())) {
                showError("Name is mandatory")
                return false
            }
        }


        // Validate temperature
        if (isBlankText(tempEditText.text.toString())) {
            showError("Enter temperature value")
            return false
        }

        try {
            val temperature = tempEditText.text.toString().toFloat()

            // A comment is required when the temperature is above normal
            if ((AppConfig.shortUnit == "C" && temperature > 37.0f) || (AppConfig.shortUnit == "F" && temperature > 98.6)) {
                if (isBlankText(commentEditText.text.toString())) {
                    commentEditText.error = "Required"
                    showError("Comment is mandatory as body temperature is above normal")
                    return false
                }
            }

            // All validations passed
            return true

        } catch (e: NumberFormatException) {
            // Clearing the field also fires the text watcher; the empty text fails to parse there,
            // so the note keeps its state.
            tempEditText.setText("")
            showError("Enter valid temperature value")
            return false
        }
    }

    companion object Factory {
        /**
         * The users list is stored straight into the field, and the Bundle given to setArguments
         * stays empty.
         */
        fun newInstance(users: MutableList<Employee>): KLAddTemperatureRecordFragment {
            val args = Bundle()
            val fragment = KLAddTemperatureRecordFragment()
            fragment.users = users
            fragment.setArguments(args)
            return fragment
        }
    }
}
