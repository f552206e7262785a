package listeners

/**
 * Tells the host which screen of a flow to show next, by its name.
 */
fun interface NavigationCallback {
    fun onNavigate(fragment: String)
}
