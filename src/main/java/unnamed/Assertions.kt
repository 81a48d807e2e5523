/*
 * Tells callers whether assert checks run, from this class's assertion status.
 */
package unnamed

/**
 * Whether JVM assertions are enabled for this package (-ea).
 */
object Assertions {
    @JvmStatic
    fun isEnabled(): Boolean = Assertions::class.java.desiredAssertionStatus()
}
