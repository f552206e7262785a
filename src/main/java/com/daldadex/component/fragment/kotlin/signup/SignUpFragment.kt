/*
 * Runs a two-step self sign-up screen. The first submit checks name, business name, email, mobile
 * and password, then posts them through SignUpRepository.postSignUp to request a verification
 * code. When that succeeds, the form collapses to a code field, a terms checkbox and a send-again
 * link. The second submit rebuilds the same request with the code and the terms flag and posts it
 * through postVerificationCode. A successful check stores a SelfSignUpRequestModel and an expiry
 * time in SessionStore, publishes the model on SignUpFlowActivity.signUpRequest and calls the
 * NavigationCallback with "signup". verificationStage picks the validation and request path;
 * verificationCodeSent is what the saved instance state keeps.
 */
package com.daldadex.component.fragment.kotlin.signup

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.daldadex.R
import com.daldadex.component.activity.SignUpFlowActivity
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.requestmodels.SelfSignUpRequestModel
import com.daldadex.repository.requestmodels.SignUpRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.VerifyUserResponseModel
import com.daldadex.repository.restinterface.SignUpRepository
import com.rilixtech.widget.countrycodepicker.CountryCodePicker
import app.session.SessionStore
import listeners.NavigationCallback
import api.callback.ApiCallback
import com.android.volley.VolleyError as ApiError

