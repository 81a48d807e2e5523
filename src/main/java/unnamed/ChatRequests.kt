/*
 * Launches block in this scope and routes its outcome: onSuccess then andThen, or onError alone,
 * never both.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs block in this scope: its result goes to onSuccess and then andThen; a failure goes to onError.
 */
fun <T> CoroutineScope.launchWithCallbacks(
    block: suspend () -> T,
    andThen: () -> Unit,
    onSuccess: (T) -> Unit,
    onError: (Throwable) -> Unit
): Job = launch {
    val result = try {
        block()
    } catch (e: Throwable) {
        // Cancellation is rethrown, so cancelling the job never reaches onError.
        if (e is CancellationException) throw e
        onError(e)
        return@launch
    }
    onSuccess(result)
    andThen()
}
