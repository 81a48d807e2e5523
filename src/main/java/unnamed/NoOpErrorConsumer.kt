package unnamed

import io.reactivex.functions.Consumer as wc2

/**
 * A single shared instance that discards every error passed to it.
 */
object NoOpErrorConsumer : wc2<Throwable> {

    override fun accept(t: Throwable) {
        // Errors are ignored
    }
}