/**
 * A simple [Fragment] subclass.
 * Use the [SignUpFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SignUpFragment : KLBaseFragment() {
    /**
     * Set only by newInstance and not placed in the arguments Bundle, so an instance built any
     * other way has it null, and the ?. call after verification then navigates nowhere.
     */
    private var submitListener: NavigationCallback? = null
    /**
     * The request from the latest submit that passed validation. Send again reposts it as it
     * stands, so it stays null until such a submit has happened in this instance.
     */
    private var signUpRequest: SignUpRequestModel? = null

    // To Know if OTP screen is shown already or not
    private var verificationCodeSent = false
    /**
     * Decides which branch validateInput and submitForm take. It turns true after postSignUp
     * succeeds or when a restored state shows the code was already sent.
     */
    private var verificationStage = false
    /**
     * Tracks whether the password is shown in plain text so the toggle knows which way to switch.
     */
    private var passwordVisible = false

    /**
     * These lateinit views are read by every other method, so bindViews must run before any of
     * them or access throws.
     */
    private lateinit var verifySignUpButton: Button
    private lateinit var nameEditText: EditText
    private lateinit var verificationCodeEditText: EditText
    private lateinit var passwordEditText: EditText
    private lateinit var emailEditText: EditText
    private lateinit var businessNameEditText: EditText
    private lateinit var mobileEditText: EditText
    private lateinit var tncTextView: TextView
    private lateinit var sendAgainTextView: TextView
    private lateinit var termsLayout: LinearLayout
    private lateinit var termsCheckBox: AppCompatCheckBox
    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var showHidePasswordView: ImageView

    /**
     * Makes only the words "Terms and Conditions" clickable, opening the terms page in a browser
     * through an ACTION_VIEW intent.
     */
    private fun setupTermsText() {
        val ss = SpannableString("I agree to Terms and Conditions")
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://dev.terms-site.example/public/tnc/"))
                requireActivity().startActivity(browserIntent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        ss.setSpan(clickableSpan, 11, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tncTextView.text = ss
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, so
        // onClick would never fire.
        tncTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_sign_up
    }

    override fun bindViews(view: View) {
        verifySignUpButton = view.findViewById(R.id.fragment_signup_button_signup)
        nameEditText = view.findViewById(R.id.fragment_signup_edit_text_name)
        verificationCodeEditText =
            view.findViewById(R.id.fragment_signup_edit_text_verification_code)
        passwordEditText = view.findViewById(R.id.fragment_signup_edit_text_password)
        emailEditText = view.findViewById(R.id.fragment_signup_edit_text_email)
        businessNameEditText = view.findViewById(R.id.fragment_signup_edit_text_business_name)
        mobileEditText = view.findViewById(R.id.fragment_signup_edit_text_mobile)
        tncTextView = view.findViewById(R.id.tnc_text)
        termsLayout = view.findViewById(R.id.terms_view)
        sendAgainTextView = view.findViewById(R.id.send_again)
        termsCheckBox = view.findViewById(R.id.checkbox)
        showHidePasswordView = view.findViewById(R.id.show_hide_password)
        countryCodePicker = view.findViewById(R.id.ccp)
        // Ties the mobile field to the picker, so countryCodePicker.isValid() in validateInput
        // judges the typed number against the selected country.
        countryCodePicker.registerPhoneNumberTextView(mobileEditText)
    }

    override fun setupListeners() {
        countryCodePicker.enableHint(false)
    }

    override fun setupViews() {
        verifySignUpButton.setOnClickListener {
            goBack()
            submitForm()
        }
        // Only the button's background reflects the checkbox. The click still goes through and
        // validateInput rejects an unchecked box.
        termsCheckBox.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                verifySignUpButton.setBackgroundResource(R.drawable.shape_login_button)
            } else {
                verifySignUpButton.setBackgroundResource(R.drawable.shape_login_button_grey)
            }
        }

        showHidePasswordView.setOnClickListener {
            if (passwordVisible) {
                passwordEditText.transformationMethod = PasswordTransformationMethod()
                showHidePasswordView.setImageDrawable(
                    requireContext().resources.getDrawable(
                        R.drawable.ic_password_hidden
                    )
                )
                passwordVisible = false
            } else {
                passwordVisible = true
                // A null transformation shows the raw text; setting PasswordTransformationMethod
                // again masks it.
                passwordEditText.transformationMethod = null
                showHidePasswordView.setImageDrawable(
                    requireContext().resources.getDrawable(
                        R.drawable.ic_password_visible
                    )
                )
            }
        }
        sendAgainTextView.setOnClickListener {
            if (signUpRequest == null) {
                showHomeError("Something went wrong")
                return@setOnClickListener
            }
            showLoading("Sending Verification code..")
            // Reposts the stored request unchanged to ask for a fresh code. The screen stays in
            // the verification stage whatever the result.
            SignUpRepository.postSignUp(
                signUpRequest!!,
                object :
                    ApiCallback<ResponseModel<GeneralResponseModel>> {
                    override fun onSuccess(result: ResponseModel<GeneralResponseModel>) {
                        // The server message is shown on success too, as the confirmation that a
                        // code was sent.
                        showError(result.message)
                        dismissLoading()
                    }

                    override fun onError(apiError: ApiError?, error: String) {
                        showError(error)
                        dismissLoading()
                    }
                })
        }
    }

    override fun setupObservers() {
        setupTermsText()
    }

    /**
     * Returns false at the first failing check, so only one field is flagged at a time. The first
     * stage checks the five detail fields in on-screen order. The second stage checks only the
     * code and the terms checkbox, because the hidden detail fields were already accepted.
     */
    private fun validateInput(): Boolean {
        if (!verificationStage) {
            if (isBlankText(nameEditText.text.toString())) {
                showError("Name is Required")
                nameEditText.error = "Required"
                return false
            } else if (isBlankText(businessNameEditText.text.toString())) {
                showError("Business Name is Required")
                businessNameEditText.error = "Required"
                return false
            } else if (isBlankText(emailEditText.text.toString()) || !isValidEmail(
                    emailEditText.text.toString()
                )
            ) {
                showError("Valid Email Id is Required")
                emailEditText.error = "Required"
                return false
            } else if (isBlankText(mobileEditText.text.toString()) || !countryCodePicker.isValid()) {
                showError("Valid Mobile number is Required")
                mobileEditText.error = "Required"
                return false
            } else if (isBlankText(passwordEditText.text.toString())) {
                showError("Password is Required")
                passwordEditText.error = "Required"
                return false
            }
        } else {
            if (isBlankText(verificationCodeEditText.text.toString())) {
                showError("Verification Code is required")
                verificationCodeEditText.error = "Required"
                return false
            } else if (!termsCheckBox.isChecked) {
                showError("Must accept terms and conditions to continue")
                return false
            }
        }
        return true
    }

    /**
     * Only true has an effect. False leaves the views as they are, so the form never returns to
     * the first stage from here.
     */
    fun showVerificationStep(showVerifyStep: Boolean) {
        if (showVerifyStep) {
            verificationCodeEditText.visibility = View.VISIBLE
            termsLayout.visibility = View.VISIBLE
            sendAgainTextView.visibility = View.VISIBLE
            verificationStage = true
            verifySignUpButton.text = "Sign Up"
            // Starts grey to match the cleared look, and the checkbox listener turns it to the
            // active shape once terms are ticked.
            verifySignUpButton.setBackgroundResource(R.drawable.shape_login_button_grey)
            // The detail fields are hidden with GONE but not cleared, so later submits still read
            // their text.
            nameEditText.visibility = View.GONE
            emailEditText.visibility = View.GONE
            mobileEditText.visibility = View.GONE
            showHidePasswordView.visibility = View.GONE
            businessNameEditText.visibility = View.GONE
            countryCodePicker.visibility = View.GONE
            passwordEditText.visibility = View.GONE
        }
    }

    private fun submitForm() {
        if (!validateInput()) return
        // A new request is built on every submit. In the verification stage it re-reads the hidden
        // first-stage fields, so the same details go out along with the code.
        signUpRequest = SignUpRequestModel()
        signUpRequest!!.email = emailEditText.text.toString()
        signUpRequest!!.mobile = mobileEditText.text.toString()
        signUpRequest!!.countryCode = countryCodePicker.selectedCountryCodeWithPlus
        signUpRequest!!.name = nameEditText.text.toString()
        signUpRequest!!.businessName = businessNameEditText.text.toString()
        signUpRequest!!.password = passwordEditText.text.toString()
        signUpRequest!!.isSelfSignUp = true
        // In the first stage the code field is usually empty, and that text is sent as it is.
        signUpRequest!!.verificationCode = verificationCodeEditText.text.toString()
        if (verificationStage) {
            signUpRequest!!.isAgreedToTerms = termsCheckBox.isChecked
            showLoading("Signing Up..")
            SignUpRepository.postVerificationCode(
                signUpRequest!!,
                object :
                    ApiCallback<ResponseModel<VerifyUserResponseModel>> {
                    override fun onSuccess(result: ResponseModel<VerifyUserResponseModel>) {
                        if (result.isSuccess) {
                            val selfSignUpRequestModel = SelfSignUpRequestModel()
                            selfSignUpRequestModel.signUpToken =
                                result.data.signUpToken
                            selfSignUpRequestModel.countryCode = signUpRequest?.countryCode
                            // A zero offlineValidity from the server is replaced with the default
                            // below. The product 1000*60*60*24*10 = 864,000,000 fits in Int before
                            // toLong.
                            if (result.data.offlineValidity.toLong() == 0L) {
                                // Default offline validity: ten days
                                result.data.offlineValidity =
                                    (1000 * 60 * 60 * 24 * 10).toLong()
                            }
                            val sessionStore = SessionStore.requireInstance()
                            // Stored as an absolute time: for example, now = 1,000,000 ms with the
                            // default gives 865,000,000 ms.
                            sessionStore.saveSelfSignupValidity(System.currentTimeMillis() + result.data.offlineValidity)
                            sessionStore.saveSelfSignup(selfSignUpRequestModel)
                            // Shared through a static field on the activity, so the next step of
                            // the flow can read the model without the fragment.
                            SignUpFlowActivity.signUpRequest = selfSignUpRequestModel
                            submitListener?.onNavigate("signup")
                        }
                        dismissLoading()
                        // Runs on both success and failure, so the server's message is always
                        // shown once the loading dialog closes.
                        showError(result.message)
                    }

                    override fun onError(apiError: ApiError?, error: String) {
                        dismissLoading()
                        showError(error)
                    }
                })
        } else {
            showLoading("Sending Verification code..")
            SignUpRepository.postSignUp(
                signUpRequest!!,
                object :
                    ApiCallback<ResponseModel<GeneralResponseModel>> {
                    override fun onSuccess(result: ResponseModel<GeneralResponseModel>) {
                        // Moves to the verification stage only when the server reports success.
                        // Otherwise the details stay editable and the message explains the
                        // failure.
                        if (result.isSuccess) {
                            verificationCodeSent = true
                            verificationCodeEditText.visibility = View.VISIBLE
                            verificationStage = true
                            showVerificationStep(verificationCodeSent)
                        }
                        showError(result.message)
                        dismissLoading()
                    }

                    override fun onError(apiError: ApiError?, error: String) {
                        showError(error)
                        dismissLoading()
                    }
                })
        }
    }

    /**
     * matches() needs the whole string to fit Android's EMAIL_ADDRESS pattern, not just a part of
     * it.
     */
    private fun isValidEmail(target: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Only this flag is saved. The key must match the one read in onViewRestored.
        savedInstanceState.putBoolean("isVerificationCode", verificationCodeSent)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onViewRestored(savedInstanceState: Bundle?) {
        super.onViewRestored(savedInstanceState)
        savedInstanceState?.let {
            // Defaults to false when the key is missing, and showVerificationStep(false) then
            // leaves the first-stage form in place.
            verificationCodeSent = it.getBoolean("isVerificationCode", false)
            showVerificationStep(verificationCodeSent)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         */
        fun newInstance(onChildFragmentSubmit: NavigationCallback): SignUpFragment {
            // The listener goes straight onto the instance while the arguments Bundle stays empty.
            val fragment = SignUpFragment()
            fragment.submitListener = onChildFragmentSubmit
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
