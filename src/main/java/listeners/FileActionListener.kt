package listeners

/**
 * Actions on an uploaded file or an invoice in a list.
 */
interface FileActionListener<T> {
    fun onRetry(item: T) {}
    fun onRemove(item: T) {}
    fun onViewInvoiceClick(item: T) {}
}
