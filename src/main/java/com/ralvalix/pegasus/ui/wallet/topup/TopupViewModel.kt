/*
 * Gives TopupActivity its currency and runs the top-up request in the lifecycle-aware liveData
 * builder, wrapped in the base view model's loading state.
 */
package com.ralvalix.pegasus.ui.wallet.topup

import androidx.lifecycle.liveData
import javax.inject.Inject
import unnamed.BaseViewModel
import unnamed.ViewUtils
import unnamed.WalletResponse

/** Tops the passenger's wallet up from the card on file; the backend charges the card. */
class TopupViewModel @Inject constructor() : BaseViewModel() {
    /** The currency asked for, else the one the app keeps for the wallet. */
    fun currency(asked: String?): String = asked ?: repository().getSessionToken().orEmpty()

    /** One result: the backend's answer, or null when the request fails. */
    fun topup(amount: Double, currencyISO: String) = liveData<WalletResponse?> {
        showLoading()
        val queries = hashMapOf<String, Any>("amount" to amount, "currencyISO" to currencyISO)
        val response = ViewUtils.runRequest { repository().topup(queries) }
        // Loading ends before the result is emitted. The builder block starts only once the
        // LiveData gets an active observer, and it emits exactly once.
        hideLoading()
        emit(response)
    }
}
