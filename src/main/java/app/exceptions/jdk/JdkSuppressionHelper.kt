/*
 * Calls addSuppressed directly rather than through the parent's reflective lookup.
 */
package app.exceptions.jdk

import app.exceptions.SuppressionHelper

open class JdkSuppressionHelper: SuppressionHelper() {

    override fun suppress(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
