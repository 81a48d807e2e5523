// STAND-IN, not the real backend: the app's backend cannot be had, so this small loopback server
// answers the HTTP paths and socket events that RemoteDataSource sends, written from those callers.
// It keeps its state in memory and computes every answer from the request and that state.
// Sign-in and start-up: remote config, fleet info, log level, load balancer, login, token refresh,
// phone link/verify, referral lookup; home: points, wallet, push subscribe; payment and inbox: the
// cards (token, default, removal), the UnionPay check, client secrets, inbox messages (list, content,
// read, delete), campaign opens. Later issues add the paths and events their own jobs send.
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

    private class Account(val fleetId: String, val phone: String, val userId: String, var deviceToken: String?) {
        var points = 0.0
        val wallet = ConcurrentHashMap<String, Double>()                // currency -> balance
    }
    private class Referral(val fleetId: String, val phone: String, val country: String, val referrer: String)
    private class Token(val userId: String, val fleetId: String, var expiresAt: Long)

    private val gson = Gson()
    private val fleets = ConcurrentHashMap<String, Fleet>()
    private val configs = ConcurrentHashMap<String, JsonObject>()
    private val accounts = ConcurrentHashMap<String, Account>()       // fleetId/phone
    private val codes = ConcurrentHashMap<String, String>()           // phone -> pending verification code
    private val referrals = ConcurrentHashMap<String, Referral>()     // referral token -> referred phone
    private val subscriptions = ConcurrentHashMap.newKeySet<String>()  // fleetId/userId/deviceToken
    private val outbox = ConcurrentHashMap<String, String>()          // phone -> last code "sent by SMS"
    private val tokens = ConcurrentHashMap<String, Token>()
    private val hits = ConcurrentHashMap<String, AtomicInteger>()

    // Payment methods and the inbox, per userId.
    private class Card(val localToken: String, val cardMask: String, val cardType: String, var cardHolder: String?,
                       var expiredDate: String?, var defaultCard: Boolean)
    private class Message(val id: String, val contentId: String, val title: String, val message: String,
                          val content: String, val createdDate: String, var read: Boolean)
    private val cards = ConcurrentHashMap<String, MutableList<Card>>()
    private val inbox = ConcurrentHashMap<String, MutableList<Message>>()
    private val clientSecrets = ConcurrentHashMap<String, String>()          // secret -> userId
    private val unionPayFleets = ConcurrentHashMap.newKeySet<String>()
    private val campaignOpens = java.util.Collections.synchronizedList(ArrayList<String>())
    private val serial = AtomicInteger()

    fun addFleet(fleetId: String, countryCode: String, name: String, apps: Set<String>, logLevel: Int, clientSecret: String?): Fleet =
        Fleet(fleetId, countryCode, name, apps, logLevel, clientSecret).also { fleets[fleetId] = it }

    /** The remote config served at /static/{appId}.json. */
    fun setAppConfig(appId: String, domain: String?, reset: Boolean) {
        configs[appId] = JsonObject().apply { addProperty("domain", domain); addProperty("reset", reset) }
    }

    /** A referral link's token for a phone, as the referrer's invitation made it. */
    fun addReferral(token: String, fleetId: String, phone: String, country: String, referrer: String) {
        referrals[token] = Referral(fleetId, phone, country, referrer)
    }

    /** Credits points and wallet money to a signed-up phone, as rides and top-ups would. */
    fun credit(fleetId: String, phone: String, points: Double, currency: String, amount: Double) {
        val account = accounts["$fleetId/$phone"] ?: error("no account for $phone")
        account.points += points
        account.wallet.merge(currency, amount, Double::plus)
    }

    /** Whether this user's device gets the fleet's pushes. */
    fun isSubscribed(fleetId: String, userId: String): Boolean = subscriptions.any { it.startsWith("$fleetId/$userId/") }

    /** A passenger already signed up on this device: the next login from it signs in at once. Its userId. */
    fun addAccount(fleetId: String, phone: String, device: String): String =
        accounts.getOrPut("$fleetId/$phone") { Account(fleetId, phone, "u-" + sha256("$fleetId/$phone").take(10), device) }
            .also { it.deviceToken = device }.userId

    /** The fleet takes UnionPay cards (by default it does not). */
    fun acceptUnionPay(fleetId: String) = unionPayFleets.add(fleetId)

    /** A message into a signed-up passenger's inbox, as the fleet's campaign would send it; its id. */
    fun addInboxMessage(fleetId: String, phone: String, title: String, message: String, content: String): String {
        val account = accounts["$fleetId/$phone"] ?: error("no account for $phone")
        val n = serial.incrementAndGet()
        val item = Message("msg-$n", "content-$n", title, message, content, "2026-12-%02d".format(1 + n % 28), false)
        inbox.getOrPut(account.userId) { java.util.concurrent.CopyOnWriteArrayList() }.add(item)
        return item.id
    }

    /** A card the user saved before (through the gateway's own checks). */
    fun addCard(userId: String, number: String) {
        createCard(userId, JsonObject().apply { addProperty("cardNumber", number) })
    }

    /** The user's cards as "mask" with " (default)" on the default one. */
    fun cards(userId: String): List<String> = cards[userId].orEmpty().map { it.cardMask + if (it.defaultCard) " (default)" else "" }

    /** The user's inbox as "title" with " (read)" on read messages. */
    fun inbox(userId: String): List<String> = inbox[userId].orEmpty().map { it.title + if (it.read) " (read)" else "" }

    /** The campaigns whose notifications were opened, in order. */
    fun campaignOpens(): List<String> = campaignOpens.toList()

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
            path == "/api/v3/profile/link_phone" -> sendPhoneCode(body)
            path == "/api/v3/profile/verify_phone" -> checkPhoneCode(body)
            path == "/api/points/get" -> JsonObject().apply { addProperty("points", signedIn(auth).points) }
            path == "/api/v3/get_pax_wallet" -> {
                val currency = query["currencyISO"].orEmpty()
                JsonObject().apply {
                    addProperty("returnCode", 200); addProperty("currencyISO", currency)
                    addProperty("balance", signedIn(auth).wallet[currency] ?: 0.0)
                }
            }
            path == "/api/checkUnionpayCard" -> {
                val account = signedIn(auth)
                if (body.str("bin")?.startsWith("62") != true) throw Refusal(400, "NOT_UNIONPAY")
                JsonObject().apply { addProperty("returnCode", 200); addProperty("response", account.fleetId in unionPayFleets) }
            }
            path == "/api/v3/payment/get_client_secret" -> {
                val account = signedIn(auth)
                val secret = "seti_" + UUID.randomUUID().toString().take(12) + "_secret_" + (body.str("type") ?: "")
                clientSecrets[secret] = account.userId
                JsonObject().apply {
                    addProperty("returnCode", 200)
                    add("response", JsonObject().apply { addProperty("clientSecret", secret) })
                }
            }
            path == "/api/v1/report/get-inbox-app" -> {
                val items = inbox[signedIn(auth).userId].orEmpty().reversed()
                val size = query["size"]?.toIntOrNull() ?: 20
                val page = query["page"]?.toIntOrNull() ?: 0
                JsonObject().apply {
                    addProperty("total", items.size)
                    add("list", gson.toJsonTree(items.drop(page * size).take(size).map {
                        mapOf("_id" to it.id, "title" to it.title, "message" to it.message, "contentId" to it.contentId,
                            "read" to it.read, "createdDate" to it.createdDate)
                    }))
                }
            }
            path.startsWith("/api/v1/object/InboxContent/") -> {
                val id = path.substringAfterLast('/')
                val item = inbox[signedIn(auth).userId].orEmpty().firstOrNull { it.contentId == id || it.id == id }
                    ?: throw Refusal(404, "CONTENT_NOT_FOUND")
                JsonObject().apply {
                    addProperty("_id", item.contentId); addProperty("title", item.title)
                    addProperty("content", item.content); addProperty("createdDate", item.createdDate)
                }
            }
            path == "/api/notification_tracking" -> {
                signedIn(auth)
                campaignOpens.add(body.str("campaignId")?.takeIf { it.isNotEmpty() } ?: throw Refusal(400, "CAMPAIGN_REQUIRED"))
                JsonObject().apply { addProperty("returnCode", 200) }
            }
            else -> throw Refusal(404, "NOT_FOUND")
        }
    }

    private fun sessionUser(conn: WebSocket): String =
        liveToken(conn.getAttachment<String>())?.userId ?: throw Refusal(401, "NOT_AUTHENTICATED")

    private fun cardJson(card: Card) = JsonObject().apply {
        addProperty("localToken", card.localToken); addProperty("cardMask", card.cardMask)
        addProperty("cardType", card.cardType); addProperty("defaultCard", card.defaultCard)
    }

    private fun luhn(number: String) = number.matches(Regex("[0-9]{12,19}")) &&
        number.reversed().mapIndexed { i, c -> val d = c - '0'; if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d }.sum() % 10 == 0

    /** The card gateway: a card number passing its checksum becomes a card of the user (the first one is the default). */
    private fun createCard(userId: String, data: JsonObject): JsonObject {
        val number = data.str("cardNumber")?.replace(" ", "").orEmpty()
        if (!luhn(number)) throw Refusal(400, "INVALID_CARD_NUMBER")
        data.str("clientSecret")?.let { if (clientSecrets[it] != userId) throw Refusal(400, "INVALID_CLIENT_SECRET") }
        val list = cards.getOrPut(userId) { java.util.concurrent.CopyOnWriteArrayList() }
        val type = when {
            number.startsWith("4") -> "Visa"; number.startsWith("62") -> "UnionPay"
            number.startsWith("5") -> "MasterCard"; number.startsWith("3") -> "AmEx"; else -> "Card"
        }
        val isDefault = list.isEmpty() || data.get("isDefault")?.asBoolean == true
        if (isDefault) list.forEach { it.defaultCard = false }
        val card = Card("card-" + serial.incrementAndGet(), "XXXX" + number.takeLast(4), type, data.str("cardHolder"), data.str("expiredDate"), isDefault)
        list.add(card)
        return cardJson(card)
    }

    private fun cardOf(userId: String, localToken: String?): Card =
        cards[userId].orEmpty().firstOrNull { it.localToken == localToken } ?: throw Refusal(404, "CARD_NOT_FOUND")

    private fun messagesOf(userId: String) = inbox[userId].orEmpty()

    private fun strings(data: JsonObject, name: String): List<String> =
        data.get(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }.orEmpty()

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

    private fun signedIn(auth: String?): Account {
        val session = liveToken(auth?.removePrefix("Bearer ")) ?: throw Refusal(401, "NOT_AUTHENTICATED")
        return accounts.values.first { it.userId == session.userId && it.fleetId == session.fleetId }
    }

    private fun phoneOf(body: JsonObject): String {
        val number = body.get("phone")?.takeIf { it.isJsonObject }?.asJsonObject?.str("number").orEmpty()
        if (!number.matches(Regex("[0-9]{6,15}"))) throw Refusal(400, "INVALID_PHONE_NUMBER")
        return number
    }

    /** link_phone: a code is "sent by SMS" to a well-formed number. */
    private fun sendPhoneCode(body: JsonObject): JsonObject {
        val phone = phoneOf(body)
        val sent = (1000 + Math.floorMod(sha256(phone + System.nanoTime()).hashCode(), 9000)).toString()
        codes[phone] = sent
        outbox[phone] = sent
        return JsonObject().apply { addProperty("phone", phone) }
    }

    /** verify_phone: the code sent to this number; it stays pending for the login that uses it. */
    private fun checkPhoneCode(body: JsonObject): JsonObject {
        val phone = phoneOf(body)
        if (codes[phone] == null || codes[phone] != body.str("verifyCode")) throw Refusal(400, "INVALID_VERIFY_CODE")
        return JsonObject().apply { addProperty("phone", phone) }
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
        "refer_user" -> {
            val referral = referrals[data.str("referralToken")]?.takeIf { it.fleetId == data.str("fleetId") }
            JsonObject().apply {
                addProperty("returnCode", if (referral == null) 0 else 1)
                if (referral != null) {
                    add("info", JsonObject().apply { addProperty("referrer", referral.referrer) })
                    addProperty("number", referral.phone); addProperty("country", referral.country)
                }
            }
        }
        "subscribe", "unSubscribe" -> {
            val session = liveToken(conn.getAttachment<String>()) ?: throw Refusal(401, "NOT_AUTHENTICATED")
            val key = "${session.fleetId}/${session.userId}/${data.str("deviceToken").orEmpty()}"
            if (event == "subscribe") subscriptions.add(key) else subscriptions.remove(key)
            JsonObject().apply { addProperty("subscribed", event == "subscribe") }
        }
        "getTokenMapProvider" -> {
            val session = liveToken(conn.getAttachment<String>()) ?: throw Refusal(401, "NOT_AUTHENTICATED")
            JsonObject().apply { addProperty("token", "map-" + sha256(session.userId + session.fleetId).take(16)) }
        }
        "getListCard" -> {
            val list = cards[sessionUser(conn)].orEmpty()
            JsonObject().apply {
                add("cards", com.google.gson.JsonArray().apply { list.forEach { add(cardJson(it)) } })
                addProperty("defaultPaymentMethod", if (list.isEmpty()) "cash" else "credit")
            }
        }
        "createCreditToken" -> createCard(sessionUser(conn), data)
        "updateCreditToken" -> {
            val card = cardOf(sessionUser(conn), data.str("localToken"))
            val number = data.str("cardNumber")?.replace(" ", "").orEmpty()
            if (!luhn(number) || "XXXX" + number.takeLast(4) != card.cardMask) throw Refusal(400, "INVALID_CARD_NUMBER")
            card.cardHolder = data.str("cardHolder"); card.expiredDate = data.str("expiredDate")
            cardJson(card)
        }
        "setCardDefault" -> {
            val userId = sessionUser(conn)
            val card = cardOf(userId, data.str("localToken"))
            cards[userId].orEmpty().forEach { it.defaultCard = it === card }
            cardJson(card)
        }
        "deleteListCreditToken" -> {
            val userId = sessionUser(conn)
            val tokens = strings(data, "localTokens")
            val removed = cards[userId]?.filter { it.localToken in tokens }.orEmpty()
            if (removed.isEmpty()) throw Refusal(404, "CARD_NOT_FOUND")
            cards[userId]?.removeAll(removed)
            JsonObject().apply { addProperty("deleted", removed.size) }
        }
        "readInbox" -> {
            val userId = sessionUser(conn)
            if (data.str("userId") != userId) throw Refusal(403, "NOT_YOUR_INBOX")
            val item = messagesOf(userId).firstOrNull { it.id == data.str("id") } ?: throw Refusal(404, "MESSAGE_NOT_FOUND")
            item.read = true
            JsonObject().apply { addProperty("read", item.id) }
        }
        "deleteListInbox" -> {
            val userId = sessionUser(conn)
            val ids = strings(data, "listInbox")
            val contentIds = strings(data, "contentId")
            val removed = messagesOf(userId).filter { it.id in ids || it.contentId in contentIds }
            if (removed.isEmpty()) throw Refusal(404, "MESSAGE_NOT_FOUND")
            inbox[userId]?.removeAll(removed)
            JsonObject().apply { addProperty("deleted", removed.size) }
        }
        else -> throw Refusal(404, "UNKNOWN_EVENT")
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
                if (codes[phone] != code) throw Refusal(401, "INVALID_VERIFY_CODE")
                codes.remove(phone)
                account = account ?: Account(fleet.fleetId, phone, "u-" + sha256(key).take(10), device).also { accounts[key] = it }
                account.deviceToken = device
            }
            account == null || device == null || account.deviceToken != device -> {
                val sent = (1000 + Math.floorMod(sha256(key + System.nanoTime()).hashCode(), 9000)).toString()
                codes[phone] = sent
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
