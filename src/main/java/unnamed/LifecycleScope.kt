/*
 * Lets a scope launch jobs whose block runs only once the subclass's lifecycle reaches CREATED.
 */
package unnamed

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.whenCreated
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class LifecycleScope : CoroutineScope {
    abstract fun getLifecycle(): Lifecycle

    fun launchWhenCreated(block: suspend CoroutineScope.() -> Unit): Job = launch {
        getLifecycle().whenCreated(block)
    }
}
