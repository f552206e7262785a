/*
 * Runs a multi-step sign-up flow by swapping fragments in a single container and keeping the
 * in-progress request in companion state, so it is shared by every instance and survives activity
 * recreation within the process. KLBaseActivity.onCreate calls loadData before startFlow, and
 * startFlow relies on that order because it dereferences signUpRequest with !!. loadData restores
 * the request from SessionStore or builds a fresh one. startFlow builds the change listener, picks
 * the first location fragment by country code and saves the request. Fragments report their next
 * step as a string through NavigationCallback, and navigateTo turns that string into a pushed
 * fragment, a sign-up post or a hand-off to login.
 */
package com.daldadex.component.fragment.kotlin.auth

import android.content.DialogInterface
import android.graphics.PorterDuff
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import api.callback.ApiCallback
import api.error.ApiError

import app.address.AddressChoiceCallback
import app.listener.DataChangedListener
import app.listener.NavigationCallback
import app.session.SessionStore
import app.settings.PreferenceStore

import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseActivity
import com.daldadex.component.fragment.kotlin.signup.AddressSearchFragment
import com.daldadex.component.fragment.kotlin.signup.LocationAddSignUpFragment
import com.daldadex.component.fragment.kotlin.signup.SelfSignUpProcessContainerFragment
import com.daldadex.component.fragment.kotlin.signup.SelfSignUpSummaryFragment
import com.daldadex.component.fragment.kotlin.signup.SignupLocationInfoFragment
import com.daldadex.repository.requestmodels.SelfSignUpRequestModel
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.SelfSignUpSaveResponse
import com.daldadex.repository.restinterface.SignUpRepository

class KLSignUpFlowActivity : KLBaseActivity() {

    /**
     * Assigned only in startFlow; navigateTo's "fridge" branch passes it on, and reading it before
     * startFlow throws UninitializedPropertyAccessException.
     */
    private lateinit var onValueUpdateListener: DataChangedListener

    override val layoutResId
        get() = R.layout.activity_sign_up_flow

    override fun setupToolbar() {}

    override fun loadData() {
        loadSignUpRequest()
    }

    override fun findViews() {
        val layout: FrameLayout = findViewById(R.id.main_layout_container)
    }

    override fun startFlow() {
        onValueUpdateListener = object : DataChangedListener {
            override fun onSignUpDataChanged() {
                // Each reported change writes the whole current request to SessionStore; it does
                // nothing while no request exists.
                val request = currentSignUpRequest ?: return
                SessionStore.getInstance().saveSelfSignup(request)
            }

            override fun onAddressSearchRequested(addressSearchCallback: AddressChoiceCallback) {
                // The search screen is pre-filled with the saved address text, or with "" when
                // none is set; a null countryCode throws at the !! below.
                val displayValue = if (currentSignUpRequest!!.addressData != null) {
                    currentSignUpRequest!!.addressData!!.displayValue
                } else {
                    ""
                }
                val fragment: Fragment = AddressSearchFragment.factory.create(
                    displayValue,
                    currentSignUpRequest!!.countryCode!!,
                    addressSearchCallback
                )
                // Pushed onto the back stack, so pressing back returns to the step that asked for
                // the search.
                showFragment(fragment, "AddressSearch", true)
            }
        }
        signUpRequest!!.run {
            // Only "+44" gets LocationAddSignUpFragment with newAddressViewEnabled false; any
            // other value, null included, gets SignupLocationInfoFragment. Both use replace with
            // no back stack entry, so this fragment is the root of the flow.
            if (countryCode == "+44") {
                newAddressViewEnabled = false
                showFragment(
                    LocationAddSignUpFragment.create(
                        NavigationCallback { fragment: String -> navigateTo(fragment) },
                        onValueUpdateListener
                    ), "locationAdd", false
                )
            } else {
                newAddressViewEnabled = true
                showFragment(
                    SignupLocationInfoFragment.createFragment(
                        NavigationCallback { fragment: String ->
                            navigateTo(
                                fragment
                            )
                        }, onValueUpdateListener
                    ), "locationAdd", false
                )
            }
        }
        // Saves straight away, so the session holds the request, including its token, before the
        // user edits anything.
        onValueUpdateListener.onSignUpDataChanged()
    }

