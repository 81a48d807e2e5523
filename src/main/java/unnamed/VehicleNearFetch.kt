/*
 * Requests nearby vehicles through repository.fetchWithMode, passing true as its flag.
 */
package unnamed

import org.json.JSONObject

suspend fun HomeViewModel.fetchVehicleNear(queries: JSONObject): VehicleNearResponse {
    return repository.fetchWithMode(queries, true)
}
