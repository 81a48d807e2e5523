/*
 * toList returns a new ArrayList, a shallow copy that is independent of the source list.
 */
package unnamed

/** A copy of a list the caller may keep. */
object CollectionUtils {
    @JvmStatic
    fun <T> toList(list: List<T>): List<T> = ArrayList(list)
}
