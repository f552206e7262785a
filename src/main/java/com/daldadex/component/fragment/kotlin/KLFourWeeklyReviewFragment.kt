/*
 * Presents a fixed questionnaire of seven yes/no radio pairs and several free-text fields, then
 * posts the answers through MiscRepository. Checked-change listeners write each answer straight
 * into one shared FourWeeklyReviewRequestModel and enable or clear the text fields tied to that
 * answer. The submit button runs validate, which reads those same flags. If it passes,
 * submitReview copies the text fields, stored location and current month into the model and sends
 * it. bindViews must run before setupViews, because every listener and the button touch lateinit
 * views.
 */
package com.daldadex.component.fragment.kotlin

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import api.callback.ApiCallback
import app.settings.PreferenceStore
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.requestmodels.FourWeeklyReviewRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.restinterface.MiscRepository
import java.util.Calendar
import com.android.volley.VolleyError as ApiError

/**
 * A simple [KLBaseFragment] subclass.
 */
class KLFourWeeklyReviewFragment : KLBaseFragment() {
    private lateinit var yes1Radio: RadioButton
    private lateinit var yes2Radio: RadioButton
    private lateinit var yes3Radio: RadioButton
    private lateinit var yes4Radio: RadioButton
    private lateinit var yes5Radio: RadioButton
    private lateinit var yes6Radio: RadioButton
    private lateinit var yes7Radio: RadioButton
    private lateinit var no1Radio: RadioButton
    private lateinit var no2Radio: RadioButton
    private lateinit var no3Radio: RadioButton
    private lateinit var no4Radio: RadioButton
    private lateinit var no5Radio: RadioButton
    private lateinit var no6Radio: RadioButton
    private lateinit var no7Radio: RadioButton
    private lateinit var trainedTextView: TextView
    private lateinit var trainedRadioGroup: RadioGroup
    /**
     * Set to true when either radio of the second pair is checked. Nothing resets it, so once
     * answered it stays true for the life of the fragment, and validate blocks submission while it
     * is false.
     */
    private var questionThreeAnswered = false

    private lateinit var mSubmitReview: Button
    private lateinit var descriptionEditText: EditText
    private lateinit var actionEditText: EditText
    private lateinit var changesEditText: EditText
    private lateinit var affectEditText: EditText
    private lateinit var affectSafeMethodEditText: EditText
    private lateinit var otherChangesEditText: EditText

    /**
     * One model is kept for the fragment's life. Radio listeners set its flags as the user taps,
     * and submitReview fills its text fields just before sending, so a repeated submit resends
     * earlier flags unless the user changes them.
     */
    private var requestModel = FourWeeklyReviewRequestModel()

    private fun disableEditText(text: EditText) = setEditTextEnabled(text, false)

    private fun enableEditText(text: EditText) = setEditTextEnabled(text, true)

    // A disabled field is also cleared and greyed out
    private fun setEditTextEnabled(text: EditText, enabled: Boolean) {
        text.isEnabled = enabled
        if (!enabled) {
            text.setText("")
            text.setBackgroundResource(R.drawable.rounded_corner_dark_grey_border_grey_background)
        } else {
            text.setBackgroundResource(R.drawable.rounded_corner_grey_border_white_background)
        }
    }

    override fun getLayoutResId() = R.layout.fragment_weekly_review

    override fun setupObservers() {
    }

