/*
 * Passcode screen for switching the signed-in employee by PIN or fingerprint. It keeps the
 * employee list from SessionStore, fetches it from the server by location when empty, and reloads
 * it on an employee_changed local broadcast. A typed passcode is matched against each employee's
 * pin ignoring case; a match writes that employee's id, token, user type and name to preferences
 * before onPasscodeMatched, and three misses close the screen. When the intent's type extra is 1
 * and fingerprints are enrolled, onResume starts fingerprint authentication. loadCustomTemplates
 * fetches the business's templates for the keyboard and schedules their notifications.
 */
package com.daldadex.passcodelock

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.callback.ApiCallback
import app.session.SessionStore
import app.settings.ActivityTracker
import app.settings.PreferenceStore
import com.daldadex.R
import com.daldadex.customui.apiresponsemodels.CustomTemplateResponse
import com.daldadex.repository.models.Employee
import com.daldadex.repository.models.EmployeeResponse
import com.daldadex.repository.restinterface.CustomUiRepository
import com.daldadex.repository.restinterface.UserAPIRepository
import com.android.volley.VolleyError as ApiError
import sync.SyncManager

class PasscodeManagePasswordActivity : AbstractPasscodeKeyboardActivity() {
    private val tag: String = "PASSCODEACTIVITY"
    /**
     * Misses counted across verifyPasscode calls and never reset, so the third miss in this
     * activity's life finishes it.
     */
    private var failedAttempts: Int = 0
    /**
     * From the type extra; -1 when absent, and only 1 turns on fingerprint login.
     */
    private var type: Int = -1

    private var employees: List<Employee> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cached list is used as is and the server is asked only when it is empty; that fetch
        // answers later, so a passcode entered before then finds no match.
        employees = SessionStore.requireInstance().getEmployees()

        if (employees.isEmpty()) {
            fetchEmployees()
        }
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            type = extras.getInt("type", -1)
        }
        // Registered here and unregistered in onDestroy, so the list follows SessionStore for as
        // long as the activity lives.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                employeeChangedReceiver, IntentFilter("employee_changed")
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(employeeChangedReceiver)
    }

    /**
     * When the activity is reused, the new intent may carry a different type, so the list and type
     * are reloaded and setIntent keeps getIntent current.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        employees = SessionStore.requireInstance().getEmployees()
        if (employees.isEmpty()) {
            fetchEmployees()
        }
        setIntent(intent)
        val extras = intent.extras
        if (extras != null) {
            type = extras.getInt("type", -1)
        }

    }

    public override fun onResume() {
        super.onResume()
        // Authentication starts only on hardware with enrolled fingerprints and when type is 1;
        // the CancellationSignal is handed to bindCancellationSignal before the request is made.
        if (fingerprintManager().isHardwareDetected && fingerprintManager().hasEnrolledFingerprints()) {
            if (type == 1) {
                //User wants to use fingerprint so fire authentication request
                fingerprintManager().authenticate(
                    null, 0,
                    CancellationSignal().also { mCancellationSignal -> bindCancellationSignal(mCancellationSignal) },
                    createBiometricCallback(),
                    null
                )
                findViewById<View>(R.id.image_fingerprint).visibility = View.VISIBLE
            }
        }
    }

    override fun verifyPasscode() {
        var matched = false
        var employee: Employee? = null
        // There is no break, so if several pins match, the last matching employee wins; a null pin
        // never matches.
        for (emp in employees) {
            if (emp.pin != null && emp.pin!!.equals(passcodeEditText().text.toString(), true)) {
                matched = true
                employee = emp
            }
        }

        if (matched) {
            if (employee != null) {
                val pref = PreferenceStore.fromContext(this)
                pref.setUserId(employee.id)
                pref.token = employee.token
                pref.userType = employee.userType
                Toast.makeText(
                    this,
                    "User Switched - " + employee.name,
                    Toast.LENGTH_SHORT
                ).show()
                pref.setName(employee.name)
            }
            onPasscodeMatched()
        } else {
            failedAttempts++
            onPasscodeFailed()
            passcodeEditText().setText("")
            // Checked with ==, so only the third miss finishes; for example, misses one and two
            // just clear the field and keep the screen open.
            if (failedAttempts == 3) {
                finish()
                Toast.makeText(this, "Failed to switch user", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun fetchEmployees() {
        var token: String = ""
        ActivityTracker(this).track("Fetching employees : User -" + SessionStore.requireInstance().getUserData() + " token - " + token)
        // Only a code of "200" with a non-empty list replaces the list, saves it to SessionStore
        // and records lastUpdated; an empty list or an error keeps the old one.
        UserAPIRepository.getEmployees(PreferenceStore.fromContext(this).locationId,
            object : ApiCallback<EmployeeResponse> {
                override fun onSuccess(response: EmployeeResponse) {
                    if (response.code == "200") {
                        if (response.data.isNotEmpty()) {
                            employees = response.data
                            SessionStore.requireInstance()
                                .saveEmployees(employees)
                            PreferenceStore.fromContext(this@PasscodeManagePasswordActivity).setEmployeeLastUpdated(response.lastUpdated)
                        }
                    }
                }

                override fun onError(error: ApiError?, message: String) {
                    Log.d(tag, "Error :$message")
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.app_passcode_keyboard
    }

    override fun onKeyboardShown() {}

    override fun onKeyboardHidden() {}

    override fun onPasscodeReset() {}

    /**
     * Fingerprint success and failure reuse the passcode match and failure paths, but they skip
     * the preference writes in verifyPasscode and never add to failedAttempts; errors and help
     * only call super.
     */
    fun createBiometricCallback(): FingerprintManagerCompat.AuthenticationCallback {
        return object : FingerprintManagerCompat.AuthenticationCallback() {
            public override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
                super.onAuthenticationError(errMsgId, errString)
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                onPasscodeFailed()
            }

            override fun onAuthenticationHelp(
                    helpMsgId: Int, helpString: CharSequence) {
                super.onAuthenticationHelp(helpMsgId, helpString)
            }

            override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                onPasscodeMatched()
            }
        }
    }

    private val employeeChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            employees = SessionStore.requireInstance().getEmployees()
        }
    }

    /**
     * Returns early without user data, since businessId is needed; a status of 200 hands the
     * response to the keyboard and has a new SyncManager schedule both of its notification lists.
     */
    override fun loadCustomTemplates() {
        var userData = SessionStore.requireInstance()
                .getUserData()
        if(userData == null){
            Log.d(tag, "Error : user empty")
            return
        }
        CustomUiRepository.getCustomTemplates(userData.businessId, PreferenceStore.fromContext(this).locationId,
                object : ApiCallback<CustomTemplateResponse> {
                    override fun onSuccess(response: CustomTemplateResponse) {
                        Log.d(tag, "Success :" + response)
                        if(response.status == 200){
                            keyboard.customTemplate = response
                            var syncManager = SyncManager(this@PasscodeManagePasswordActivity)
                            syncManager.scheduleNotifications(response.notificationResponseModels,response.dateNotificationResponseModels,this@PasscodeManagePasswordActivity)
                        }
                    }
                    override fun onError(error: ApiError?, message: String) {
                        Log.d(tag, "Error :$message")
                    }
                })
    }

    companion object
}
