/*
 * Adds one throwable to another's suppressed list through a reflectively found addSuppressed, and
 * supplies the default random generator; both methods are open for subclasses to replace.
 */
package app.exceptions

import kotlin.random.Random

open class SuppressionHelper {

    object SuppressedMethodHolder {
        // Platform-dependent accessors for Throwable suppressed
        val addSuppressedMethod = Throwable::class.java.methods
            .find { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
        val getSuppressedMethod = Throwable::class.java.methods
            .find { it.name == "getSuppressed" }
    }

    open fun suppress(cause: Throwable, exception: Throwable) {
        // Does nothing when the lookup found no method.
        SuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createFactory(): Random = Random.Default
}
