package app.settings

import android.content.Context
import android.util.Log
import android.widget.Toast

/**
 * Shows short messages to the user and records named screens/events in the log.
 */
class ActivityTracker(private val context: Context?) {

    /**
     * A short toast. Nothing is shown when there is no context, e.g. for a detached fragment.
     */
    fun showMessage(message: String) {
        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Only logs the event; nothing is stored or sent.
     */
    fun track(event: String) {
        Log.d(TAG, event)
    }

    companion object {
        private const val TAG = "ActivityTracker"
    }
}
