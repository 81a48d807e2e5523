/*
 * clear() sends null to observers and must be called on the main thread.
 */
package unnamed

import androidx.lifecycle.MutableLiveData

/** A LiveData that a failed load empties: clear() sets it back to null. */
open class ClearableLiveData<T> : MutableLiveData<T>() {
    fun clear() {
        value = null
    }
}
