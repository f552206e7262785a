/*
 * Keeps the session state as Gson JSON strings in the app's default SharedPreferences, one fixed
 * key each for the user, the employee list and the self-signup model, with the self-signup
 * validity kept as a long. Each getter turns an empty or missing string into null or an empty
 * list. Each saver skips null or empty input, so erasing a value needs the matching clear method.
 * Saving or clearing the user also updates the Crashlytics user id and custom keys. init must run
 * before requireInstance.
 */
package app.session

import com.google.firebase.crashlytics.FirebaseCrashlytics
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.daldadex.repository.models.Employee
import com.daldadex.repository.models.UserData
import com.daldadex.repository.requestmodels.SelfSignUpRequestModel
import com.google.gson.Gson

class SessionStore private constructor(context: Context) {
    companion object {
        /**
         * Reading this before init has run throws UninitializedPropertyAccessException.
         */
        private lateinit var instance: SessionStore

        /**
         * Each call replaces the previous instance.
         */
        fun init(context: Context) {
            instance = SessionStore(context)
        }

        @JvmStatic
        fun requireInstance(): SessionStore {
            return instance
        }
    }

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val gson = Gson()


    /**
     * The clear methods store the JSON of null, the text "null", and do not remove the key, so the
     * getters still parse a non-empty string.
     */
    fun clearEmployees() {
        saveJson("employees", null)
    }

    fun clearSelfSignup() {
        saveJson("self-signup", null)
     }

    fun clearUser() {
        saveJson("user-key", null)
        // Blanks the crash-report keys so a signed-out session is not tagged with the old user.
        trackUser(null)
    }

    fun getEmployees(): ArrayList<Employee> {
        var employees = ArrayList<Employee>()

        // A missing key reads as "", which keeps the empty default list.
        val prefJson = prefs.getString("employees", "")

        try {
            if (!prefJson.isNullOrEmpty()) {
                employees = gson.fromJson(prefJson, EmployeeListType().type)
             }
        } catch (npe: NullPointerException) {
        }

        return employees
    }

    fun getSelfSignup(): SelfSignUpRequestModel? {
        val prefJson = prefs.getString("self-signup", "")

        return if (!prefJson.isNullOrEmpty()) {
             gson.fromJson(prefJson, SelfSignUpRequestModel::class.java)
        } else {
            null

        }
    }


    fun getUserData(): UserData? {
        val prefJson = prefs.getString("user-key", "")

        return if (!prefJson.isNullOrEmpty()) {
            // For the "null" text left by clearUser, Gson returns null.
            gson.fromJson(prefJson, UserData::class.java)
        } else {
            null
        }
    }

    /**
     * Returns 0 when nothing has been saved, because saveSelfSignupValidity never writes 0.
     */
    fun getSelfSignupValidity(): Long {
        return prefs.getLong("self-signup-validity", 0)
    }

    /**
     * This is the one writer for every JSON key; apply updates the in-memory prefs at once and
     * writes to disk in the background.
     */
    fun saveJson(key: String, value: Any?) {
        val json = gson.toJson(value)
        prefs.edit().putString(key, json).apply()
    }

    /**
     * An empty list leaves the previously stored list in place.
     */
    fun saveEmployees(employees: List<Employee>) {
        if (employees.isEmpty()) {
            return
        }

        saveJson("employees", employees)
    }

    fun saveSelfSignup(model: SelfSignUpRequestModel?) {
        if (model == null) {
            return
        }

        saveJson("self-signup", model)
    }

    /**
     * A null user is ignored; a real one is stored and then sent to Crashlytics.
     */
    fun saveUserData(userData: UserData?) {
        if (userData == null) {
            return
        }

        saveJson("user-key", userData)

        trackUser(userData)
    }

    fun saveSelfSignupValidity(seconds: Long) {
        if (seconds == 0L) {
            return
        }

        prefs.edit().putLong("self-signup-validity", seconds).apply()
    }

    fun trackUser(user: UserData?) {
        val tracker = FirebaseCrashlytics.getInstance()

        if (user != null) {
            tracker.setCustomKey("email", user.email)
            tracker.setCustomKey("business", user.business?.name ?: "")
            tracker.setCustomKey("name", user.name)
            tracker.setCustomKey("usertype", user.userType)

            tracker.setUserId(user.mid)
            tracker.setCustomKey("isAdmin", user.isAdmin)
         } else {
            tracker.setCustomKey("email", "")
            tracker.setCustomKey("business", "")
            tracker.setCustomKey("name", "")
            tracker.setCustomKey("usertype", "")
            tracker.setUserId("")
            tracker.setCustomKey("isAdmin", "")
        }
    }

    /**
     * If no user is stored, updateToken passes null, so saveUserData writes nothing.
     */
    fun updateToken(freshToken: String) {
        val userData = getUserData()

        saveUserData(userData?.updateToken(freshToken))
    }
}
