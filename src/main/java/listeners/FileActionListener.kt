package listeners

/**
 * Told by a file or invoice list when one of its rows asks to open, retry or remove its file.
 */
interface FileActionListener<T> {
    fun onViewInvoiceClick(item: T) {}
    fun onRetry(item: T) {}
    fun onRemove(item: T) {}
}
