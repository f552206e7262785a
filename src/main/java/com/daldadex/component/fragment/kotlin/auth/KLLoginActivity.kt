/*
 * Decides what the entry screen does at start. With no stored auth token, it either offers to
 * resume a still-valid self sign-up or slides in the login form. With a token, it refreshes that
 * token, schedules offline sync and saves offline records. Most refresh outcomes lead into an
 * update check, whose callback or the update dialog's later choice ends in handleLoginResult,
 * which opens home or passcode management. The views assigned in findViews are used by loadData,
 * the retry button and the refresh callbacks, so findViews must run before them.
 */
package com.daldadex.component.fragment.kotlin.auth

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.session.SessionStore
import settings.AppFlow
import app.settings.PreferenceStore
import app.support.AppConfig
import app.support.OfflineSaveUtils
import app.support.UpdateDialogHelper
import api.callback.ApiCallback
import com.google.android.material.tabs.TabLayout
import com.daldadex.DaldaDex
import com.daldadex.R
import com.daldadex.component.fragment.kotlin.base.KLBaseActivity
import com.daldadex.repository.models.RefreshTokenResponse
import com.daldadex.repository.restinterface.UpdateRepository
import com.daldadex.repository.restinterface.UserAPIRepository
import com.daldadex.repository.responsemodels.ResponseModel
import com.daldadex.repository.responsemodels.UpdateResponseModel
import listener.UpdateDialogListener
import adapter.LoginPagerAdapter
import com.android.volley.VolleyError as ApiError
import unnamed.SyncService
import java.util.concurrent.TimeUnit

class KLLoginActivity : KLBaseActivity() {
    lateinit var titleImage: ImageView
    lateinit var retryButton: ImageView
    lateinit var linearLayout: LinearLayout
    lateinit var vp: ViewPager
    lateinit var tabLayout: TabLayout


    override fun startFlow() {
        AppFlow(this).start(this)
    }

