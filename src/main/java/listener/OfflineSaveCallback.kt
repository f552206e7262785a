package listener

/**
 * Told when the checks saved offline have been sent.
 */
fun interface OfflineSaveCallback {
    fun onSaved()
}