    fun navigateTo(fragment: String) {
        // null or "" is ignored, and strings other than the three handled below match no branch
        // and do nothing.
        if (isBlankString(fragment)) return
        when (fragment) {
            "fridge" -> {
                showFragment(
                    SelfSignUpProcessContainerFragment.factory.create(
                        NavigationCallback { next: String -> navigateTo(next) },
                        onValueUpdateListener
                    ), "fridge", true
                )
            }

            "summary" -> {
                // Both callback paths dismiss this dialog before showing their toast.
                showProgress("Signing up...")
                val referralCode =
                    PreferenceStore.fromContext(this).referralCode
                // A stored referral code overrides the request's own only when it is non-empty;
                // otherwise the request keeps its existing value.
                if (!isBlankString(referralCode)) {
                    signUpRequest?.referralCode = referralCode
                }
                SignUpRepository.postSignupData(
                    signUpToken, signUpRequest!!,
                    object : ApiCallback<ResponseModel<SelfSignUpSaveResponse>> {
                        override fun onSuccess(response: ResponseModel<SelfSignUpSaveResponse>) {
                            dismissProgress()
                            // On success the summary replaces the container without a back stack
                            // entry, so back cannot reopen the filled-in forms; the server message
                            // is shown as a toast on both success and failure.
                            if (response.isSuccess()) {
                                showFragment(
                                    SelfSignUpSummaryFragment.factory.create(
                                        NavigationCallback { next: String ->
                                            navigateTo(
                                                next
                                            )
                                        }, response.data
                                    ), "summary",
                                    false
                                )
                            }
                            showToast(response.message)
                        }

                        override fun onError(error: ApiError?, message: String) {
                            dismissProgress()
                            showToast(message)
                        }
                    })
            }

            "login" -> {
                // Login is started only when the helper exists, but the activity finishes either
                // way.
                logoutHelper?.startLogin()
                finish()
            }
        }
    }

    /**
     * A saved request also supplies the token. Otherwise the new model gets the token already held
     * in the companion, which only a previous restore in this process can have set.
     */
    fun loadSignUpRequest() {
        val selfSignupRequest: SelfSignUpRequestModel? = SessionStore.getInstance().selfSignup
        if (selfSignupRequest != null) {
            signUpRequest = selfSignupRequest
            signUpToken = signUpRequest!!.signUpToken
        } else {
            signUpRequest = SelfSignUpRequestModel()
            signUpRequest!!.signUpToken = signUpToken
        }
    }

    fun showFragment(fragment: Fragment, fragTag: String?, isPushToStack: Boolean) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        val backStackTag = fragTag
        fm.findFragmentByTag(fragTag)
        // true adds on top of the current fragment and records a back stack entry named by the
        // tag; false replaces the container's contents with no entry.
        if (isPushToStack) {
            transaction.add(R.id.main_layout_container, fragment, fragTag)
            transaction.addToBackStack(backStackTag)
        } else {
            transaction.replace(R.id.main_layout_container, fragment, fragTag)
        }
        // When the activity is finishing or destroyed the transaction is never committed, and the
        // fragment is not shown.
        if (!isFinishing && !isDestroyed) {
            transaction.commit()
        }
    }

    fun showToast(msg: String?) {
        val toast = Toast.makeText(this, msg, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        // The toast's view may be null, for example on newer Android versions for default toasts;
        // then the green tint is skipped and the plain toast is shown.
        val group = toast.view
        if (group != null) {
            val drawable = group.background
            if (drawable != null) {
                drawable.setColorFilter(resources.getColor(R.color.theme_green), PorterDuff.Mode.SRC_IN)
            }
        }
        toast.show()
    }

    override fun onBackPressed() {
        // Back leaves a step only after YES; NO and setCancelable(false) keep the user in the
        // flow, and tapping outside does not close the dialog.
        AlertDialog.Builder(this)
            .setTitle("Exit SignUp")
            .setMessage("Are you sure you want to exit signup process?")
            .setPositiveButton("YES") { arg0, arg1 -> super.onBackPressed() }
            .setNegativeButton("NO", DialogInterface.OnClickListener { dialog, which -> }).setCancelable(false)
            .show()
    }

    /**
     * Static for the process: signUpToken is written only by loadSignUpRequest, and other classes
     * get read-only access to the request through currentSignUpRequest.
     */
    companion object {
        private var signUpRequest: SelfSignUpRequestModel? = null
        private var signUpToken: String? = null
        val currentSignUpRequest: SelfSignUpRequestModel?
            get() = signUpRequest
    }
}
