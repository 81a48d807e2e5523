// STAND-IN part of BackendStandIn (not the real backend): the delivery desk. It keeps the service
// zones, the package forms (menus) and the delivery orders with their stops and fares, and answers
// the delivery paths and socket events from them. The rider's unpaid bookings and the promos are the
// rest of the stand-in's (unpaid and promoOff ask it).
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class DeliveryDesk(
    /** True while the rider has an unpaid booking. */
    private val unpaid: (userId: String) -> Boolean = { false },
    /** The amount a promo code takes off a fare (0 for an unknown code). */
    private val promoOff: (code: String, fare: Double) -> Double = { _, _ -> 0.0 },
    /** An order placed enters the rider's bookings. */
    private val booked: (userId: String, book: JsonObject) -> Unit = { _, _ -> },
) {
    /** A served area: a circle around (lat, lng) offering these menus; its vehicles take the package form menuId. */
    class Zone(val lat: Double, val lng: Double, val radiusKm: Double, val vehicleTypes: List<String>, val menuTypes: List<String>,
               val menuId: String? = null)

    /**
     * Fare of a delivery: base plus, per recipient, a drop fee and a rate per km from the pickup,
     * plus the fee of each service every order of the vehicle type carries (name -> fee).
     */
    class Rate(val base: Double, val perDrop: Double, val perKm: Double, val currencyISO: String, val services: Map<String, Double> = emptyMap())

    private val zones = CopyOnWriteArrayList<Zone>()
    private val menus = ConcurrentHashMap<String, JsonObject>()
    private val rates = ConcurrentHashMap<String, Rate>()                   // vehicleType -> rate
    private val orders = ConcurrentHashMap<String, JsonObject>()
    private val ids = AtomicInteger(1000)
    /** Receipts e-mailed: (address, bookId). */
    val mails = CopyOnWriteArrayList<Pair<String, String?>>()

    fun addZone(zone: Zone) = zones.add(zone)
    fun addMenu(menuId: String, menu: JsonObject) = menus.put(menuId, menu)
    fun setRate(vehicleType: String, rate: Rate) = rates.put(vehicleType, rate)

    /** The orders placed, by bookId. */
    fun order(bookId: String): JsonObject? = orders[bookId]
    fun orders(): Collection<JsonObject> = orders.values

    /**
     * The driver delivered the order: it is finished at this time with its fare paid, and it earned
     * one membership point per whole unit of the fare.
     */
    fun complete(bookId: String) {
        val book = orders[bookId] ?: error("no order $bookId")
        val fare = book.getAsJsonObject("bookETA").get("etaFare").asDouble
        book.addProperty("status", BookingsStandIn.COMPLETED)
        book.addProperty("paidAmount", fare)
        book.addProperty("completedTime", now())
        book.addProperty("pointsEarned", fare.toInt())
    }

    // ------------------------------------------------------------------ HTTP

    /** The answer for a delivery path, or null when the path is not the desk's. */
    fun http(path: String, query: Map<String, String>, body: JsonObject, userId: String): JsonElement? = when {
        path == "/api/v3/eta/delivery" -> eta(body)
        path.startsWith("/menu/") -> JsonObject().apply { add("data", menus[path.removePrefix("/menu/")] ?: JsonObject()) }
        path == "/api/v1/report/completed-bookings" ->
            JsonObject().apply { addProperty("completed", orders.values.count { it.get("userId")?.asString == userId && it.get("status").asInt == 7 }) }
        path == "/api/v3/booking/get_info" -> {
            val book = orders[query["bookId"]]
            JsonObject().apply { addProperty("returnCode", if (book == null) 404 else 200); add("response", book) }
        }
        else -> null
    }

    // ------------------------------------------------------------------ socket

    /** The answer for a delivery event, or null when the event is not the desk's. */
    fun event(event: String, data: JsonObject, userId: String): JsonElement? = when (event) {
        "rq" -> placeOrder(data, userId)
        "sendMailApp" -> {
            // A receipt is e-mailed to an address of the form a@b.c; the desk keeps what it sent.
            val email = data.get("email")?.asString.orEmpty()
            val ok = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)
            if (ok) mails.add(email to data.get("bookId")?.asString)
            JsonObject().apply { addProperty("returnCode", if (ok) 200 else 400) }
        }
        else -> null
    }

    /** The zone geo ([lng, lat]) lies in, if any. */
    private fun zoneAt(geo: JsonArray?) = geo?.let { g -> zones.firstOrNull { km(it.lat, it.lng, g[1].asDouble, g[0].asDouble) <= it.radiusKm } }

    /**
     * The ride answer to "re" (result: zoneIds, vehicleTypes, vehicles per pricing mode) with, when
     * geo lies in a delivery zone, that zone's id, its types, its menus and its DELIVERY vehicles
     * (each with the zone's package form).
     */
    fun withZone(answer: JsonObject, data: JsonObject): JsonObject {
        val zone = zoneAt(data.getAsJsonArray("geo")) ?: return answer
        val result = answer.getAsJsonObject("result")
        answer.addProperty("returnCode", 1)
        result.getAsJsonArray("zoneIds").add("delivery-" + zones.indexOf(zone))
        zone.vehicleTypes.forEach { result.getAsJsonArray("vehicleTypes").add(it) }
        result.add("menuTypes", JsonArray().apply { zone.menuTypes.forEach { add(it) } })
        result.getAsJsonObject("vehicles").add("DELIVERY", JsonArray().apply {
            zone.vehicleTypes.forEach { type -> add(JsonObject().apply { addProperty("vehicleType", type); addProperty("menuId", zone.menuId) }) }
        })
        return answer
    }

    private fun eta(body: JsonObject): JsonObject {
        val rate = rates[body.get("vehicleTypeId")?.asString] ?: Rate(0.0, 0.0, 0.0, "USD")
        val pickup = body.getAsJsonObject("pickup")?.getAsJsonArray("geo")
        val recipients = body.getAsJsonArray("recipients") ?: JsonArray()
        val fares = recipients.map { it.asJsonObject }.map { r ->
            val geo = r.getAsJsonArray("geo")
            val km = if (pickup == null || geo == null) 0.0 else km(pickup[1].asDouble, pickup[0].asDouble, geo[1].asDouble, geo[0].asDouble)
            r.get("order").asInt to rate.perDrop + rate.perKm * km
        }
        var total = rate.base + fares.sumOf { it.second } + rate.services.values.sum()
        body.get("promoCode")?.asString?.let { total = (total - promoOff(it, total)).coerceAtLeast(0.0) }
        return JsonObject().apply {
            add("response", JsonObject().apply {
                addProperty("etaFare", Math.round(total * 100) / 100.0)
                addProperty("currencyISO", rate.currencyISO)
                add("recipients", JsonArray().apply {
                    fares.forEach { (order, fare) -> add(JsonObject().apply { addProperty("order", order); addProperty("fare", Math.round(fare * 100) / 100.0) }) }
                })
            })
        }
    }

    /**
     * Takes a delivery order (a book): refused with errorCode 12 while the rider has unpaid
     * bookings, 21 when the pickup is outside every zone, 7 without a payment method; else kept
     * with a new bookId and answered with the book.
     */
    private fun placeOrder(book: JsonObject, userId: String): JsonObject {
        val info = book.getAsJsonObject("deliveryInfo")
        val pickupGeo = info?.getAsJsonObject("pickup")?.getAsJsonObject("address")?.getAsJsonArray("geo")
        val refusal = when {
            unpaid(userId) -> 12
            pickupGeo != null && zoneAt(pickupGeo) == null -> 21
            book.get("paymentType") == null -> 7
            else -> 0
        }
        // A refusal carries no book, only its errorCode.
        if (refusal != 0) return JsonObject().apply { addProperty("code", false); addProperty("errorCode", refusal) }
        val bookId = (ids.incrementAndGet()).toString()
        val eta = eta(JsonObject().apply {
            add("vehicleTypeId", book.get("vehicleTypeRequest"))
            info?.getAsJsonObject("pickup")?.getAsJsonObject("address")?.let { add("pickup", it) }
            add("recipients", JsonArray().apply {
                info?.getAsJsonArray("recipients")?.forEach { r ->
                    val stop = r.asJsonObject
                    add(JsonObject().apply {
                        add("order", stop.get("order")); add("geo", stop.getAsJsonObject("address")?.getAsJsonArray("geo"))
                    })
                }
            })
            book.get("promo")?.let { add("promoCode", it) }
        }).getAsJsonObject("response")
        val kept = book.deepCopy().apply {
            addProperty("bookId", bookId)
            addProperty("userId", userId)
            addProperty("dispatchImmediate", book.get("status")?.asInt == 0)
            add("currencyISO", eta.get("currencyISO"))
            add("bookETA", JsonObject().apply { add("etaFare", eta.get("etaFare")); add("currencyISO", eta.get("currencyISO")) })
            add("bookAddServices", JsonArray().apply {
                rates[book.get("vehicleTypeRequest")?.asString]?.services?.forEach { (name, fee) ->
                    add(JsonObject().apply { addProperty("name", name); addProperty("fee", fee); addProperty("active", true) })
                }
            })
        }
        orders[bookId] = kept
        booked(userId, kept)
        return JsonObject().apply { addProperty("code", true); add("book", kept) }
    }
}
