// STAND-IN, not the real backend (see BackendStandIn): the booking tab's vehicles near the pickup
// (socket event "re"), their ETA fares (/api/v3/eta/eta_fare_multi_cartype) and the booking
// request (socket event "requestBooking"), which enters the rider's bookings at the fare it quotes
// (refused, 519, when the rider's wallet does not cover a booking paid by wallet).
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Vehicle types on the road: each offered within RADIUS_KM of where it is, at its base fare plus a fare per km
 * over the route (pickup, the stops, the drop-off), or an hourly package's fare; a promo code takes off what
 * promoOff says it is worth (newETAFare). A type without extraDestination takes no stops; a booking paid by wallet
 * that walletBalance does not cover is refused (519).
 */
class RideBookingStandIn(private val bookings: BookingsStandIn, private val tripOptions: TripOptionsStandIn,
                         private val promoOff: (code: String, fare: Double) -> Double = { _, _ -> 0.0 },
                         private val walletBalance: (userId: String) -> Double = { 0.0 }) {
    class Vehicle(val type: String, val lat: Double, val lng: Double, val baseFare: Double, val perKm: Double, val currency: String,
                  val extraDestination: Boolean = true)

    private val vehicles = CopyOnWriteArrayList<Vehicle>()
    /** How many days ahead a ride may be booked (0: no limit). */
    @Volatile var maximumBookAhead = 0
    /** Whether a pickup with vehicles near lies in one of the fleet's zones (else its zoneIds are empty). */
    @Volatile var inZone = true

    fun addVehicle(vehicle: Vehicle) {
        vehicles += vehicle
    }

    private fun near(lat: Double, lng: Double) = vehicles.filter { km(lat, lng, it.lat, it.lng) <= RADIUS_KM }

    /** geo is [longitude, latitude]. */
    private fun geo(data: JsonObject): Pair<Double, Double> {
        val geo = data.getAsJsonArray("geo") ?: throw BackendStandIn.Refusal(400, "GEO_REQUIRED")
        return geo[1].asDouble to geo[0].asDouble
    }

    /** The fare from (lat, lng) over the stops (each latitude to longitude, the drop-off last): an hourly package's, else base plus per km; and after the promo. */
    private fun fare(v: Vehicle, lat: Double, lng: Double, stops: List<Pair<Double, Double>>, typeRate: String?, packageId: String?,
                     promo: String?): Pair<Double, Double?> {
        val packageFare = if (typeRate == "HOURLY" && packageId != null) tripOptions.packageFare(packageId, v.currency) else null
        var distance = 0.0
        stops.fold(lat to lng) { from, to -> distance += km(from.first, from.second, to.first, to.second); to }
        val fare = packageFare ?: (v.baseFare + v.perKm * distance)
        return fare to promo?.let { (fare - promoOff(it, fare)).coerceAtLeast(0.0) }
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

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
                    add("zoneIds", JsonArray().apply { if (found.isNotEmpty() && inZone) add("zone-%.1f-%.1f".format(lat, lng)) })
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
            val type = data.str("vehicleType")
            val places = listOfNotNull(data.get("extraDestinations")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject },
                data.get("destination")?.takeIf { it.isJsonObject }?.let { listOf(it.asJsonObject) }).flatten()
            val vehicle = near(lat, lng).firstOrNull { it.type == type && (it.extraDestination || data.get("extraDestinations")?.isJsonArray != true) }
            if (vehicle == null) JsonObject().apply { addProperty("returnCode", 0) }
            else run {
                val (etaFare, promoFare) = fare(vehicle, lat, lng, places.map { it.get("lat").asDouble to it.get("lng").asDouble },
                    data.str("typeRate"), data.str("packageRateId"), data.str("promoCode"))
                // Paid by wallet (paymentType 13): the wallet must cover the quoted fare.
                if (data.get("paymentType")?.asInt == 13 && (promoFare ?: etaFare) > walletBalance(userId))
                    return@run JsonObject().apply { addProperty("returnCode", 519) }
                // In the app's Book form: waiting for a driver (status 0), paid as the request says.
                val book = JsonObject().apply {
                    addProperty("bookId", UUID.randomUUID().toString().take(8))
                    addProperty("status", 0)
                    addProperty("vehicleTypeRequest", type)
                    add("pickup", JsonObject().apply { add("address", data.get("pickup")); addProperty("lat", lat); addProperty("lng", lng) })
                    add("pickUpTime", data.get("pickupTime")); add("paxNumber", data.get("paxNumber")); add("luggageNumber", data.get("luggageNumber"))
                    for (key in listOf("destination", "extraDestinations", "typeRate", "packageRateId", "promoCode", "paymentType", "pickupOption"))
                        data.get(key)?.let { add(key, it) }
                    // Its airport pickup as the app's Book reads it (-1 none, 0 on curb, 1 meet & greet), the flight as airline and number.
                    addProperty("type", data.get("pickupOption")?.asInt ?: -1)
                    data.str("flightNumber")?.let { addProperty("iata", it.filterNot(Char::isDigit)); addProperty("flightNumber", it.filter(Char::isDigit)) }
                    addProperty("currencyISO", vehicle.currency)
                    add("bookETA", JsonObject().apply { addProperty("etaFare", promoFare ?: etaFare); addProperty("currencyISO", vehicle.currency) })
                }
                bookings.addBooking(userId, book)
                JsonObject().apply { addProperty("returnCode", 1); add("response", book) }
            }
        }
        else -> null
    }

    /** One fare per requested vehicle type offered near the pickup (over the stop and to the drop-off when given), in the order asked. */
    fun route(path: String, body: JsonObject): JsonElement? = when (path) {
        "/api/v3/eta/eta_fare_multi_cartype" -> {
            val (lat, lng) = geo(body)
            val offered = near(lat, lng)
            val stops = listOfNotNull(body.getAsJsonArray("extraDestination"), body.getAsJsonArray("destination")).map { it[1].asDouble to it[0].asDouble }
            JsonObject().apply {
                add("response", JsonArray().apply {
                    body.getAsJsonArray("rateDetails")?.forEach { d ->
                        val detail = d.asJsonObject
                        offered.firstOrNull { it.type == detail.str("vehicleTypeId") }?.let { v ->
                            val (etaFare, promoFare) = fare(v, lat, lng, stops, detail.str("typeRate"), detail.str("packageRateId"), body.str("promoCode"))
                            add(JsonObject().apply {
                                addProperty("etaFare", etaFare); addProperty("newETAFare", promoFare); addProperty("currencyISO", v.currency)
                                addProperty("promoCode", body.str("promoCode"))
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
