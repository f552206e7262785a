package app.ctat

/**
 * A screen that handles the back key itself first: onBackPressed returns true when it consumed it.
 */
interface BackPressListener {
    fun onBackPressed(): Boolean
}
