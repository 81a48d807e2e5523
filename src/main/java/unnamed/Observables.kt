package unnamed

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers

/** The Rx steps the app's streams share. */
object Observables {
    /** Delivers on the main thread, where screens and LiveData are updated. */
    @JvmStatic
    fun <T> apply(): ObservableTransformer<T, T> = ObservableTransformer { it.observeOn(AndroidSchedulers.mainThread()) }
}
