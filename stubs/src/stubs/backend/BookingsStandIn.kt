// STAND-IN, not the real backend (see BackendStandIn): the one store of each rider's bookings (made
// in the app, placed as orders, finished trips: the after-trip part reads and writes them here too),
// and what the booking screens send about one (list, tip, cancel fee and cancel, note, destination and
// transport edits, driver info, share link).
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.round

/**
 * Bookings in the app's own JSON form (the Book model), by bookId, in the order they were added, each
 * with the "userId" of its rider; a rider reaches only its own. Status 0 waits for a driver; 2 is on
 * board, when a cancel is refused; COMPLETED is a finished trip. Cancelling costs nothing
 * before a driver is assigned, then 10% of the fare. A tip is a percent (0..100) of the base fare.
 */
class BookingsStandIn {
    private val bookings = ConcurrentHashMap<String, JsonObject>()
    private val order = mutableListOf<String>()
    private val baseFares = ConcurrentHashMap<String, Double>()
    private val drivers = ConcurrentHashMap<String, JsonObject>()

    /** A booking of rider userId (its fare is bookETA.etaFare, tip included): a ride booked, an order placed, a finished trip. */
    fun addBooking(userId: String, book: JsonObject): JsonObject {
        val bookId = book.get("bookId").asString
        book.addProperty("userId", userId)
        bookings[bookId] = book
        synchronized(order) { order += bookId }
        val tip = book.get("tip")?.takeIf { !it.isJsonNull }?.asInt ?: 0
        baseFares[bookId] = fareOf(book) / (1 + tip / 100.0)
        return book
    }

    /** A driver's card as drvInfo answers it, by the driver's userId. */
    fun addDriver(userId: String, info: JsonObject) {
        drivers[userId] = info
    }

    fun booking(bookId: String): JsonObject? = bookings[bookId]

    /** The rider's bookings, in the order they were made. */
    fun of(userId: String): List<JsonObject> =
        synchronized(order) { order.toList() }.mapNotNull { bookings[it] }.filter { it.get("userId")?.asString == userId }

    private fun fareOf(book: JsonObject) =
        book.getAsJsonObject("bookETA")?.get("etaFare")?.takeIf { !it.isJsonNull }?.asDouble ?: 0.0

    /** A live booking of this rider (another rider's is not found). */
    private fun known(data: JsonObject, userId: String): JsonObject {
        val bookId = data.get("bookId")?.asString ?: throw BackendStandIn.Refusal(400, "BOOK_ID_REQUIRED")
        return bookings[bookId]?.takeIf { it.get("cancelled")?.asBoolean != true && it.get("userId")?.asString == userId }
            ?: throw BackendStandIn.Refusal(404, "BOOKING_NOT_FOUND")
    }

    private fun cancelFee(book: JsonObject) =
        if (book.get("status")?.asInt ?: 0 == 0) 0.0 else round(fareOf(book) * 10) / 100

    /** HTTP paths of rider userId; null when the path is not a booking's. */
    fun route(path: String, query: Map<String, String>, body: JsonObject, userId: String): JsonElement? = when (path) {
        "/api/v3/bookings" -> {
            val limit = query["limit"]?.toInt() ?: 20
            val page = query["page"]?.toInt() ?: 1
            val live = of(userId).filter { it.get("cancelled")?.asBoolean != true }
            JsonArray().apply { live.drop((page - 1) * limit).take(limit).forEach { add(it) } }
        }
        "/api/v3/booking/update_tip" -> {
            val book = known(body, userId)
            val tip = body.get("tip")?.asInt ?: throw BackendStandIn.Refusal(400, "TIP_REQUIRED")
            if (tip < 0 || tip > 100) throw BackendStandIn.Refusal(400, "INVALID_TIP")
            val fare = round(baseFares.getValue(book.get("bookId").asString) * (100 + tip)) / 100
            book.addProperty("tip", tip)
            val eta = (book.getAsJsonObject("bookETA") ?: JsonObject().also { book.add("bookETA", it) })
            eta.addProperty("etaFare", fare)
            JsonObject().apply {
                add("response", JsonObject().apply { add("eta", JsonObject().apply { add("fare", eta.deepCopy()) }) })
            }
        }
        "/api/v2/trackURL" -> {
            val book = known(JsonObject().apply { addProperty("bookId", query["data"]) }, userId)
            JsonObject().apply { addProperty("url", "https://track.example/" + book.get("bookId").asString) }
        }
        else -> null
    }

    /** Socket events of rider userId; null when the event is not a booking's. */
    fun event(event: String, data: JsonObject, userId: String): JsonElement? = when (event) {
        "getCancelAmount" -> {
            val book = known(data, userId)
            JsonObject().apply { addProperty("amount", cancelFee(book)); addProperty("currencyISO", book.get("currencyISO")?.asString) }
        }
        "cancel" -> {
            val book = known(data, userId)
            if (book.get("status")?.asInt == 2) throw BackendStandIn.Refusal(409, "CANNOT_CANCEL_ON_BOARD")
            book.addProperty("cancelled", true)
            JsonObject().apply { addProperty("bookId", book.get("bookId").asString); addProperty("fee", cancelFee(book)) }
        }
        "editNoteBooking" -> {
            val book = known(data, userId)
            book.addProperty("note", data.get("note")?.asString ?: "")
            JsonObject().apply { addProperty("bookId", book.get("bookId").asString); addProperty("note", book.get("note").asString) }
        }
        "updateDestinationPsg" -> {
            val book = known(data, userId)
            book.add("destination", data.getAsJsonObject("destination") ?: throw BackendStandIn.Refusal(400, "DESTINATION_REQUIRED"))
            // The edit was taken: the destination stays editable.
            JsonObject().apply { addProperty("bookId", book.get("bookId").asString); addProperty("editDestination", true) }
        }
        "updateExtraDestinationPsg" -> {
            val book = known(data, userId)
            val place = data.getAsJsonObject("destination") ?: throw BackendStandIn.Refusal(400, "DESTINATION_REQUIRED")
            val extras = book.getAsJsonArray("extraDestinations")
            if (extras == null || extras.size() == 0) throw BackendStandIn.Refusal(409, "NO_EXTRA_DESTINATION")
            extras.set(0, place)
            JsonObject().apply { addProperty("bookId", book.get("bookId").asString); addProperty("editDestination", true) }
        }
        "updateIntercityBooking" -> {
            val book = known(data, userId)
            if (book.get("intercity")?.asBoolean != true) throw BackendStandIn.Refusal(409, "NOT_INTERCITY")
            data.get("note")?.let { book.add("note", it) }
            data.get("pickup")?.let { book.add("pickup", it) }
            data.get("destination")?.let { book.add("destination", it) }
            data.getAsJsonArray("services")?.let { ids ->
                val wanted = ids.map { it.asString }.toSet()
                book.getAsJsonArray("bookAddServices")?.forEach { s ->
                    s.asJsonObject.addProperty("active", s.asJsonObject.get("_id")?.asString in wanted)
                }
            }
            JsonObject().apply { addProperty("code", true); add("info", book.deepCopy()) }
        }
        "drvInfo" -> drivers[data.get("userId")?.asString ?: ""] ?: throw BackendStandIn.Refusal(404, "DRIVER_NOT_FOUND")
        else -> null
    }

    companion object {
        /** The status of a finished trip. */
        const val COMPLETED = 7
    }
}
