package app.support

/**
 * isEnabled takes no feature name; every caller gets false.
 */
object FeatureFlags {

    /** Feature switch; always off. */
    @JvmStatic
    fun isEnabled(): Boolean = false
}
