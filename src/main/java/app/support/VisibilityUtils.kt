package app.support

import android.view.View

/**
 * Maps booleans to Android view visibility constants.
 */
object VisibilityUtils {

    /** Returns VISIBLE for true, GONE for false. */
    @JvmStatic
    fun toVisibility(visible: Boolean): Int {
        // GONE rather than INVISIBLE, so a hidden view takes no layout space.
        return if (visible) View.VISIBLE else View.GONE
    }
}
