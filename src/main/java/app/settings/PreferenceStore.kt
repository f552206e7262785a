/*
 * Keeps the app's settings and cached server data in the default SharedPreferences, through one
 * instance that fromContext creates on its first call and returns afterwards, whatever context
 * later calls pass. Reads return a default when a key is missing, mostly an empty string. Writes
 * go either through one long-lived editor or through a fresh edit(), and each ends in commit(), so
 * the value is on disk when the call returns. Request codes and the offline queue are stored as
 * string sets that are copied, changed and written back whole.
 */
package app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import cache.AppCache
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Silences lint warnings about the synchronous commit() calls and about the editor held in a
 * field.
 */
@SuppressLint("ApplySharedPref", "CommitPrefEdits")
class PreferenceStore private constructor(context: Context) {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Created once and reused by several setters; each use commits at once, so no change stays
     * pending between calls.
     */
    private val editor: SharedPreferences.Editor = prefs.edit()
    private val requestCodesKey = "requestCodesPendingIntent"
    private val offlineQueueKey = "offlineQueue"
    private val migrateToKotlinKey = "migrateToKotlin"

    /**
     * Stores first, then passes the same value to FirebaseCrashlytics.getInstance().setCustomKey.
     */
    var locationId: String
        get() = prefs.getString("locationId","") ?: ""
        set(value) {
            editor.putString("locationId",value)
            editor.commit()
            FirebaseCrashlytics.getInstance().setCustomKey("locationId",value)
        }
    fun setLogoUrl(logoUrl:String?){
        editor.putString("logoUrl",logoUrl)
        editor.commit()
    }

    fun setFcmToken(fcmToken: String?){
        editor.putString("fcmToken",fcmToken)
        editor.commit()
    }

    fun setName(name: String?){
        editor.putString("name",name)
        editor.commit()
    }

    fun setBusinessName(name: String?){
        editor.putString("businessName",name)
        editor.commit()
    }

    /**
     * Unit switch for the temperature thresholds below: "F" picks the Fahrenheit defaults and any
     * other value picks Celsius; it defaults to "C".
     */
    var tempUnit:String
        get() = prefs.getString("tempUnit","C") ?:"C"
        set(value) {
            editor.putString("tempUnit",value).commit()
        }

    var weightUnit:String
        get() = prefs.getString("weightUnit","kg") ?:"kg"
        set(value) {
            editor.putString("weightUnit",value).commit()
        }

    /**
     * Parses the stored string as a Float; if none is stored, the default follows tempUnit, e.g.
     * with "F" and no value it returns 41.0. A stored value is returned as saved even after
     * tempUnit changes, and a non-numeric one makes toFloat throw NumberFormatException.
     */
    val coldTemperature:Float
        get(){
            val celsius = "8"
            val farenheight = "41"
            return prefs.getString("cold",if(tempUnit == "F") farenheight else celsius)!!.toFloat()
        }

    /**
     * Stores the raw string unchecked; coldTemperature parses it on each read.
     */
    fun setColdTemperature(value: String?) {
        prefs.edit().putString("cold",value).commit()
    }

    fun setTemplateResponse(templateResponse : String?){
        putString("templateResponse", templateResponse)
    }

    fun getTemplateResponse(): String? {
        return getString("templateResponse")
    }

    /**
     * Returns "" rather than null when the key is missing.
     */
    fun getString(key : String?): String? {
        return prefs.getString(key,"")
    }

    /**
     * Commits at once; a null value removes the key, so a later getString returns "".
     */
    fun putString(key : String?, value : String?){
        prefs.edit().putString(key, value).commit()
    }

    /**
     * Same lookup as coldTemperature, under the key hotholding.
     */
    val hotHoldingTemperature:Float
        get(){
            val celsius = "63"
            val farenheight = "135"
            return prefs.getString("hotholding",if(tempUnit == "F") farenheight else celsius)!!.toFloat()
        }

    fun setHotHoldingTemperature(value: String?) {
        prefs.edit().putString("hotholding",value).commit()
    }
    val cookedTemperature:Float
        get(){
            val celsius = "75"
            val farenheight = "165"
            return prefs.getString("cooked",if(tempUnit == "F") farenheight else celsius)!!.toFloat()
        }

    fun setCookedTemperature(value: String?) {
        prefs.edit().putString("cooked",value).commit()
    }
    val reheatTemperature:Float
        get(){
            val celsius = "82"
            val farenheight = "165"
            return prefs.getString("reheat",if(tempUnit == "F") farenheight else celsius)!!.toFloat()
        }

    fun setReheatTemperature(value: String?) {
        prefs.edit().putString("reheat",value).commit()
    }
    var token:String?
        get(){
            return prefs.getString("token","")
        }
        set(value) {
            editor.putString("token",value).commit()
        }
    val logoUrl:String?
        get(){
            return prefs.getString("logoUrl","")
        }

    fun getBusinessName(): String? {
        return prefs.getString("businessName", "")
    }

    fun getUserId(): String? {
        return prefs.getString("user-id", "")
    }

    fun setUserId(userId: String?) {
        prefs.edit().putString("user-id", userId).commit()
    }

    fun getName(): String? {
        return prefs.getString("name", "")
    }

    fun getFcmToken(): String? {
        return prefs.getString("fcmToken", "")
    }

