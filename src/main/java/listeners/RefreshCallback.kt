package listeners

/**
 * Told when a list must be fetched again, e.g. after a user was added or edited.
 */
interface RefreshCallback {
    fun onRefresh()
}
