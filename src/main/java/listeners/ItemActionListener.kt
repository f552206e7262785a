package listeners

/**
 * Told by a list adapter when one of its rows changes, removes or is clicked on its item. Each
 * list uses the members it needs; the others do nothing.
 */
interface ItemActionListener<T> {
    fun onItemChanged(item: T) {}
    fun onItemRemoved(item: T) {}
    fun onItemClicked(item: T) {}
    fun onDelete(item: T) {}
    fun onEdit(item: T) {}
    fun onSave(item: T) {}
    fun onSelect(item: T) {}
    fun onDownload(item: T) {}
}