    var userType: String?
        get() = prefs.getString("userType", "")
        set(value) {
            editor.putString("userType", value).commit()
        }

    /**
     * Empty string until setMenuResponse has stored a value.
     */
    val menuResponse: String?
        get() = getString("menuResponse")
    var referralCode: String?
        get() = getString("referralCode")
        set(referralCode) = putString("referralCode", referralCode)

    fun setTimeOutMessage(timeOutMessage: String?) {
        prefs.edit().putString("timeOutMessage", timeOutMessage)
            .commit()
    }

    /**
     * Also stamps the last fetch time with AppCache.currentDate, so storing the menu marks it as
     * freshly fetched.
     */
    fun setMenuResponse(menuResponse: String?) {
        putString("menuResponse", menuResponse)
        setLastFetchTime(AppCache.currentDate.time)

    }

    fun setMenuLastUpdated(menuLastUpdated: Long) {
        prefs.edit().putLong("menuLastUpdated", menuLastUpdated)
            .commit()
    }

    fun setEmployeeLastUpdated(employeeLastUpdated: Long) {
        prefs.edit().putLong("employeeLastUpdated", employeeLastUpdated)
            .commit()
    }


    fun setLastFetchTime(lastFetchTime: Long) {
        prefs.edit().putLong("lastFetchTime", lastFetchTime)
            .commit()
    }

    /**
     * With nothing stored, returns the current time, so a missing value reads as a fetch made just
     * now.
     */
    fun getLastFetchTime(): Long {
        return prefs.getLong("lastFetchTime", System.currentTimeMillis())
    }


    fun addRequestCode(id: String) {
        // Copy, as the set returned by SharedPreferences must not be modified
        val set = HashSet(getRequestCodes())
        set.add(id)
        prefs.edit().putStringSet(requestCodesKey, set).commit()
    }

    /**
     * Writes null once the set is empty, which removes the key, so getRequestCodes falls back to a
     * new empty set.
     */
    fun removeRequestCode(id: String) {
        val set = HashSet(getRequestCodes())
        set.remove(id)
        prefs.edit().putStringSet(requestCodesKey, if (set.size == 0) null else set).commit()
    }

    fun getRequestCodes(): HashSet<String> {
        return prefs.getStringSet(requestCodesKey, HashSet()) as HashSet<String>
    }

    fun getOfflineQueue(): HashSet<String> {
        return prefs.getStringSet(offlineQueueKey, HashSet()) as HashSet<String>
    }

    /**
     * Items are kept in a set, so an identical JSON string added twice is stored once, and
     * insertion order is not kept.
     */
    fun addOfflineQueueItem(json: String) {
        val set = HashSet(getOfflineQueue())
        set.add(json)
        prefs.edit().putStringSet(offlineQueueKey, set).commit()
    }

    /**
     * Removes the whole queue key through the shared editor; getOfflineQueue then returns an empty
     * set.
     */
    fun clearOfflineQueue() {
        removePref(offlineQueueKey)
    }

    fun setLastIntTime(lastIntTime: Long) {
        prefs.edit().putLong("lastIntTime", lastIntTime).commit()
    }

    /**
     * Like getLastFetchTime, a missing value reads as the current time.
     */
    fun getLastIntTime(): Long {
        return prefs.getLong("lastIntTime", System.currentTimeMillis())
    }

    fun removePref(key: String?) {
        editor.remove(key)
        editor.commit()
    }

    fun getCheckSuccess(): Int {
        return prefs.getInt("checkSuccess", 0)
    }

    fun getAppReview(): Int {
        return prefs.getInt("appReview", 0)
    }

    /**
     * Reads, adds one and commits; e.g. with no stored value it stores 0 + 1 = 1.
     */
    fun incrementCheckSuccess() {
        val checkSuccess = getCheckSuccess() + 1
        prefs.edit().putInt("checkSuccess", checkSuccess).commit()
    }

    fun incrementAppReview() {
        val appReview = getAppReview() + 1
        prefs.edit().putInt("appReview", appReview).commit()
    }

    fun isAppReviewDone(): Boolean {
        return prefs.getBoolean("appReviewDone", false)
    }

    fun setAppReviewDone(appReviewDone: Boolean) {
        prefs.edit().putBoolean("appReviewDone", appReviewDone).commit()
    }

    var weather: String?
        get() = prefs.getString("weather", "")
        set(weather) {
            prefs.edit().putString("weather", weather).commit()
        }

    var shareText: String?
        get() = getString("shareText")
        set(shareText) = putString("shareText", shareText)

    var migrateToKotlin: Boolean
        get() = prefs.getBoolean(migrateToKotlinKey, false)
        set(value) {
            editor.putBoolean(migrateToKotlinKey,value).commit()
        }

    /**
     * Returns -1 until a value has been stored.
     */
    var timeOut: Int
        get() = prefs.getInt("timeOut", -1)
        set(value) {
            prefs.edit()
                .putInt("timeOut", value)
                .commit()
        }

    companion object {
        private var instance: PreferenceStore? = null

        @JvmStatic
        fun fromContext(context: Context): PreferenceStore {
            if (instance == null) {
                instance = PreferenceStore(context)
            }
            return instance!!
        }
    }
}
