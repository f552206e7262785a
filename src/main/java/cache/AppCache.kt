/*
 * Process-wide object holding mutable app state. Fields start empty, null, or at the time the
 * object is first used. Nothing here saves them.
 */
package cache

import android.app.Activity
import adapters.LocationItem
import com.daldadex.repository.responsemodels.LocationInfoModel
import java.util.Date

/**
 * In-memory state of the running app: the screen in front, the chosen location, house and date.
 */
object AppCache {
    /**
     * Exposed to Java as a plain static field.
     */
    @JvmField
    var currentActivity: Activity? = null

    @JvmField
    var house: String = ""

    var launchDate: Date = Date()
    var lastClearedAt: Date = Date()
    var cachedToken: String = ""
    var cachedBusinessName: String = ""
    var cachedDate: Date? = null
    var selectedDate: Date = Date()
    var backDate: Boolean = false
    var businessId: String = ""
    var businessName: String? = null
    var locationName: String? = null
    var locations: List<LocationInfoModel>? = null
    var locationItems: List<LocationInfoModel>? = null
    var houseItems: List<LocationItem>? = null

    /**
     * Returns a new Date on every read, unlike launchDate, which is fixed when the object is first
     * used.
     */
    val currentDate: Date
        get() = Date()

    /**
     * Clears only the activity and the two location lists; all other fields keep their values.
     */
    fun shutdown() {
        currentActivity = null
        locations = null
        locationItems = null
    }
}