    override fun loadData() {
        // isNullOrEmpty treats both a missing and an empty token as logged out, so either case
        // leads to the sign-up or login path.
        if (DaldaDex.appDependenciesProvider.provideWebClient().authToken.isNullOrEmpty()) {
            run {
                // Offer to resume a self sign-up that is still valid, otherwise show the login form
                if (SessionStore.requireInstance().getSelfSignup() != null && SessionStore.requireInstance().getSelfSignupValidity() > System.currentTimeMillis()) {
                    showSignUpDialog()
                } else {
                    SessionStore.requireInstance().clearSelfSignup()
                    showLoginLayout()
                }
            }
        } else {
            // Runs only with a non-empty token: the refresh result decides navigation, while
            // periodic sync and the offline save are started right after the refresh request
            // rather than from its callback.
            DaldaDex.appDependenciesProvider.provideWebClient().authToken.let {
                refreshAuthToken()
                scheduleOfflineSync()
                OfflineSaveUtils.saveOfflineRecords(this, null)
            }
        }

        // The pager adapter is set on both branches; this relies on findViews having assigned vp,
        // since reading an unassigned lateinit property throws.
        vp.adapter = LoginPagerAdapter(this, supportFragmentManager)
        // Keeps up to two pages on each side of the current one attached instead of recreating
        // them on swipe.
        vp.offscreenPageLimit = 2

        // When a launcher tap reaches an instance that is not the root of its task, that extra
        // instance closes itself so the existing task stays in front; the sign-in work above has
        // already been started by then.
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.action != null && intent.action == Intent.ACTION_MAIN) {
            finish()
        }
    }

    fun showLoginLayout() {
        // Slides the login form up from the bottom as it becomes visible; the sign-up dialog's No
        // button and a 401 refresh response also reach this.
        val anim: Animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
        linearLayout.startAnimation(anim)
        linearLayout.visibility = View.VISIBLE
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_login

    override fun setupToolbar() = Unit

    /**
     * loggedIn is passed through unchanged to whichever callback finally calls handleLoginResult.
     */
    private fun checkForUpdate(loggedIn: Boolean) {
        val updateDialogHelper = UpdateDialogHelper()
        val request = updateDialogHelper.buildUpdateRequest(this)
        UpdateRepository.postUpdateCheck(request, UpdateCheckCallback(updateDialogHelper, this, loggedIn))
    }

    /**
     * Yields an empty Bundle when there is no intent or no extras; otherwise it yields the extras,
     * with the intent's data URI added under "deeplink" when present.
     */
    private val intentBundle: Bundle?
        get() {
            var b: Bundle? = Bundle()
            val intent = intent
            if (intent != null) {
                if (intent.extras != null) b = intent.extras
                if (intent.data != null && b != null) b.putString("deeplink", intent.data.toString())
            }
            return b
        }

    /**
     * false opens passcode management and leaves this activity running; true opens home with
     * intentBundle and finishes. If logoutHelper is null no screen starts, though the true branch
     * still finishes.
     */
    private fun handleLoginResult(loggedIn: Boolean) {
        if (!loggedIn) {
            logoutHelper?.startPasscodeManage(this@KLLoginActivity)
        } else {
            logoutHelper?.startHome(intentBundle)
            finish()
        }
    }

    override fun findViews() {
        titleImage = findViewById(R.id.iv_title)
        retryButton = findViewById(R.id.retryButton)
        linearLayout = findViewById(R.id.linear_layout)
        // Retry repeats the token refresh, which hides this button again at its start.
        retryButton.setOnClickListener { _: View? ->
                refreshAuthToken()
        }
        vp = findViewById(R.id.activity_login_vp)
        tabLayout = findViewById(R.id.activity_login_tab)
        tabLayout.setupWithViewPager(vp)
        // The title image is hidden only when that AppConfig check is true.
        if (AppConfig.isFoodSafetyManagerPro()) {
            titleImage.visibility = View.GONE
        } else {
            titleImage.visibility = View.VISIBLE
        }
    }

    /**
     * Every result finishes this activity; only RESULT_OK for request code 111 first hides the
     * form and opens home.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                linearLayout.visibility = View.GONE
                logoutHelper?.startHome(intentBundle)
            }
        }
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // For request 1001, an empty result array, as Android returns when the request is
        // interrupted, is handled like a denial and closes the screen.
        if (requestCode == 1001) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish()
            }
        }
    }

    /**
     * Carries loggedIn from the token refresh through the update check, so the navigation decision
     * survives the asynchronous call.
     */
    private class UpdateCheckCallback(
        private val helper: UpdateDialogHelper,
        private val activity: KLLoginActivity,
        private val loggedIn: Boolean
    ) : ApiCallback<ResponseModel<UpdateResponseModel>> {

        override fun onSuccess(response: ResponseModel<UpdateResponseModel>) {
            // The dialog is shown only when the response succeeded and reports an update; any
            // other response, and any error below, goes straight to navigation.
            if (response.isSuccess && response.data.isUpdateAvailable) {
                helper.showUpdateDialog(
                    activity,
                    response.data,
                    UpdateDialogCallback(activity, loggedIn)
                )
            } else {
                activity.handleLoginResult(loggedIn)
            }
        }

        override fun onError(error: ApiError?, message: String) {
            activity.handleLoginResult(loggedIn)
        }

        /**
         * Choosing later continues to navigation with the same loggedIn; choosing update only
         * finishes this activity, without opening another screen here.
         */
        private class UpdateDialogCallback(
            private val activity: KLLoginActivity,
            private val loggedIn: Boolean
        ) : UpdateDialogListener {

            override fun onLater() {
                activity.handleLoginResult(loggedIn)
            }

            override fun onUpdate() {
                activity.finish()
            }
        }
    }

    private fun showSignUpDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("SignUp")
            .setMessage("Do you want to continue sign up ?")
            .setPositiveButton("Yes") { _: DialogInterface, _: Int ->
                logoutHelper?.startSignUpFlow()
                finish()
            }
            .setNegativeButton("No") { _: DialogInterface, _: Int ->
                SessionStore.requireInstance().clearSelfSignup()
                showLoginLayout()
            }
        // Not cancelable, so the user must pick Yes (start the sign-up flow and close) or No (drop
        // the saved sign-up and show the form).
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    private fun refreshAuthToken() {
        Log.d("TOKENTEST", "onRequest")
        retryButton.visibility = View.GONE
        // Sends the current stored token, and the response code picks the branch: 200 saves the
        // new token and 401 shows the form. Any other code, or an error, skips saving but still
        // checks for updates.
        UserAPIRepository.refreshToken(DaldaDex.appDependenciesProvider.provideWebClient().authToken, object : ApiCallback<RefreshTokenResponse> {
                override fun onSuccess(response: RefreshTokenResponse) {
                    when (response.code) {
                        200 -> {
                            // PreferenceStore always receives the new token; SessionStore is
                            // updated too unless the stored user type is "employee", and a null
                            // token becomes an empty string there.
                            PreferenceStore.fromContext(this@KLLoginActivity)
                                ?.token = response.tokenStr
                            val userData = SessionStore.requireInstance().getUserData()
                            if (PreferenceStore.fromContext(this@KLLoginActivity)
                                    ?.userType != "employee"
                            ) {
                                SessionStore.requireInstance().updateToken(response.tokenStr ?: "")
                            }

                            // loggedIn is false only when the stored user id equals user.mid and
                            // the user is master. For example, the same id with isMaster true
                            // gives !true || !true = false, so passcode management opens, while a
                            // different id gives true and home opens. With no user data nothing
                            // further happens.
                            userData?.let { user ->
                                val isSameUser = PreferenceStore.fromContext(this@KLLoginActivity)?.getUserId() == user.mid
                                checkForUpdate(!isSameUser || !user.isMaster)
                            }
                        }
                        401 -> {
                            showLoginLayout()
                        }
                        else -> {
                            SessionStore.requireInstance().getUserData()?.let { userData ->
                                val isSameUser = PreferenceStore.fromContext(this@KLLoginActivity)?.getUserId() == userData.mid
                                checkForUpdate(!isSameUser || !userData.isMaster)
                            }
                        }
                    }
                }

                override fun onError(error: ApiError?, message: String) {
                    SessionStore.requireInstance().getUserData()?.let { userData ->
                        val isSameUser = PreferenceStore.fromContext(this@KLLoginActivity)?.getUserId() == userData.mid
                        checkForUpdate(!isSameUser || !userData.isMaster)
                    }
                }
            })
    }

    /**
     * Shows a long toast centered on screen rather than at the default position.
     */
    fun showToast(message: String?) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * Needs a connected network and repeats every 12 hours; the unique name with the UPDATE policy
     * means each call on launch updates the one existing job rather than adding another.
     */
    private fun scheduleOfflineSync() {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val saveOfflineChecks: PeriodicWorkRequest = PeriodicWorkRequest.Builder(
            SyncService::class.java, 12,
            TimeUnit.HOURS
        ).setConstraints(constraints).build()

        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "saving-offline-checks-tag",
            ExistingPeriodicWorkPolicy.UPDATE,
            saveOfflineChecks
        )
    }
}
