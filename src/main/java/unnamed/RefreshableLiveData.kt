package unnamed

import androidx.lifecycle.MutableLiveData

/** A LiveData whose observers can be told again about its value (also when it has none yet). */
open class RefreshableLiveData<T> : MutableLiveData<T>() {
    fun refresh() {
        value = value
    }
}
