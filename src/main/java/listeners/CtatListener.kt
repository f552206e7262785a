package listeners

/**
 * Taps on an item of a list, or on its edit, delete and select controls.
 */
interface CtatListener<T> {
    fun onClick(item: T) {}
    fun onLongClick(item: T) {}
    fun onEditRequested(item: T) {}
    fun onDeleteRequested(item: T) {}
    fun onSelectionChanged(item: T, isSelected: Boolean) {}
}
