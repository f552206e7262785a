package listeners

/**
 * Told by a list adapter of an action on one of its rows, with the row's item and position.
 */
interface ItemActionListener2<T> {
    fun onRefresh(item: T, position: Int)
    fun onSave(item: T, position: Int)
    fun onDelete(item: T, position: Int)
}
