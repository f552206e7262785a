/*
 * Runs the login screen: the typed credentials go through AuthRepository, and a 200 response whose
 * first entry has a user fills PreferenceStore and SessionStore, registers the FCM token and then
 * checks for an app update. The update check decides navigation: no update, a failed or errored
 * check, or "later" in the update dialog all reach navigateToNext with the negation of the user's
 * isMaster. Forgot password is a three-stage dialog whose single submit button is rebound from
 * reset request to OTP check to password update, each only after the previous server call
 * succeeds. Click handlers live in the companion object and take the fragment explicitly.
 * bindViews must run before setupViews, which reads the lateinit views.
 */
package com.daldadex.component.fragment.kotlin.auth

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseFragment
import com.daldadex.repository.models.LoginPost
import com.daldadex.repository.models.LoginResponse
import com.daldadex.repository.models.UserData
import com.daldadex.repository.requestmodels.FCMRequestModel
import com.daldadex.repository.requestmodels.ForgotPasswordRequestModel
import com.daldadex.repository.responsemodels.GeneralResponseModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.UpdateResponseModel
import com.daldadex.repository.restinterface.AuthRepository
import com.daldadex.repository.restinterface.MiscRepository
import com.daldadex.repository.restinterface.UpdateRepository
import com.daldadex.repository.restinterface.UserAPIRepository
import api.callback.ApiCallback
import com.android.volley.VolleyError as ApiError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.session.SessionStore
import app.settings.Navigator
import app.settings.PreferenceStore
import support.KeyboardUtils
import app.support.UpdateDialogHelper
import listener.UpdateDialogListener

/**
 * The view controller class for the login screen.
 */
class KLLoginFragment : KLBaseFragment() {

    /**
     * Changed only by onTogglePasswordVisibility; false means the next tap reveals the password
     * and true means it masks it again.
     */
    private var passwordVisible = false
    
    private lateinit var emailInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var loginButton: Button
    private lateinit var showHideIcon: ImageView
    private lateinit var forgotPasswordView: TextView
    
    /**
     * Assigned only in setupListeners and read only by navigateToNext after network callbacks, so
     * if setupListeners returned early for lack of a context, navigation would throw on this
     * uninitialized property.
     */
    private lateinit var navigator: Navigator

    override fun getLayoutResId(): Int =
        R.layout.fragment_login

    /**
     * Each listener forwards to a companion function, passing this fragment so the handler can
     * reach its private views and state.
     */
    override fun setupViews() {
        loginButton.setOnClickListener { onLoginClick(this, it) }
        showHideIcon.setOnClickListener { onTogglePasswordVisibility(this, it) }
        forgotPasswordView.setOnClickListener { onForgotPasswordClick(this, it) }
    }

    override fun setupListeners() {
        // Without an attached context this returns early and leaves navigator unassigned.
        val ctx = context ?: return
        navigator = Navigator(ctx)
    }

    /**
     * See [KLBaseFragment.setupObservers].
     */
    override fun setupObservers() {
    }
    
    override fun bindViews(view: View) {
        emailInput = view.findViewById(R.id.activity_login_edit_text_email)
        passwordInput = view.findViewById(R.id.activity_login_edit_text_password)
        loginButton = view.findViewById(R.id.activity_login_button_login)
        showHideIcon = view.findViewById(R.id.show_hide_password)
        forgotPasswordView = view.findViewById(R.id.forgot_password_text_view)
    }

    /**
     * Checks for application update before navigating.
     */
    private fun checkForUpdate(navigateAfter: Boolean) {
        val helper = UpdateDialogHelper()

        // The request is built from the current activity; the response decides whether to show the
        // update dialog or navigate directly.
        val updateRequest = helper.buildUpdateRequest(activity)
        UpdateRepository.postUpdateCheck(updateRequest, object : ApiCallback<ResponseModel<UpdateResponseModel>> {
            override fun onSuccess(response: ResponseModel<UpdateResponseModel>) {
                // Only a successful response flagged with an available update shows the dialog; if
                // the activity is gone at that point nothing happens and no navigation occurs.
                if (response.isSuccess && response.data.isUpdateAvailable) {
                    if (activity != null) {
                        helper.showUpdateDialog(requireActivity(), response.data, object : UpdateDialogListener {
                            override fun onLater() {
                                navigateToNext(navigateAfter)
                            }
                            override fun onUpdate() {
                                // Choosing update finishes the activity without calling
                                // navigateToNext.
                                activity?.finish()
                            }
                        })
                    }
                } else {
                    navigateToNext(navigateAfter)
                }
            }
            // A failed update check does not block login; it navigates as if no update existed.
            override fun onError(apiError: ApiError?, message: String) {
                navigateToNext(navigateAfter)
            }
        })
    }


