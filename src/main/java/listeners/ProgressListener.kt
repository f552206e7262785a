package listeners

/**
 * Told by a step of a flow how far the flow has got, from 0 to 100.
 */
interface ProgressListener {
    fun onProgressChanged(progress: Int)
}
