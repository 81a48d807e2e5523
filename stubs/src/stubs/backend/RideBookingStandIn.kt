// STAND-IN, not the real backend (see BackendStandIn): the booking tab's vehicles near the pickup
// (socket event "re"), their ETA fares (/api/v3/eta/eta_fare_multi_cartype) and the booking
// request (socket event "requestBooking"), which enters the rider's bookings.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** Vehicle types on the road: each offered within RADIUS_KM of where it is, at its base fare plus a fare per km. */
class RideBookingStandIn(private val bookings: BookingsStandIn, private val tripOptions: TripOptionsStandIn) {
    class Vehicle(val type: String, val lat: Double, val lng: Double, val baseFare: Double, val perKm: Double, val currency: String,
                  val extraDestination: Boolean = true)

    private val vehicles = CopyOnWriteArrayList<Vehicle>()
    /** How many days ahead a ride may be booked (0: no limit). */
    @Volatile var maximumBookAhead = 0

    fun addVehicle(vehicle: Vehicle) {
        vehicles += vehicle
    }

    private fun near(lat: Double, lng: Double) = vehicles.filter { km(lat, lng, it.lat, it.lng) <= RADIUS_KM }

    /** geo is [longitude, latitude]. */
    private fun geo(data: JsonObject): Pair<Double, Double> {
        val geo = data.getAsJsonArray("geo") ?: throw BackendStandIn.Refusal(400, "GEO_REQUIRED")
        return geo[1].asDouble to geo[0].asDouble
    }

    fun event(event: String, data: JsonObject, userId: String): JsonElement? = when (event) {
        "re" -> {
            val (lat, lng) = geo(data)
            val found = near(lat, lng).distinctBy { it.type }
            val list = JsonArray().apply {
                found.forEach { v -> add(JsonObject().apply { addProperty("vehicleType", v.type); addProperty("extraDestination", v.extraDestination) }) }
            }
            JsonObject().apply {
                addProperty("returnCode", 1)
                add("result", JsonObject().apply {
                    add("zoneIds", JsonArray().apply { if (found.isNotEmpty()) add("zone-%.1f-%.1f".format(lat, lng)) })
                    add("vehicleTypes", JsonArray().apply { found.forEach { add(it.type) } })
                    addProperty("maximumBookAhead", maximumBookAhead)
                    // info: [.., distance unit at 1, .., airport surcharge at 7]
                    add("info", JsonArray().apply { add(0); add("km"); repeat(5) { add(0) }; add(tripOptions.airportAt(lat, lng) != null) })
                    add("vehicles", JsonObject().apply { add("NOW", list); add("LATER", list); add("HOURLY", list) })
                })
            }
        }
        "requestBooking" -> {
            val (lat, lng) = geo(data)
            val type = data.get("vehicleType")?.takeIf { it.isJsonPrimitive }?.asString
            val vehicle = near(lat, lng).firstOrNull { it.type == type }
            if (vehicle == null) JsonObject().apply { addProperty("returnCode", 0) }
            else {
                val book = JsonObject().apply {
                    addProperty("bookId", UUID.randomUUID().toString().take(8))
                    addProperty("vehicleType", type)
                    add("pickup", JsonObject().apply { add("address", data.get("pickup")); addProperty("lat", lat); addProperty("lng", lng) })
                    add("pickupTime", data.get("pickupTime")); add("paxNumber", data.get("paxNumber"))
                    for (key in listOf("destination", "extraDestinations", "typeRate", "packageRateId", "flightNumber", "promoCode"))
                        data.get(key)?.let { add(key, it) }
                    add("bookETA", JsonObject().apply { addProperty("etaFare", vehicle.baseFare); addProperty("currencyISO", vehicle.currency) })
                }
                bookings.addBooking(userId, book)
                JsonObject().apply { addProperty("returnCode", 1); add("response", book) }
            }
        }
        else -> null
    }

    /** One fare per requested vehicle type offered near the pickup (base fare + per km to the drop-off when given). */
    fun route(path: String, body: JsonObject): JsonElement? = when (path) {
        "/api/v3/eta/eta_fare_multi_cartype" -> {
            val (lat, lng) = geo(body)
            val offered = near(lat, lng)
            val dest = body.getAsJsonArray("destination")
            JsonObject().apply {
                add("response", JsonArray().apply {
                    body.getAsJsonArray("rateDetails")?.forEach { d ->
                        val type = d.asJsonObject.get("vehicleTypeId")?.asString
                        offered.firstOrNull { it.type == type }?.let { v ->
                            val distance = if (dest == null) 0.0 else km(lat, lng, dest[1].asDouble, dest[0].asDouble)
                            add(JsonObject().apply {
                                addProperty("etaFare", v.baseFare + v.perKm * distance); addProperty("currencyISO", v.currency)
                            })
                        }
                    }
                })
            }
        }
        else -> null
    }

    companion object {
        const val RADIUS_KM = 5.0
    }
}
