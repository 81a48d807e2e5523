/*
 * Exposes point history pages and the point list as LiveData, each emitting one callApi result
 * when observed.
 */
package unnamed

import androidx.lifecycle.liveData
import javax.inject.Inject

class PointHistoryViewModel @Inject constructor(): BaseViewModel(){
    fun getPointHistory(currentPage: Int, pageSize: Int, type: String) = liveData{
        emit(callApi { repository().getPointHistory(currentPage, pageSize, type) })
    }

    fun getPointList() = liveData { emit(callApi { repository().getPointList() }) }
}
