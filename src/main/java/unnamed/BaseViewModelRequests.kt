/*
 * Adds coroutine helpers to BaseViewModel that report a failed suspend call as an error and let
 * cancellation pass through.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The request runners of the view models: run a suspend call, hand its result on, and report a
 * failure (to errorBlock when given, else to the view model's error state).
 */
fun <T> BaseViewModel.launchRequest(
    scope: CoroutineScope,
    requestBlock: suspend () -> T,
    successBlock: (T) -> Unit = {},
    errorBlock: ((Throwable) -> Unit)? = null
): Job = scope.launch {
    val result = try {
        requestBlock()
    } catch (e: Throwable) {
        // Cancellation is rethrown, so the coroutine stops normally instead of being reported as a
        // failure.
        if (e is CancellationException) throw e
        // errorBlock returns Unit when present, so handleRequestError runs only when no errorBlock
        // was given.
        errorBlock?.invoke(e) ?: handleRequestError(e)
        return@launch
    }
    successBlock(result)
}

/** Runs the call; its result, or null when it fails (the failure goes to the error state). */
suspend fun <T> BaseViewModel.callApi(block: suspend () -> T): T? = try {
    block()
} catch (e: Throwable) {
    if (e is CancellationException) throw e
    handleRequestError(e)
    null
}
