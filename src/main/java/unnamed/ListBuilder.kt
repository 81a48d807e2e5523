/*
 * Accumulates elements into one value that is the bare element while there is one, and an
 * ArrayList once there are more.
 */
package unnamed

class ListBuilder<E> {
    companion object {
        fun passThrough(freezSet: Any?=null): Any? = freezSet

        fun appendElement(set: Any?, element: Any): Any {
            // When assertions are enabled, a List element is rejected, because it would later be
            // mistaken for the accumulated list.
            if (!Assertions.isEnabled() || element !is List<*>) {
                var set = set
                if (set == null) {
                    passThrough(element)
                    return element
                } else if (set is ArrayList<*>) {
                    (set as ArrayList<Any>).add(element)
                    passThrough(set)
                    return set
                } else {
                    val set2 = ArrayList<Any?>(4)
                    set2.add(set)
                    set2.add(element)
                    passThrough(set2)
                    return set2
                }
            }
            throw AssertionError()
        }
    }
}
