// STAND-IN, not the real backend: the app's backend cannot be had, so this small loopback server
// answers the HTTP paths and socket events that RemoteDataSource sends, written from those callers.
// It keeps its state in memory and computes every answer from the request and that state.
// This issue brings sign-in and start-up: remote config, fleet info, log level, load balancer,
// login, token refresh. Later issues add the paths and events their own jobs send.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

/**
 * HTTP (JDK server) and the JSON socket (Java-WebSocket) on 127.0.0.1. The app learns the socket's
 * address from GET /socket on the HTTP port, so one server URL reaches both.
 */
class BackendStandIn private constructor(private val http: HttpServer) {
    private val ws = Sockets()
    val url: String get() = "http://127.0.0.1:${http.address.port}"

    class Fleet(val fleetId: String, val countryCode: String, val name: String, val apps: Set<String>, var logLevel: Int, val clientSecret: String?) {
        val clientId get() = "coastcab_p.$fleetId"
    }

    private class Account(val fleetId: String, val phone: String, val userId: String, var deviceToken: String?)
    private class Token(val userId: String, val fleetId: String, var expiresAt: Long)

    private val gson = Gson()
    private val fleets = ConcurrentHashMap<String, Fleet>()
    private val configs = ConcurrentHashMap<String, JsonObject>()
    private val accounts = ConcurrentHashMap<String, Account>()       // fleetId/phone
    private val codes = ConcurrentHashMap<String, String>()           // fleetId/phone -> pending verification code
    private val outbox = ConcurrentHashMap<String, String>()          // phone -> last code "sent by SMS"
    private val tokens = ConcurrentHashMap<String, Token>()
    private val hits = ConcurrentHashMap<String, AtomicInteger>()

    /** Delivery orders, zones, menus and unpaid bookings (DeliveryDesk.kt). */
    val delivery = DeliveryDesk()

    fun addFleet(fleetId: String, countryCode: String, name: String, apps: Set<String>, logLevel: Int, clientSecret: String?): Fleet =
        Fleet(fleetId, countryCode, name, apps, logLevel, clientSecret).also { fleets[fleetId] = it }

    /** The remote config served at /static/{appId}.json. */
    fun setAppConfig(appId: String, domain: String?, reset: Boolean) {
        configs[appId] = JsonObject().apply { addProperty("domain", domain); addProperty("reset", reset) }
    }

    /** The last verification code "sent" to this phone, as an SMS gateway would have it. */
    fun sentCode(phone: String): String? = outbox[phone]

    /** Ends every issued token now, as their lifetime running out would. */
    fun expireTokens() = tokens.values.forEach { it.expiresAt = 0 }

    /** How often a path or event was answered, with the outcome: "POST /oauth/app/token 200", "login error". */
    fun hits(key: String): Int = hits[key]?.get() ?: 0

    fun stop() {
        http.stop(0)
        ws.stop(1000)
    }

    private fun count(key: String) = hits.getOrPut(key) { AtomicInteger() }.incrementAndGet()

    private fun issueToken(userId: String, fleetId: String, seconds: Long): String =
        UUID.randomUUID().toString().also { tokens[it] = Token(userId, fleetId, System.currentTimeMillis() + seconds * 1000) }

    private fun liveToken(token: String?): Token? = tokens[token]?.takeIf { it.expiresAt > System.currentTimeMillis() }

    private fun secretOf(fleet: Fleet) = fleet.clientSecret ?: sha256(fleet.clientId)

    // ---------------------------------------------------------------- HTTP

