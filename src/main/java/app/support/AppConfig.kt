package app.support

/**
 * Central place for flavor-specific labels, units, and feature flags.
 */
object AppConfig {

    // -- Flavor checks ---------------------------------------------------

    @JvmStatic
    fun isFoodSafetyManagerPro(): Boolean = "daldadex" == "foodSafetyManagerPro"

    /**
     * Both flavor checks compare literals: this returns true, the one above false.
     */
    @JvmStatic
    fun isDaldaDex(): Boolean = "daldadex" == "daldadex"

    // -- User preference units -------------------------------------------

    /** Weight unit, "kg" by default. */
    @JvmStatic
    var weightUnit: String = "kg"

    /** Short unit label, "C" by default. */
    @JvmStatic
    var shortUnit: String = "C"

    // -- Derived labels --------------------------------------------------

    @JvmStatic
    fun getWeightLabel(): String = "Weight in $weightUnit"

    /**
     * Fixed label; unlike the weight label it ignores the unit setting.
     */
    @JvmStatic
    fun getQuantityLabel(): String = "Quantity in Units"
}
