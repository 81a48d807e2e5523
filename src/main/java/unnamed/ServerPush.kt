/*
 * Dispatches a pushed frame by its event name. Known events are decoded with Gson into typed
 * objects and reach the bus through the main looper.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.squareup.otto.Bus
import javax.inject.Provider

/**
 * What the server sends by itself over the socket (a frame {event, data} that answers no request),
 * handed to the screens on the bus, on the main thread as the bus requires: a chat message
 * ("chat") as a Message, a booking's change ("updateBook") as a BookUpdateEvent once the store
 * has it, an order's answer ("rq") as an OrderEvent. Other events are not for the screens.
 */
class ServerPush(private val bus: Bus, private val store: Provider<AppDataStore>, private val gson: Gson) : (String, JsonElement) -> Unit {
    override fun invoke(event: String, data: JsonElement) {
        // Any other event name returns here, before anything is posted. An updateBook frame is
        // saved to the store on the calling thread first, so subscribers can read it.
        val posted: Any = when (event) {
            "chat" -> gson.fromJson(data, Message::class.java)
            "updateBook" -> BookUpdateEvent(gson.fromJson(data, Book::class.java).also { store.get().saveBook(it) })
            "rq" -> OrderEvent(gson.fromJson(data, CreateOrderResponse::class.java))
            else -> return
        }
        // Each frame queues its own post, so frames keep their arrival order on the main queue.
        Handler(Looper.getMainLooper()).post { bus.post(posted) }
    }
}
