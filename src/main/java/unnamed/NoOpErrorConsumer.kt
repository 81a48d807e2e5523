/*
 * RxJava Consumer that takes a Throwable and does nothing with it.
 */
package unnamed

import io.reactivex.functions.Consumer

object NoOpErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        // Errors are ignored
    }
}