    /**
     * Returns the launching intent's extras when present, otherwise a new empty Bundle, so in
     * practice startHome always gets a non-null bundle.
     */
    private fun getLoginExtras(): Bundle? {
        var bundle: Bundle? = Bundle()
        if (activity?.intent != null && activity?.intent?.extras != null) {
            bundle = activity?.intent?.extras
        }
        return bundle
    }

    /**
     * Replaces the dialog button's click listener so its next tap verifies the OTP instead of
     * requesting a reset again.
     */
    private fun setVerifyOtpListener(
            email: String,
            submitButton: Button,
            otp: EditText,
            password: EditText,
            alertDialog: AlertDialog
    ) {
        submitButton.setOnClickListener { verifyOtpClick(otp, this, email, password, submitButton, alertDialog, it) }
    }

    /**
     * Final stage: the same button's next tap sends the new password.
     */
    private fun setUpdatePasswordListener(
            submitButton: Button,
            email: String,
            password: EditText,
            alertDialog: AlertDialog
    ) {
        submitButton.setOnClickListener { updatePasswordClick(password, this, email, alertDialog, it) }
    }

    private fun showLoginButton() {
        loginButton.visibility = View.VISIBLE
    }

    /**
     * Matches the whole string, so untrimmed text with a leading space fails; requestPasswordReset
     * passes the field's raw text here.
     */
    private fun isValidEmail(emailString: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(emailString).matches()
    }

    /**
     * The button stays invisible while the request runs, which keeps a second tap from sending a
     * duplicate login; every callback path shows it again.
     */
    private fun performLogin(email: String, password: String, device_type: String) {
        hideLoginButton()
        val loginPost = LoginPost(email, password, device_type)
        val authRepository = AuthRepository()
        authRepository.login(loginPost, object : ApiCallback<ResponseModel<ArrayList<LoginResponse>>> {
            override fun onSuccess(responseModel: ResponseModel<ArrayList<LoginResponse>>) {
                // Session data is saved only for code 200 with at least one entry whose user is
                // non-null; any other outcome still restores the button and toasts the server
                // message.
                if (responseModel.code == 200) {
                    if (responseModel.data != null && responseModel.data!!.size > 0 && responseModel.data!![0].user != null) {
                        val userData: UserData = responseModel.data!![0].user!!
                        // The token goes into PreferenceStore as given and into SessionStore with
                        // null turned into an empty string.
                        PreferenceStore.fromContext(requireContext()).token = responseModel.data!![0].token
                        SessionStore.requireInstance().saveUserData(userData)
                        SessionStore.requireInstance().updateToken(responseModel.data!![0].token ?: "")

                        // Only the first location id is kept; an empty list leaves the stored
                        // locationId unchanged.
                        if (userData.locationIds.size > 0) {
                            PreferenceStore.fromContext(requireContext()).locationId = userData.locationIds[0]
                        }
                        
                        trackUserSession(userData)
                        // The employee list is saved only when the first entry carries one.
                        if (responseModel.data!![0].users != null) {
                            SessionStore.requireInstance()?.saveEmployees(responseModel.data!![0].users!!)
                        }
                        val prefs = PreferenceStore.fromContext(requireContext())
                        prefs.userType = userData.userType
                        prefs.setBusinessName(userData.business?.name)
                        prefs.setLogoUrl(userData.business?.logo)
                        // The FCM registration is fire-and-forget and does not delay the update
                        // check.
                        sendFcmToken()

                        // Trace: a master user (isMaster true) gives false, and
                        // navigateToNext(false) opens passcode management; a non-master gives true
                        // and goes home.
                        checkForUpdate(!userData.isMaster) // Check for updates before navigating

                    }
                }

                // Runs on every success callback, including a successful login, so the button
                // reappears while the update check is still pending.
                showLoginButton()

                val duration = Toast.LENGTH_SHORT
                Toast.makeText(context, responseModel.message, duration).show()
            }

            override fun onError(error: ApiError?, displayMessage: String) {
                showLoginButton()
                showError(displayMessage)
            }
        })
    }

