/*
 * Fetches a home component by id from the repository in the currency from getCurrencyCode().
 */
package unnamed

suspend fun HomeViewModel.fetchHome(homeId: String): HashMap<String, Any> {
    return repository.getHomeComponent(homeId, getCurrencyCode())
}
