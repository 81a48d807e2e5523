/*
 * Compares elements by their Long values; a non-Number element throws ClassCastException.
 */
package unnamed

import java.util.Comparator

class LongComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        return (a as Number).toLong().compareTo((b as Number).toLong())
    }
}