    /**
     * Expects validate to have passed first. All six text properties are overwritten from the
     * current EditText contents on every call, so a disabled field is sent as an empty string
     * rather than keeping an older value.
     */
    private fun submitReview() {
        requestModel.details = descriptionEditText.text.toString()
        requestModel.action = actionEditText.text.toString()
        requestModel.newMethod = changesEditText.text.toString()
        requestModel.affectMethod = affectEditText.text.toString()
        requestModel.affectSafeMethods = affectSafeMethodEditText.text.toString()
        requestModel.otherChanges = otherChangesEditText.text.toString()

        // When there is no activity, locationId keeps whatever value the model already had.
        if (activity != null)
            requestModel.locationId = PreferenceStore.fromContext(requireActivity()).locationId

        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12; in March MONTH is 2 and 3 is
        // sent.
        requestModel.month = calendar[Calendar.MONTH] + 1

        // The loading indicator shown here is dismissed in both the success and the error
        // callback.
        showLoading("Submitting...")

        MiscRepository.postReview(requestModel, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
            override fun onSuccess(response: ResponseModel<GeneralResponseModel>) {
                dismissLoading()
                // The server message is shown whether or not the call succeeded; only a response
                // with isSuccess also calls goToHome.
                showError(response.message)
                if (response.isSuccess)
                    goToHome()
            }

            override fun onError(error: ApiError?, message: String) {
                // On failure the form and the model stay as they are, so pressing submit again
                // resends the same answers.
                dismissLoading()
                showError(message)
            }

        })
    }

    override fun setupListeners() {
    }

    /**
     * Checks run in a fixed order and return at the first failure, so only one message and one
     * field error appear at a time. Each text check applies only while its flag is true, which is
     * also when the field is enabled. For example, with isProblem true and both fields empty, the
     * description message shows and the action field is not checked yet.
     */
    private fun validate(): Boolean {
        if (requestModel.isProblem) {
            if (!hasText(descriptionEditText)) {
                showError("Please fill description and what did you do about it?")
                descriptionEditText.error = "Required"
                return false
            }
            if (!hasText(actionEditText)) {
                showError("Please fill what did you do about it?")
                actionEditText.error = "Required"
                return false
            }
        }

        if (requestModel.isReviewMethods) {
            if (!hasText(changesEditText)) {
                showError("Please fill changes in safe methods")
                changesEditText.error = "Required"
                return false
            }
        }

        if (requestModel.isChangedSupplier) {
            if (!hasText(affectEditText)) {
                showError("Please fill affect in safe methods")
                affectEditText.error = "Required"
                return false
            }
        }

        if (requestModel.isNewEquipment) {
            if (!hasText(affectSafeMethodEditText)) {
                showError("Please fill changes in safe methods")
                affectSafeMethodEditText.error = "Required"
                return false
            }
        }

        // Unlike the text checks, this one does not depend on any flag; the user must have tapped
        // one radio of the second pair.
        if (!questionThreeAnswered) {
            showError("Please mark ${resources.getString(R.string.question_3)}")
            return false
        }

        return true
    }

    override fun setupViews() {
        // A tap reaches submitReview only when validate returns true; otherwise validate has
        // already shown the reason.
        mSubmitReview.setOnClickListener {
            if (validate())
                submitReview()
        }

        // Each listener acts only when its radio becomes checked and ignores the unchecked
        // callback. The model therefore holds the most recently checked answer of each pair, and a
        // field is enabled or cleared on the same tap.
        yes1Radio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                requestModel.isProblem = true
                enableEditText(descriptionEditText)
                enableEditText(actionEditText)
            }
        }

        no1Radio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                requestModel.isProblem = false
                disableEditText(descriptionEditText)
                disableEditText(actionEditText)
            }
        }

        yes2Radio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                questionThreeAnswered = true
                requestModel.isGetMember = true
                // A yes on this pair reveals the follow-up training question that the third pair
                // answers.
                trainedRadioGroup.visibility = View.VISIBLE
                trainedTextView.visibility = View.VISIBLE
            }
        }

        no2Radio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                questionThreeAnswered = true
                // Hiding the training question does not reset isTrainedYou, so the model keeps
                // whatever the third pair last set.
                requestModel.isGetMember = false
                trainedRadioGroup.visibility = View.GONE
                trainedTextView.visibility = View.GONE
            }
        }

        // The third and fourth pairs only record a flag; they have no text field and no validation
        // rule.
        yes3Radio.setOnCheckedChangeListener { _, checked ->
            if (checked)
                requestModel.isTrainedYou = true
        }

        no3Radio.setOnCheckedChangeListener { _, checked ->
            if (checked)
                requestModel.isTrainedYou = false
        }

        yes4Radio.setOnCheckedChangeListener { _, checked ->
            if (checked)
                requestModel.isChangedMenu = true
        }

        no4Radio.setOnCheckedChangeListener { _, checked ->
            if (checked)
                requestModel.isChangedMenu = false
        }

        yes5Radio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                // Turning this on makes changesEditText required by validate; a no clears and
                // disables the field and drops the rule.
                requestModel.isReviewMethods = true
                enableEditText(changesEditText)
            }
        }

        no5Radio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                requestModel.isReviewMethods = false
                disableEditText(changesEditText)
            }
        }

        yes6Radio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                // A yes here makes affectEditText required by validate.
                requestModel.isChangedSupplier = true
                enableEditText(affectEditText)
            }
        }

        no6Radio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                requestModel.isChangedSupplier = false
                disableEditText(affectEditText)
            }
        }

        yes7Radio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                // A yes here makes affectSafeMethodEditText required by validate.
                requestModel.isNewEquipment = true
                enableEditText(affectSafeMethodEditText)
            }
        }

        no7Radio.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                requestModel.isNewEquipment = false
                disableEditText(affectSafeMethodEditText)
            }
        }
    }

    /**
     * Assigns every lateinit view field from the fragment_weekly_review layout. The submit button
     * and all radio listeners in setupViews rely on these being set first.
     */
    override fun bindViews(view: View) {
        mSubmitReview = view.findViewById(R.id.submit_review)
        descriptionEditText = view.findViewById(R.id.description_edit_text)
        actionEditText = view.findViewById(R.id.what_did_you_do_edit_text)
        changesEditText = view.findViewById(R.id.changes_edit_text)
        affectEditText = view.findViewById(R.id.affect_edit_text)
        affectSafeMethodEditText = view.findViewById(R.id.affect_safe_method_edit_text)
        otherChangesEditText = view.findViewById(R.id.other_changes_edit_Text)
        trainedRadioGroup = view.findViewById(R.id.trained_radio_group)
        trainedTextView = view.findViewById(R.id.trained_text_view)

        yes1Radio = view.findViewById(R.id.yes_radio1)
        yes2Radio = view.findViewById(R.id.yes_radio2)
        yes3Radio = view.findViewById(R.id.yes_radio3)
        yes4Radio = view.findViewById(R.id.yes_radio4)
        yes5Radio = view.findViewById(R.id.yes_radio5)
        yes6Radio = view.findViewById(R.id.yes_radio6)
        yes7Radio = view.findViewById(R.id.yes_radio7)

        no1Radio = view.findViewById(R.id.no_radio1)
        no2Radio = view.findViewById(R.id.no_radio2)
        no3Radio = view.findViewById(R.id.no_radio3)
        no4Radio = view.findViewById(R.id.no_radio4)
        no5Radio = view.findViewById(R.id.no_radio5)
        no6Radio = view.findViewById(R.id.no_radio6)
        no7Radio = view.findViewById(R.id.no_radio7)
    }
}