    private class Refusal(val status: Int, val code: String, val error: String? = null) : Exception(code)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val key = "${ex.requestMethod} ${if (path.startsWith("/static/")) "/static" else path}"
        val (status, body) = try {
            200 to route(ex, path)
        } catch (r: Refusal) {
            r.status to JsonObject().apply { addProperty("code", r.code); addProperty("error", r.error); addProperty("message", r.code) }
        } catch (e: RuntimeException) {
            400 to JsonObject().apply { addProperty("code", "BAD_REQUEST"); addProperty("message", e.toString()) }
        }
        count("$key $status")
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange, path: String): JsonElement {
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).takeIf { it.isNotBlank() }
            ?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        // A stale or unknown token is refused with "invalid_request": the app refreshes it and retries.
        val auth = ex.requestHeaders.getFirst("Authorization")
        if (auth != null && !path.startsWith("/oauth/") && liveToken(auth.removePrefix("Bearer ")) == null)
            throw Refusal(400, "TOKEN_EXPIRED", "invalid_request")
        return when {
            path == "/socket" -> JsonObject().apply { addProperty("url", "ws://127.0.0.1:${ws.port}/") }
            path.startsWith("/static/") && path.endsWith(".json") ->
                configs[path.removePrefix("/static/").removeSuffix(".json")] ?: throw Refusal(404, "APP_NOT_FOUND")
            path == "/api/fleet/info" -> fleetInfo(body)
            path == "/api/log_level" -> {
                val fleet = fleets[query["fleetId"]] ?: throw Refusal(404, "FLEET_NOT_FOUND")
                JsonObject().apply { addProperty("level", fleet.logLevel) }
            }
            path == "/oauth/app/token" -> oauthToken(body)
            else -> delivery.http(path, query, body, auth?.let { liveToken(it.removePrefix("Bearer ")) }?.userId ?: "guest")
                ?: throw Refusal(404, "NOT_FOUND")
        }
    }

    /** statusCode 200 with the fleet's keys when the fleet runs this app; 404 (with the asked id) otherwise. */
    private fun fleetInfo(body: JsonObject): JsonObject {
        val fleetId = body.str("fleetId") ?: throw Refusal(400, "FLEET_ID_REQUIRED")
        val app = body.str("appName")
        val fleet = fleets[fleetId]?.takeIf { app == null || app in it.apps }
        return JsonObject().apply {
            addProperty("fleetId", fleetId)
            if (fleet == null) { addProperty("statusCode", 404); return@apply }
            addProperty("statusCode", 200)
            addProperty("countryCode", fleet.countryCode)
            add("status", JsonObject().apply { addProperty("name", fleet.name) })
            addProperty("urls", body.str("countryCode") == fleet.countryCode)
            add("clientId", JsonObject().apply { addProperty("clientId", fleet.clientId) })
            addProperty("channelKey", fleet.name)
            addProperty("publishKey", "pub-" + sha256(fleet.fleetId).take(12))
            addProperty("subscribeKey", "sub-" + sha256(fleet.fleetId).takeLast(12))
            addProperty("verified", fleet.clientSecret != null)
        }
    }

    /** The device_token grant: the device a phone signed in from, with the fleet's client credentials. */
    private fun oauthToken(body: JsonObject): JsonObject {
        if (body.str("grant_type") != "device_token") throw Refusal(400, "UNSUPPORTED_GRANT", "unsupported_grant_type")
        val fleet = fleets.values.firstOrNull { it.clientId == body.str("client_id") } ?: throw Refusal(401, "INVALID_CLIENT", "invalid_client")
        if (body.str("client_secret") != secretOf(fleet)) throw Refusal(401, "INVALID_CLIENT", "invalid_client")
        val device = body.str("device_token")?.takeIf { it.isNotEmpty() } ?: throw Refusal(400, "DEVICE_TOKEN_REQUIRED", "invalid_grant")
        val account = accounts.values.firstOrNull { it.fleetId == fleet.fleetId && it.deviceToken == device }
            ?: throw Refusal(401, "UNKNOWN_DEVICE", "invalid_grant")
        return JsonObject().apply {
            addProperty("access_token", issueToken(account.userId, fleet.fleetId, 3600))
            addProperty("token_type", "Bearer")
            addProperty("expires_in", 3600)
        }
    }

    // ---------------------------------------------------------------- socket

    private fun event(conn: WebSocket, event: String, data: JsonObject): JsonElement = when (event) {
        "login" -> login(conn, data)
        "getLB" -> {
            val fleet = fleets[data.str("fleetId")] ?: throw Refusal(404, "FLEET_NOT_FOUND")
            JsonObject().apply {
                addProperty("server", url); addProperty("serverName", fleet.name); addProperty("fleetId", fleet.fleetId)
                addProperty("location", fleet.countryCode); addProperty("clientId", fleet.clientId)
                addProperty("clientSecret", secretOf(fleet)); addProperty("report", url); addProperty("menu", url)
            }
        }
        "getTokenMapProvider" -> {
            val session = liveToken(conn.getAttachment<String>()) ?: throw Refusal(401, "NOT_AUTHENTICATED")
            JsonObject().apply { addProperty("token", "map-" + sha256(session.userId + session.fleetId).take(16)) }
        }
        else -> delivery.event(event, data, conn.getAttachment<String>()?.let { liveToken(it) }?.userId ?: "guest")
            ?: throw Refusal(404, "UNKNOWN_EVENT")
    }

    /**
     * Phone sign-in: a known phone on its known device signs in at once; otherwise a code is sent
     * (VERIFY_CODE_SENT) and the next login with that verifyCode signs in and remembers the device.
     */
    private fun login(conn: WebSocket, data: JsonObject): JsonObject {
        val fleet = fleets[data.str("fleetId")] ?: throw Refusal(404, "FLEET_NOT_FOUND")
        val phone = data.get("phone")?.let { if (it.isJsonObject) it.asJsonObject.str("number") else it.asString }
            ?: throw Refusal(400, "PHONE_REQUIRED")
        val device = data.str("deviceToken") ?: data.str("imei")
        val key = fleet.fleetId + "/" + phone
        var account = accounts[key]
        val code = data.str("verifyCode")
        when {
            code != null -> {
                if (codes[key] != code) throw Refusal(401, "INVALID_VERIFY_CODE")
                codes.remove(key)
                account = account ?: Account(fleet.fleetId, phone, "u-" + sha256(key).take(10), device).also { accounts[key] = it }
                account.deviceToken = device
            }
            account == null || device == null || account.deviceToken != device -> {
                val sent = (1000 + Math.floorMod(sha256(key + System.nanoTime()).hashCode(), 9000)).toString()
                codes[key] = sent
                outbox[phone] = sent
                throw Refusal(401, "VERIFY_CODE_SENT")
            }
        }
        val token = issueToken(account!!.userId, fleet.fleetId, 3600)
        conn.setAttachment(token)
        return JsonObject().apply {
            addProperty("token", token); addProperty("userId", account.userId); addProperty("fleetId", fleet.fleetId)
        }
    }

    private inner class Sockets : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
        val started = CountDownLatch(1)
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}
        override fun onError(conn: WebSocket?, ex: Exception) {}
        override fun onStart() = started.countDown()

        override fun onMessage(conn: WebSocket, message: String) {
            val frame = JsonParser.parseString(message).asJsonObject
            val name = frame.str("event") ?: ""
            val reply = JsonObject().apply { add("id", frame.get("id")) }
            try {
                reply.add("data", event(conn, name, frame.get("data")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()))
                reply.addProperty("ok", true)
                count("$name ok")
            } catch (r: Refusal) {
                reply.addProperty("ok", false)
                reply.add("error", JsonObject().apply { addProperty("code", r.code); addProperty("error", r.error); addProperty("message", r.code) })
                count("$name error")
            }
            conn.send(reply.toString())
        }
    }

    companion object {
        /** Starts both servers on 127.0.0.1; port 0 takes a free one. */
        @JvmStatic
        fun start(port: Int): BackendStandIn {
            val standIn = BackendStandIn(HttpServer.create(InetSocketAddress("127.0.0.1", port), 0))
            standIn.http.createContext("/") { standIn.handle(it) }
            standIn.http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-http").apply { isDaemon = true } }
            standIn.http.start()
            standIn.ws.isReuseAddr = true
            standIn.ws.start()
            check(standIn.ws.started.await(10, TimeUnit.SECONDS)) { "socket server did not start" }
            return standIn
        }

        private fun sha256(text: String) =
            MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

        /** `mvn -q exec:exec ...` (see README): serves a demo fleet "coastcab" until stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = start(args.firstOrNull()?.toInt() ?: 8080)
            standIn.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 2, null)
            standIn.setAppConfig("coastcab_p", standIn.url, false)
            println("backend stand-in at ${standIn.url}")
            Thread.currentThread().join()
        }
    }
}
