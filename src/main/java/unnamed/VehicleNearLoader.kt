/*
 * Looks up vehicles near a point, then stores the trip details in the vehicle state, sets the
 * zone, loads cards and emits the details.
 */
package unnamed

import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONObject

suspend fun HomeViewModel.loadVehicleNear(collector: FlowCollector<TripDetails?>, latLng: LatLng) {
    // The geo array holds longitude before latitude, e.g. [106.7, 10.8].
    val queries = JSONObject().apply {
        put("geo", JSONArray().apply {
            put(latLng.longitude)
            put(latLng.latitude)
        })
    }

    val response = ViewUtils.awaitResponse<VehicleNearResponse> {
        fetchVehicleNear(queries)
    }

    // A missing response emits null, while a failed result emits an empty TripDetails.
    if (response == null) {
        collector.emit(null)
        return
    }

    val result = response.getResult()
    // A return code other than 1, a null result or no vehicle types clears the stored result.
    if (response.getReturnCode() != 1 || result == null || result.getVehicleTypes().isNullOrEmpty()) {
        vehicleState().result().setValue(null)
        collector.emit(TripDetails())
        return
    }

    val tripDetails = response.getResult()!!
    tripDetails.setCorp(isBookingEnabled())

    vehicleState().result().setValue(tripDetails)
    // The zone is the first zone id, or null when getZoneIds() is null or empty.
    vehicleState().setZone(tripDetails.getZoneIds()?.firstOrNull())

    loadCards()

    collector.emit(tripDetails)
}
