/*
 * Requests wallet info from the repository with the given params.
 */
package unnamed

suspend fun HomeViewModel.fetchWalletInfo(params: HashMap<String, Any>): WalletResponse {
    return repository.getWalletInfo(params)
}
