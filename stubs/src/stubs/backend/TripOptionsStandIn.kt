// STAND-IN, not the real backend (see BackendStandIn): the flight schedules that the booking tab's
// flight screen looks up (socket event airlineFlightSchedules) and the places the place picker
// searches (search3rdLocation), and the quote of a trip (/api/v2/distance/geoLocations): the fleet's
// packages, whether it starts or ends at a known airport.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Scheduled flights. A lookup matches the airline code and the flight number; with an airport,
 * direction "destination" keeps the flights landing there (a trip from the airport), "origin" the
 * flights leaving from it.
 */
class TripOptionsStandIn {
    class Flight(val airline: String, val number: String, val origin: String, val originIata: String,
                 val destination: String, val destinationIata: String, val scheduledTime: String)

    private val flights = CopyOnWriteArrayList<Flight>()
    private val places = CopyOnWriteArrayList<JsonObject>()
    private val packages = CopyOnWriteArrayList<JsonObject>()
    private val airports = CopyOnWriteArrayList<Triple<String, Double, Double>>()

    /** An hourly (or daily) package the quote offers: its base fare in currency. */
    fun addPackage(id: String, name: String, hours: Double, km: Double, daily: Boolean, currency: String, baseFare: Double) {
        packages += JsonObject().apply {
            addProperty("packageId", id); addProperty("name", name); addProperty("value", if (daily) hours * 24 else hours)
            addProperty("duration", hours); addProperty("coveredDistance", km); addProperty("daily", daily)
            add("feesByCurrencies", JsonArray().apply {
                add(JsonObject().apply { addProperty("currencyISO", currency); addProperty("basedFee", baseFare) })
            })
        }
    }

    /** The base fare of a package in a currency; null: no such package or fare. */
    fun packageFare(id: String, currency: String): Double? = packages.firstOrNull { it.get("packageId").asString == id }
        ?.getAsJsonArray("feesByCurrencies")?.map { it.asJsonObject }?.firstOrNull { it.get("currencyISO").asString == currency }?.get("basedFee")?.asDouble

    /** An airport: a trip within 2 km of it starts or ends there. */
    fun addAirport(icao: String, lat: Double, lng: Double) {
        airports += Triple(icao, lat, lng)
    }

    fun airportAt(lat: Double, lng: Double): String? = airports.firstOrNull { km(lat, lng, it.second, it.third) <= 2.0 }?.first

    /** The airport at a query's "latitude,longitude", if any. */
    private fun airportAt(latLng: String?): String? {
        val (lat, lng) = latLng?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 } ?: return null
        return airportAt(lat, lng)
    }

    /** The quote of a trip from pickup to destination (each "latitude,longitude"). */
    fun route(path: String, query: Map<String, String>): JsonElement? = when (path) {
        "/api/v2/distance/geoLocations" -> {
            val from = airportAt(query["pickup"] ?: throw BackendStandIn.Refusal(400, "PICKUP_REQUIRED"))
            val to = airportAt(query["destination"])
            JsonObject().apply {
                (from ?: to)?.let { addProperty("airportIcao", it) }
                add("response", JsonObject().apply {
                    addProperty("regular", true)
                    add("flightInfo", JsonObject().apply { addProperty("fromAirport", from != null); addProperty("toAirport", to != null) })
                    add("packageRates", JsonArray().apply { packages.forEach { add(it) } })
                })
            }
        }
        else -> null
    }

    fun addFlight(flight: Flight) {
        flights += flight
    }

    /** A place the place search finds (by any part of its address). */
    fun addPlace(address: String, lat: Double, lng: Double, timezone: String) {
        places += JsonObject().apply {
            addProperty("address", address); addProperty("lat", lat); addProperty("lng", lng); addProperty("timezone", timezone)
        }
    }

    fun event(event: String, data: JsonObject): JsonElement? = when (event) {
        "airlineFlightSchedules" -> {
            val airline = data.str("airlineIcao") ?: throw BackendStandIn.Refusal(400, "AIRLINE_REQUIRED")
            val number = data.str("flightNumber") ?: throw BackendStandIn.Refusal(400, "FLIGHT_NUMBER_REQUIRED")
            val airport = data.str("airportIcao")?.takeIf { it.isNotEmpty() }
            val landing = data.str("direction") == "destination"
            val found = flights.filter {
                it.airline.equals(airline, true) && it.number == number &&
                    (airport == null || airport.equals(if (landing) it.destinationIata else it.originIata, true))
            }
            JsonObject().apply {
                add("info", JsonArray().apply {
                    found.forEach { f ->
                        add(JsonObject().apply {
                            addProperty("iataShow", f.airline + f.number); addProperty("airline", f.airline)
                            addProperty("origin", f.origin); addProperty("originIata", f.originIata)
                            addProperty("destination", f.destination); addProperty("destinationIata", f.destinationIata)
                            addProperty("scheduledTime", f.scheduledTime)
                        })
                    }
                })
            }
        }
        "search3rdLocation" -> {
            val text = data.str("str")?.trim() ?: throw BackendStandIn.Refusal(400, "STR_REQUIRED")
            JsonArray().apply { places.filter { it.get("address").asString.contains(text, true) }.forEach { add(it) } }
        }
        else -> null
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
}
