/*
 * Without a load, refresh sets the current value again so observers hear it once more; with a
 * load, it runs the load in the scope and stores the result.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A LiveData whose observers can be told again about its value (also when it has none yet); made
 * with a load and a scope, refresh() loads the value again instead.
 */
open class RefreshableLiveData<T>(
    private val load: (suspend () -> T?)? = null,
    private val scope: CoroutineScope? = null
) : MutableLiveData<T>() {
    fun refresh() {
        val load = load ?: run {
            value = value
            return
        }
        // A load needs a scope; without one this throws.
        scope!!.launch {
            // A failed load keeps the old value; a cancellation is rethrown so the coroutine still
            // ends as cancelled.
            val result = try { load() } catch (e: Throwable) { if (e is CancellationException) throw e; return@launch }
            value = result
        }
    }
}
