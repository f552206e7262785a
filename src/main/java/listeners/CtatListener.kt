package listeners

/**
 * Taps on an item of a list.
 */
interface CtatListener<T> {
    fun onClick(item: T) {}
    fun onLongClick(item: T) {}
}
