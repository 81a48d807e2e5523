/*
 * Converts queries via ViewUtils.toParams and requests home merchants from the repository.
 */
package unnamed

suspend fun HomeViewModel.fetchHomeMerchants(queries: HashMap<String, Any?>): HashMap<String, Any> {
    return repository.getHomeMerchants(ViewUtils.toParams(queries))
}
