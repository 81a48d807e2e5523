/*
 * Loads a page of transaction history for the current user and role, then publishes the response
 * through the transactionHistory event. A failed request reports the error and fires the same
 * event without a new value.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class TransactionHistoryViewModel @Inject constructor() : BaseViewModel() {
    private val transactionHistory: SingleLiveEvent<TransactionHistory> = SingleLiveEvent()

    fun getTransactionHistory(): SingleLiveEvent<TransactionHistory> {
        return transactionHistory
    }

    val isUserSignedIn: Boolean
        get() = dataManager.isSignedIn

    fun loadTransactionHistory(page: Int, size: Int) {
        val type = dataManager.localDataSource.getUserRole()
        val userId = dataManager.getUserInfo()?.userId
        // A missing user id is sent as an empty string rather than skipping the request.
        val map = QueryBuilder.buildTransactionHistoryQuery(page, size, type, userId ?: "")
        ViewUtils.launchRequest(viewModelScope, { dataManager.getTransactionHistory(map) }, { response: TransactionHistory ->
                    transactionHistory.value = response
                }) {
                    onRequestError()
                    transactionHistory.call()
                }
    }
}
