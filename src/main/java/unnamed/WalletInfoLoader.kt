package unnamed

import kotlinx.coroutines.flow.FlowCollector

suspend fun HomeViewModel.loadWalletInfo(
    collector: FlowCollector<WalletResponse?>,
    showLoad: Boolean,
    currency: String?
) {
    if (showLoad) {
        showLoading()
    }

    var code = currency

    // Fallback order: the given currency, then getCityName(), then the first currency's ISO code.
    if (code.isNullOrEmpty()) {
        code = getCityName()
    }

    if (code.isNullOrEmpty()) {
        code = getCurrencies()?.firstOrNull()?.getIso() ?: ""
    }

    val params = QueryBuilder.buildQuery(code)

    val response = ViewUtils.awaitResponse {
        fetchWalletInfo(params)
    }

    // Any return code other than 200, or no response, emits null.
    if (response == null || response.getReturnCode() != 200) {
        collector.emit(null)

        if (showLoad) {
            hideLoading()
        }
        return
    }

    updateWalletState()
    // The wallet's currency is the one the wallet answers in (code may be empty: no currency is kept yet).
    repository.setToken(response.response?.currencyISO ?: code)
    collector.emit(response)

    if (showLoad) {
        hideLoading()
    }
}
