package listeners

/**
 * Told by a page of a container (the catering food-state steps) that it changed the shared item.
 */
fun interface ChildFragmentListener {
    fun onChildUpdated()
}
