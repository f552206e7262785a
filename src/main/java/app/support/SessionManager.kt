/*
 * Logs the user out, either after a confirmation dialog or directly from a Context. Both paths
 * wipe the token, user, employees, stored preferences, offline queue, shared template data, cached
 * values and sync state, then start login. getInstance stores the given activity in shared state,
 * and the dialog path uses it later. It must therefore be called before confirmLogout or
 * clearSessionAndFinish, and the stored activity is whichever was passed last.
 */
package app.support

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import app.session.SessionStore
import app.settings.DialogHelper
import app.settings.Navigator
import app.settings.PreferenceStore
import cache.AppCache
import com.daldadex.DaldaDex
import sync.SyncManager
import java.util.Date

/**
 * Handles logout: the confirmation dialog and clearing of the session data.
 */
class SessionManager {

    companion object {
        private val INSTANCE = SessionManager()
        /**
         * Reading this before any getInstance call throws UninitializedPropertyAccessException.
         */
        private lateinit var mActivity: Activity

        @JvmStatic
        fun getInstance(activity: Activity): SessionManager {
            setActivity(activity)
            return INSTANCE
        }

        fun getActivity(): Activity = mActivity
        fun setActivity(activity: Activity) { mActivity = activity }
    }

    /**
     * Asks the user to confirm logout, warning about offline checks that are not saved yet.
     */
    fun confirmLogout() {
        val offlineChecks = PreferenceStore.fromContext(getActivity()).getOfflineQueue()
        val message: String
        val title: String
        val yesText: String
        val noText: String

        // A null or empty queue gives the plain confirmation; with 3 queued checks, for example,
        // the title reads "You have 3 offline checks".
        if (offlineChecks != null && offlineChecks.isNotEmpty()) {
            title = String.format("You have %d offline checks", offlineChecks.size)
            message = "Please go online to save offline checks else they will be lost"
            noText = "OK"
            yesText = "Logout"
        } else {
            message = "Are you sure ?"
            title = "Confirm Logout"
            noText = "No"
            yesText = "Yes"
        }

        // The first listener does nothing; only the second clears the session.
        DialogHelper.showConfirmDialog(
            getActivity(), title, message, noText, yesText,
            DialogInterface.OnClickListener { dialogInterface, i -> },
            DialogInterface.OnClickListener { dialogInterface, i ->
                clearSessionAndFinish()
            }
        )
    }

    /**
     * Clear all session data, open login and finish the current activity.
     */
    fun clearSessionAndFinish() {
        val preferenceStore = PreferenceStore

        // The token is cleared before the web client and stores are reset.
        preferenceStore.fromContext(getActivity()).token = null

        DaldaDex.appDependenciesProvider.provideWebClient().removeUser()
        SessionStore.requireInstance().clearUser()
        SessionStore.requireInstance().clearEmployees()

        preferenceStore.fromContext(getActivity()).timeOut = 0
        preferenceStore.fromContext(getActivity()).setLogoUrl("")
        preferenceStore.fromContext(getActivity()).setBusinessName("")
        preferenceStore.fromContext(getActivity()).setTemplateResponse("")
        preferenceStore.fromContext(getActivity()).setMenuResponse("")
        // Queued offline checks are discarded here, which is why confirmLogout warns about them.
        preferenceStore.fromContext(getActivity()).clearOfflineQueue()

        CustomDataHolder.getInstance().clear()

        AppCache.lastClearedAt = Date()

        AppCache.cachedToken = ""
        AppCache.cachedBusinessName = ""

        SyncManager(getActivity()).clear()

        // Login is started before this activity finishes, so the task is not left empty.
        Navigator(getActivity()).startLogin()
        getActivity().finish()
    }

    /**
     * Log out the user (clears session and navigates to login).
     */
    fun logoutFromContext(context: Context?) {
        val preferenceStore = PreferenceStore

        // A null context throws here, before anything has been cleared.
        preferenceStore.fromContext(context!!).token = null

        DaldaDex.appDependenciesProvider.provideWebClient().removeUser()
        SessionStore.requireInstance().clearUser()
        SessionStore.requireInstance().clearEmployees()

        preferenceStore.fromContext(context).timeOut = 0
        preferenceStore.fromContext(context).setLogoUrl("")
        preferenceStore.fromContext(context).setBusinessName("")
        preferenceStore.fromContext(context).setTemplateResponse("")
        preferenceStore.fromContext(context).setMenuResponse("")
        preferenceStore.fromContext(context).clearOfflineQueue()

        CustomDataHolder.getInstance().clear()

        AppCache.lastClearedAt = Date()

        AppCache.cachedToken = ""
        AppCache.cachedBusinessName = ""

        SyncManager(context).clear()

        // Without a current activity, the data is still cleared but no screen change happens.
        if (AppCache.currentActivity != null) {
            Navigator(AppCache.currentActivity!!).startLogin()
            AppCache.currentActivity?.finish()
        }
    }
}
