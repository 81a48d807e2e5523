/*
 * Error consumer that prints each Throwable's stack trace and does nothing else.
 */
package unnamed

import io.reactivex.functions.Consumer

object StackTraceLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
