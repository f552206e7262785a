package app.ui

/**
 * Simple zero-argument callback.
 * Accepts a lambda for convenient Kotlin-side call-sites.
 */
fun interface VoidCallback {
    /** Execute the callback logic. */
    fun execute()
}