    /**
     * true starts the home screen with the login extras and finishes this activity; false opens
     * passcode management and leaves the activity in the back stack.
     */
    private fun navigateToNext(showPasscodeCheck: Boolean) {
        if (!showPasscodeCheck) {
            val act = activity ?: return
            navigator.startPasscodeManage(act)
        } else {
            navigator.startHome(getLoginExtras())
            activity?.finish()
        }
    }

    private fun showForgotPasswordDialog() {
        // Bail out when detached because requireContext and requireActivity below would throw.
        if (activity == null) {
            return
        }
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        // Inflated with no parent, since AlertDialog supplies the container through setView.
        val dialogView = inflater.inflate(R.layout.dialog_forgot_password, null)
        val submitButton = dialogView.findViewById<Button>(R.id.dialog_send_button)
        val emailEditText = dialogView.findViewById<EditText>(R.id.dialog_email)
        val passwordEditText = dialogView.findViewById<EditText>(R.id.password_et)
        val otpEditText = dialogView.findViewById<EditText>(R.id.otp_et)
        // Prefills the reset email with whatever is in the login email field, untrimmed.
        emailEditText.setText(emailInput.text)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        // First stage: the button starts as the reset-request action; later stages rebind it in
        // place.
        submitButton.setOnClickListener { requestPasswordReset(this, emailEditText, otpEditText, submitButton, passwordEditText, alertDialog, it) }
        alertDialog.show()
    }


    private fun attemptLogin(view: View) {
        KeyboardUtils.hideKeyboard(view.context, emailInput)
        KeyboardUtils.hideKeyboard(view.context, passwordInput)
        // The trim predicate drops leading and trailing spaces and control characters; the email
        // is not validated before sending, unlike in the reset flow.
        val email = emailInput.text.toString().trim { it <= ' ' }
        val password = passwordInput.text.toString().trim { it <= ' ' }
        performLogin(email, password, "android")
    }

