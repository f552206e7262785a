package listeners

/**
 * A message that a list hands up to its screen to show.
 */
fun interface CustomTextListener {
    fun onMessage(message: String)
}
