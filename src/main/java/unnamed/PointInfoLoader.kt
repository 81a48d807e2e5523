/*
 * Suspending wrapper that returns the repository's nullable point info unchanged.
 */
package unnamed

suspend fun HomeViewModel.loadPointInfo(): PointInfo? {
    return repository.getPointInfo()
}
