/*
 * A MutableLiveData whose call() signals an event by setting null, which must happen on the main
 * thread.
 */
package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * A LiveData for events: every observer gets every value set; call() sends an event with no value.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {
    fun call() {
        value = null
    }
}
