/*
 * Sends named JSON requests over one WebSocket that opens on first use, and matches each reply to
 * its caller by a numeric id. connect() shares one pending open among concurrent callers. open()
 * fetches the socket address over HTTP on an IO scope, and Listener then completes or fails that
 * open and routes incoming frames either to the waiting request or to onPush. socket, opened and
 * state change together under the object's monitor. A close clears the token and fails every
 * waiting request.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/** The login listener. */
object RequestCallbacks {
    /**
     * Both methods do nothing by default, so a caller overrides only the outcome it needs.
     */
    interface Listener {
        fun onLoginSuccess(response: JSONObject) {}
        fun onLoginFailure(error: ApiException) {}
    }
}

/**
 * The app's client for named JSON requests over one WebSocket. initialize() names the server; the
 * first request asks `server + options.path` for the socket address and connects. Each frame sent is
 * {id, event, kind, data[, token]}; the server answers {id, ok, data} or {id, ok:false, error:{code,
 * error, message}}, which is thrown as ApiException. login() authenticates the connection; a closed
 * connection loses the session, and the next request connects again. A frame the server sends by
 * itself, {event, data} with no id, goes to onPush.
 */
class JsonRequester(private val client: OkHttpClient) {
    enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }

    /** path: where the server answers with the socket address; timeoutMillis: per connect and per reply. */
    class Options {
        var path = "/socket"
        /**
         * This limit applies once to connecting and once to the reply, so one call can wait up to
         * about twice this value (30 s by default).
         */
        var timeoutMillis = 15_000L
    }

    private var server: String? = null
    private var gson = Gson()
    private var options = Options()
    private var socket: WebSocket? = null
    /**
     * Holds the open in progress or completed, and callers that find it set share it instead of
     * opening a second socket. It goes back to null on failure, close or clear(), so the next call
     * connects again.
     */
    private var opened: CompletableDeferred<WebSocket>? = null
    /**
     * Volatile because getState() and isAuthenticated() read it without the lock.
     */
    @Volatile private var state = ConnectionState.DISCONNECTED
    /**
     * Set only by login() and cleared by clear() or a close, so the token belongs to one
     * connection.
     */
    @Volatile private var token: String? = null
    /**
     * Ids start at 1 and keep growing across reconnects, so a late reply never matches a newer
     * request.
     */
    private val ids = AtomicLong()
    /**
     * An entry lives from just before its frame is sent until call() returns.
     */
    private val pending = ConcurrentHashMap<Long, CompletableDeferred<JsonObject>>()
    /**
     * SupervisorJob keeps one failed open from cancelling the scope for later opens.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** Hears the frames that answer no request: their event and data. */
    @Volatile var onPush: ((String, JsonElement) -> Unit)? = null

    /**
     * Uses the same monitor as connect(), which calls open() under that lock, so open() reads
     * server consistently.
     */
    @Synchronized
    fun initialize(server: String, gson: Gson, options: Options) {
        // Trailing slashes are removed so server + options.path has one slash. For example,
        // "host/" and "/socket" give "host/socket".
        this.server = server.trimEnd('/')
        this.gson = gson
        this.options = options
    }

    fun isInitialized(): Boolean = server != null

    fun getState(): ConnectionState = state

    fun isAuthenticated(): Boolean = token != null && state == ConnectionState.CONNECTED

    /** The session token of the signed-in connection, or null. */
    fun getToken(): String? = token

    /** Ends the session and the connection; the server stays set (isInitialized() stays true). */
    fun clear() {
        // socket and opened are cleared together under the lock. An open still in flight then
        // finds opened !== its result in onOpen and closes its socket. The socket itself is closed
        // outside the lock.
        val ws = synchronized(this) { val s = socket; socket = null; opened = null; s }
        token = null
        ws?.close(1000, "clear")
        // The socket's own close callback will find socket already null and skip its cleanup, so
        // the waiting requests are failed here.
        dropAll("clear")
    }

    suspend fun login(queries: JSONObject, listener: RequestCallbacks.Listener) {
        try {
            // Data that is missing or not an object counts as an empty object. The token becomes
            // null unless the reply has it as a primitive.
            val reply = call("login", "request", queries).get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            token = reply.get("token")?.takeIf { it.isJsonPrimitive }?.asString
            listener.onLoginSuccess(JSONObject(reply.toString()))
        } catch (e: ApiException) {
            listener.onLoginFailure(e)
        }
    }

    /**
     * All of these variants differ only in the kind string they send. Each returns the reply's
     * data decoded by Gson into the requested type.
     */
    suspend fun <T> request(operation: String, data: JSONObject, clazz: Class<T>): T = parse(call(operation, "request", data), clazz)
    suspend fun <T> request(operation: String, data: JSONObject, type: Type): T = parse(call(operation, "request", data), type)
    suspend fun <T> requestAlternate(operation: String, clazz: Class<T>, data: JSONObject): T = parse(call(operation, "alternate", data), clazz)
    suspend fun <T> requestGet(operation: String, data: JSONObject, clazz: Class<T>): T = parse(call(operation, "get", data), clazz)
    suspend fun <T> requestWithToken(operation: String, data: JSONObject, clazz: Class<T>): T = parse(call(operation, "token", data), clazz)
    suspend fun <T> requestMessage(operation: String, data: JSONObject, clazz: Class<T>): T = parse(call(operation, "message", data), clazz)
    suspend fun <T> query(operation: String, data: JSONObject, clazz: Class<T>): T = parse(call(operation, "query", data), clazz)
    suspend fun <T> send(operation: String, data: JSONObject, clazz: Class<T>): T = parse(call(operation, "send", data), clazz)
    suspend fun <T> post(operation: String, data: JSONObject, clazz: Class<T>): T = parse(call(operation, "post", data), clazz)

    /**
     * Missing data decodes from an empty object, so a class type gets an instance with default
     * fields rather than null.
     */
    private fun <T> parse(reply: JsonObject, type: Type): T = gson.fromJson(reply.get("data") ?: JsonObject(), type)

    private suspend fun call(event: String, kind: String, data: JSONObject): JsonObject {
        val ws = connect()
        val id = ids.incrementAndGet()
        val frame = JsonObject().apply {
            addProperty("id", id)
            addProperty("event", event)
            addProperty("kind", kind)
            // The org.json data is parsed again into Gson's tree so it nests as JSON, not as a
            // quoted string.
            add("data", JsonParser.parseString(data.toString()))
            if (kind == "token") addProperty("token", token)
        }
        val answer = CompletableDeferred<JsonObject>()
        // Registered before sending, so a reply that arrives before the await still finds its
        // deferred.
        pending[id] = answer
        try {
            // OkHttp's send returns false when the socket is closing or its queue is full. That
            // fails the call at once as DISCONNECTED.
            if (!ws.send(frame.toString())) throw ApiException("DISCONNECTED", null, "socket closed")
            val reply = withTimeout(options.timeoutMillis) { answer.await() }
            // Handed back in a later turn of the caller's thread, as a socket callback would be, even
            // when the reply came before the await: a caller that sends and then shows what it sent
            // (the chat) sees the reply after that.
            yield()
            // A missing or false ok counts as an error. Each error field is null when it is absent
            // or not a primitive.
            if (reply.get("ok")?.asBoolean == true) return reply
            val error = reply.getAsJsonObject("error") ?: JsonObject()
            fun field(name: String) = error.get(name)?.takeIf { it.isJsonPrimitive }?.asString
            throw ApiException(field("code"), field("error"), field("message"))
        } catch (e: TimeoutCancellationException) {
            throw ApiException("TIMEOUT", null, "no reply to $event")
        } finally {
            // Removed on every exit, so onMessage drops any late reply.
            pending.remove(id)
        }
    }

    private suspend fun connect(): WebSocket {
        // The first caller creates the deferred, marks the state CONNECTING and starts open().
        // Later callers get the same deferred, whether it is still opening or already connected.
        val waiting = synchronized(this) {
            opened ?: CompletableDeferred<WebSocket>().also { opened = it; state = ConnectionState.CONNECTING }
                .also { open(it) }
        }
        return try {
            // A timeout stops only this caller from waiting. The open keeps running, and a later
            // call waits on the same deferred.
            withTimeout(options.timeoutMillis) { waiting.await() }
        } catch (e: TimeoutCancellationException) {
            throw ApiException("TIMEOUT", null, "no connection to $server")
        }
    }

    /** Asks the server for its socket address (HTTP), then opens the WebSocket there. */
    private fun open(result: CompletableDeferred<WebSocket>) {
        // Without initialize() the open fails at once and resets opened, so a later call tries
        // again.
        val base = server ?: return fail(result, ApiException("NOT_INITIALIZED", null, "initialize() first"))
        scope.launch {
            try {
                // This is a blocking HTTP call on the IO scope. A non-success status throws with
                // the status code as the code and the body as the message. A body that is not a
                // JSON object with a string url is reported as UNREACHABLE.
                val url = client.newCall(Request.Builder().url(base + options.path).build()).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    if (!response.isSuccessful) throw ApiException(response.code.toString(), null, body, response.code)
                    JsonParser.parseString(body).asJsonObject.get("url").asString
                }
                // The result completes later through Listener: onOpen completes it and onFailure
                // fails it.
                client.newWebSocket(Request.Builder().url(url).build(), Listener(result))
            } catch (e: Exception) {
                fail(result, e as? ApiException ?: ApiException("UNREACHABLE", null, "no socket address from $base: $e"))
            }
        }
    }

    private fun fail(result: CompletableDeferred<WebSocket>, e: ApiException) {
        // State is reset only if result is still the current open, so a stale failure cannot undo
        // a newer connection.
        synchronized(this) { if (opened === result) { opened = null; state = ConnectionState.DISCONNECTED } }
        result.completeExceptionally(e)
    }

    private fun dropAll(reason: String) {
        // Keys are copied first, and each entry is completed by whichever of this method or
        // onMessage removes it first.
        for (id in pending.keys.toList()) pending.remove(id)?.completeExceptionally(ApiException("DISCONNECTED", null, reason))
    }

    private inner class Listener(private val result: CompletableDeferred<WebSocket>) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(this@JsonRequester) {
                // clear() abandoned this open, so its socket is closed and its waiters fail, and
                // the newer state is left untouched.
                if (opened !== result) {
                    webSocket.close(1000, "cleared")
                    result.completeExceptionally(ApiException("DISCONNECTED", null, "cleared"))
                    return
                }
                socket = webSocket
                state = ConnectionState.CONNECTED
            }
            // Completed only after socket and state are set, so a resumed caller sees CONNECTED.
            result.complete(webSocket)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Frames that are not JSON objects are ignored.
            val reply = try { JsonParser.parseString(text).asJsonObject } catch (e: RuntimeException) { return }
            val id = reply.get("id")?.takeIf { it.isJsonPrimitive }?.asLong
            // A frame with an id goes only to its waiting request, and an unknown or expired id is
            // dropped. Without an id, a primitive event goes to onPush with its data, or with an
            // empty object when there is none.
            if (id != null) pending.remove(id)?.complete(reply)
            else reply.get("event")?.takeIf { it.isJsonPrimitive }?.let { onPush?.invoke(it.asString, reply.get("data") ?: JsonObject()) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close with a normal close, then tears down the same way as a
            // failure.
            webSocket.close(1000, null)
            closed(webSocket, reason)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // A failure before onOpen fails the waiting open. After onOpen, only the close
            // handling applies.
            if (!result.isCompleted) fail(result, ApiException("UNREACHABLE", null, t.message))
            closed(webSocket, t.message ?: "failure")
        }

        private fun closed(webSocket: WebSocket, reason: String) {
            synchronized(this@JsonRequester) {
                // A socket that is no longer current, whether replaced or cleared, returns here.
                // Its late close therefore cannot wipe the newer connection's token or requests.
                if (socket !== webSocket) return
                socket = null
                opened = null
                state = ConnectionState.DISCONNECTED
            }
            token = null
            dropAll(reason)
        }
    }
}