    /**
     * Send the fcmtoken to server for sending notification
     */
    private fun sendFcmToken() {
        // An FCM token is sent only when isBlankText reports it non-blank; both outcomes are only
        // logged, so a failure never affects login.
        val token: String? = navigationHelper?.getFcmToken()
        if (!isBlankText(token)) {
            val fcmPostModel = FCMRequestModel()
            fcmPostModel.fcmToken = (token)
            fcmPostModel.deviceOS = ("android")
            MiscRepository.postFCM(fcmPostModel, object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                override fun onSuccess(responseModel: ResponseModel<GeneralResponseModel>) {
                    Log.d("LOGIN FRAFG", "onSuccess: ")
                }

                override fun onError(error: ApiError?, displayMessage: String) {
                    Log.d("LOGIN FRAFG", "onError: ")
                }
            })
        }
    }


    /**
     * Nothing is recorded unless a context is attached and the user has an email; when both hold,
     * Crashlytics, Analytics and the stored name and mid are all set together.
     */
    private fun trackUserSession(userData: UserData?) {
        if (context != null && userData != null && userData.email != null) {
            FirebaseCrashlytics.getInstance().setUserId(userData.email!!)
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
            mFirebaseAnalytics.setUserProperty("user_email", userData.email)
            val prefs = PreferenceStore.fromContext(requireContext())
            prefs.setName(userData.name)
            prefs.setUserId(userData.mid)

        }
    }

    private fun hideLoginButton() {
        loginButton.visibility = View.INVISIBLE
    }

    /**
     * Handlers are static and reach fragment state through the explicit fragment argument; the
     * view argument is only passed through to attemptLogin by onLoginClick.
     */
    companion object {
        private fun onLoginClick(fragment: KLLoginFragment, view: View) {
            fragment.attemptLogin(view)
        }

        /**
         * A null transformation shows plain text and PasswordTransformationMethod masks it; the
         * icon and flag are updated to match each time.
         */
        private fun onTogglePasswordVisibility(fragment: KLLoginFragment, view: View) {
            if (fragment.passwordVisible) {
                fragment.passwordInput.transformationMethod = PasswordTransformationMethod()
                fragment.showHideIcon.setImageDrawable(fragment.requireContext().resources.getDrawable(R.drawable.ic_password_hidden))
                fragment.passwordVisible = false
            } else {
                fragment.passwordVisible = true
                fragment.passwordInput.transformationMethod = null
                fragment.showHideIcon.setImageDrawable(fragment.requireContext().resources.getDrawable(R.drawable.ic_password_visible))
            }
        }

        private fun onForgotPasswordClick(fragment: KLLoginFragment, view: View) {
            fragment.showForgotPasswordDialog()
        }

        private fun verifyOtpClick(
                otp: EditText,
                fragment: KLLoginFragment,
                email: String,
                password: EditText,
                submitButton: Button,
                alertDialog: AlertDialog,
                view: View
        ) {
            // The check is on the raw text, so whitespace-only input passes here but is sent as an
            // empty trimmed string.
            if (otp.text.isNotEmpty()) {
                fragment.showLoading("Verifying...")
                // The request carries the email, the trimmed OTP and the trimmed password field,
                // which is still hidden and normally empty at this stage.
                UserAPIRepository.postForgotPasswordVerifyCode(
                    ForgotPasswordRequestModel(email, otp.text.toString().trim(), password.text.toString().trim()),
                    object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                        override fun onSuccess(responseModel: ResponseModel<GeneralResponseModel>) {
                            fragment.dismissLoading()
                            fragment.showError(responseModel.message)
                            // After verification the password field is revealed and the OTP
                            // locked, and the button moves to the update stage; on error all of
                            // this is skipped so the user can retry the OTP.
                            password.visibility = View.VISIBLE
                            otp.isEnabled = false
                            submitButton.text = ("Update Password")
                            fragment.setUpdatePasswordListener(submitButton, email, password, alertDialog)
                        }

                        override fun onError(error: ApiError?, displayMessage: String) {
                            fragment.dismissLoading()
                            fragment.showError(displayMessage)
                        }
                    })
            } else {
                fragment.showError("Enter a valid verification otp")
            }
        }


        private fun updatePasswordClick(
                password: EditText,
                fragment: KLLoginFragment,
                email: String,
                alertDialog: AlertDialog,
                view: View
        ) {
            // Only emptiness is checked; there is no length or strength rule before sending.
            if (password.text.isNotEmpty()) {
                fragment.showLoading("Updating Password...")
                UserAPIRepository.postForgotPasswordUpdatePassword(
                    ForgotPasswordRequestModel(email, password = password.text.toString().trim()),
                    object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                        override fun onSuccess(responseModel: ResponseModel<GeneralResponseModel>) {
                            fragment.dismissLoading()
                            fragment.showError(responseModel.message)
                            // The dialog closes only on success; on error it stays open with the
                            // entered password for another attempt.
                            alertDialog.dismiss()
                        }

                        override fun onError(error: ApiError?, displayMessage: String) {
                            fragment.dismissLoading()
                            fragment.showError(displayMessage)
                        }
                    })
            } else {
                fragment.showError("Enter a valid password")
            }
        }

        private fun requestPasswordReset(
                fragment: KLLoginFragment,
                emailEditText: EditText,
                otpEditText: EditText,
                submitButton: Button,
                passwordEditText: EditText,
                alertDialog: AlertDialog,
                view: View
        ) {
            // The raw field text is validated while the trimmed text is sent, so surrounding
            // spaces cause rejection rather than silent trimming.
            if (fragment.isValidEmail(emailEditText.text.toString())) {
                fragment.showLoading("Requesting...")
                UserAPIRepository.postForgotPassword(
                    ForgotPasswordRequestModel(emailEditText.text.toString().trim()),
                    object : ApiCallback<ResponseModel<GeneralResponseModel>> {
                        override fun onSuccess(responseModel: ResponseModel<GeneralResponseModel>) {
                            fragment.dismissLoading()
                            fragment.showError(responseModel.message)
                            otpEditText.visibility = View.VISIBLE
                            submitButton.text = ("Verify")
                            // Locking the email keeps the same address for the verify and update
                            // stages.
                            emailEditText.isEnabled = false
                            // Later stages receive the email text as it appears in the field, not
                            // the trimmed copy sent in this request.
                            fragment.setVerifyOtpListener(emailEditText.text.toString(), submitButton, otpEditText, passwordEditText, alertDialog)
                        }

                        override fun onError(error: ApiError?, displayMessage: String) {
                            fragment.dismissLoading()
                            fragment.showError(displayMessage)
                        }
                    })
            } else {
                fragment.showError("Enter a valid email address")
            }
        }
    }
}
