package unnamed

import androidx.lifecycle.liveData
import javax.inject.Inject

/**
 * The membership points screen: the balance, what the points buy, and redeeming one of those.
 * Each call builds a LiveData that runs its request when observed and emits one result (null
 * when it fails).
 */
class PointViewModel @Inject constructor() : BaseViewModel() {
    fun getPointInfo() = liveData { emit(ViewUtils.runRequest { repository().getPointInfo() }) }

    fun getPointList() = liveData { emit(ViewUtils.runRequest { repository().getPointList() }) }

    fun redeem(id: String) = liveData {
        showLoading()
        val queries = hashMapOf<String, Any>("type" to "promotion", "_id" to id)
        val response = ViewUtils.runRequest { repository().redeemPoint(queries) }
        hideLoading()
        emit(response)
    }
}
