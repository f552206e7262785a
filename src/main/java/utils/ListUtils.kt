package utils

/**
 * List helpers.
 */
object ListUtils {
    /** A new list holding the given items, so later changes to either list leave the other alone. */
    @JvmStatic
    fun <T> toList(items: Collection<T>): MutableList<T> = ArrayList(items)
}
