/*
 * Adds location, fleet and currency to the caller's queries, awaits the merchant fetch and emits
 * the result.
 */
package unnamed

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector

suspend fun HomeViewModel.loadHomeMerchants(
    collector: FlowCollector<HashMap<String, Any>?>,
    queries: HashMap<String, Any?>,
    location: Location?
) {
    // With no location, both coordinates are stored as null.
    queries["latitude"] = location?.latitude
    queries["longitude"] = location?.longitude
    queries["fleetId"] = fleetId()
    queries["currency"] = getCurrencyCode()

    val result = ViewUtils.awaitResponse {
        fetchHomeMerchants(queries)
    }

    collector.emit(result)
}
