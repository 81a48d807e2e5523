/*
 * Holds bookings in one process-wide HashMap keyed by string; clear empties it.
 */
package unnamed

/** In-memory bookings kept between screens; emptied by AppDataStore.resetAll. */
object BookingCache {
    private val books = HashMap<String, Book>()

    fun clear() = books.clear()
}
