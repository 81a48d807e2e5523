// STAND-IN, not the real backend: the chat part of BackendStandIn (see there). It keeps each
// booking's chat, acknowledges messages sent over the socket, accepts uploads and serves them back,
// and translates from its own small phrase book.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

internal class ChatStandIn {
    private val chats = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()   // bookId -> messages
    val uploads = ConcurrentHashMap<String, ByteArray>()                                 // "/uploads/x" -> bytes

    /** The booking's chat as stored: {id, bookId, message, sender, time}. */
    fun chat(bookId: String): List<JsonObject> = chats[bookId].orEmpty()

    /** Someone (the driver's app) writes in a booking's chat. */
    fun add(bookId: String, id: String, sender: String, text: String): JsonObject = JsonObject().apply {
        addProperty("id", id); addProperty("bookId", bookId); addProperty("message", text)
        addProperty("sender", sender); addProperty("time", System.currentTimeMillis().toString())
    }.also { chats.getOrPut(bookId) { CopyOnWriteArrayList() }.add(it) }

    /** Socket "chat" from a signed-in user: stored, and acknowledged with the stored message; null without a bookId. */
    fun send(userId: String, data: JsonObject): JsonElement? {
        val bookId = data.str("bookId") ?: return null
        val id = data.str("id") ?: UUID.randomUUID().toString()
        return add(bookId, id, userId, data.str("message").orEmpty())
    }

    /** GET /api/v3/logchat?bookId= */
    fun log(bookId: String?): JsonElement = JsonArray().apply { chat(bookId.orEmpty()).forEach { add(it) } }

    /** POST /api/v3/chat/upload (multipart): each file part is kept; the answer lists their paths. */
    fun upload(contentType: String?, raw: ByteArray): JsonElement {
        val boundary = contentType?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("MULTIPART_REQUIRED")
        val text = String(raw, Charsets.ISO_8859_1)
        val paths = JsonArray()
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val headers = part.substringBefore("\r\n\r\n")
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val path = "/uploads/" + UUID.randomUUID().toString().take(8) + "-" + fileName.substringAfterLast('/')
            uploads[path] = content.toByteArray(Charsets.ISO_8859_1)
            paths.add(path)
        }
        if (paths.size() == 0) throw IllegalArgumentException("FILE_REQUIRED")
        return paths
    }

    /**
     * The translator: each word of input looked up in the phrase book of language `to`; 200 with the
     * translation when the language is known, 404 otherwise.
     */
    fun translate(to: String?, input: String?): JsonElement = JsonObject().apply {
        val book = PHRASES[to]
        if (book == null || input == null) { addProperty("returnCode", 404); return@apply }
        val text = input.split(" ").joinToString(" ") { w ->
            val key = w.lowercase().trim('.', '!', '?', ',')
            book[key]?.let { w.replace(key, it, ignoreCase = true) } ?: w
        }
        addProperty("returnCode", 200)
        add("response", JsonObject().apply { addProperty("text", text); addProperty("to", to) })
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    companion object {
        private val PHRASES = mapOf(
            "en" to mapOf("hola" to "hello", "gracias" to "thanks", "llego" to "arriving", "ahora" to "now", "estoy" to "I am", "aquí" to "here"),
            "es" to mapOf("hello" to "hola", "thanks" to "gracias", "arriving" to "llego", "now" to "ahora", "here" to "aquí")
        )
    }
}
