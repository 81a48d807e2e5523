// STAND-IN, not the real backend: the app's backend cannot be had, so this small loopback server
// answers the HTTP paths and socket events that RemoteDataSource sends, written from those callers.
// It keeps its state in memory and computes every answer from the request and that state.
// Sign-in and start-up: remote config, fleet info, log level, load balancer, login, token refresh,
// phone link/verify, referral lookup; home: points, wallet, push subscribe. Its parts (see below)
// answer the other screens' paths and events. Payment and inbox: the cards (token, default, removal), the
// UnionPay check, client secrets, inbox messages (list, content, read, delete).
// After the trip: tickets computed from its bookings, payments (519 when the wallet is short),
// the method changed over the socket, notes, ratings, skipped reminders, SOS and emergency SMS.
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
        /** The fleet's settings a login answers with (the app's fleet info: booking options, fares, payment methods...), if any. */
        @Volatile var settings: JsonObject? = null
        /** The fleet runs a points programme: its passengers sign in as members. */
        @Volatile var points = false
    }

    private class Account(val fleetId: String, val phone: String, val userId: String, var deviceToken: String?) {
        var points = 0.0
    }
    private class Merchant(val fleetId: String, val name: String, val lat: Double, val lng: Double)
    private class Referral(val fleetId: String, val phone: String, val country: String, val referrer: String)
    private class Token(val userId: String, val fleetId: String, var expiresAt: Long)

    private val gson = Gson()
    private val fleets = ConcurrentHashMap<String, Fleet>()
    private val configs = ConcurrentHashMap<String, JsonObject>()
    private val accounts = ConcurrentHashMap<String, Account>()       // fleetId/phone
    private val codes = ConcurrentHashMap<String, String>()           // phone -> pending verification code
    private val referrals = ConcurrentHashMap<String, Referral>()     // referral token -> referred phone
    private val merchants = java.util.concurrent.CopyOnWriteArrayList<Merchant>()
    private val subscriptions = ConcurrentHashMap.newKeySet<String>()  // fleetId/userId/deviceToken
    private val outbox = ConcurrentHashMap<String, String>()          // phone -> last code "sent by SMS"
    private val tokens = ConcurrentHashMap<String, Token>()
    private val hits = ConcurrentHashMap<String, AtomicInteger>()
    /** Promotions, membership points and the wallet. */
    val promoWallet = PromoWalletStandIn()
    /** Each rider's bookings: the one store of the booking screens, the after-trip part (addBooking, booking) and the orders. */
    val riderBookings = BookingsStandIn()
    val tripOptions = TripOptionsStandIn()
    val rideBooking = RideBookingStandIn(riderBookings, tripOptions, { code, fare -> promoWallet.amountOff(code, fare) }, promoWallet::balance)

    // Payment methods and the inbox, per userId.
    class Card(val localToken: String, val cardMask: String, val cardType: String, var cardHolder: String?,
                       var expiredDate: String?, var defaultCard: Boolean)
    private class Message(val id: String, val contentId: String, val title: String, val message: String,
                          val content: String, val createdDate: String, var read: Boolean)
    private val cards = ConcurrentHashMap<String, MutableList<Card>>()
    private val inbox = ConcurrentHashMap<String, MutableList<Message>>()
    private val clientSecrets = ConcurrentHashMap<String, String>()          // secret -> userId
    private val unionPayFleets = ConcurrentHashMap.newKeySet<String>()
    private val serial = AtomicInteger()
    private val chat = ChatStandIn()

    /** Someone writes in a booking's chat from another app (the driver's, another device); its rider's socket hears it. The message's id. */
    fun postInChat(bookId: String, sender: String, text: String): String {
        val message = chat.add(bookId, "msg-" + UUID.randomUUID(), sender, text)
        riderBookings.booking(bookId)?.let { push(it.str("userId"), "chat", message) }
        return message.str("id")!!
    }

    /** A booking's status changes as the driver's app would change it (1 on the way, 2 on board, BookingsStandIn.COMPLETED, stamped with its completedTime); its rider's socket hears it. */
    fun setBookingStatus(bookId: String, status: Int) {
        val book = riderBookings.booking(bookId) ?: error("no booking $bookId")
        book.addProperty("status", status)
        if (status == BookingsStandIn.COMPLETED) book.addProperty("completedTime", now())
        push(book.str("userId"), "updateBook", book)
    }

    /** A frame {event, data} that the server sends by itself to every socket the user is signed in on. */
    private fun push(userId: String?, event: String, data: JsonElement) {
        val frame = JsonObject().apply { addProperty("event", event); add("data", data) }.toString()
        ws.connections.filter { it.getAttachment<String>()?.let(::liveToken)?.userId == userId }.forEach { it.send(frame) }
    }

    /** A booking's chat as the backend keeps it: "sender: text" per message. */
    fun chatOf(bookId: String): List<String> = chat.chat(bookId).map { it.str("sender") + ": " + it.str("message") }

    /** Delivery orders, zones and menus (DeliveryDesk.kt); unpaid bookings and promos are this stand-in's. */
    val delivery = DeliveryDesk(
        unpaid = { userId -> finishedTrips(userId).any { it.pending > 0.0 } },
        promoOff = { code, fare -> promoWallet.amountOff(code, fare) },
        booked = { userId, book -> riderBookings.addBooking(userId, book) })

    fun addFleet(fleetId: String, countryCode: String, name: String, apps: Set<String>, logLevel: Int, clientSecret: String?): Fleet =
        Fleet(fleetId, countryCode, name, apps, logLevel, clientSecret).also { fleets[fleetId] = it }

    /** The remote config served at /static/{appId}.json. */
    fun setAppConfig(appId: String, domain: String?, reset: Boolean) {
        configs[appId] = JsonObject().apply { addProperty("domain", domain); addProperty("reset", reset) }
    }

    /** The id of the account a phone signed in as in a fleet (known after its first login). */
    fun userId(fleetId: String, phone: String): String? = accounts["$fleetId/$phone"]?.userId
    /** A merchant of a fleet at a place (what the fleet's merchant admin would add). */
    fun addMerchant(fleetId: String, name: String, lat: Double, lng: Double) {
        merchants.add(Merchant(fleetId, name, lat, lng))
    }

    /** A referral link's token for a phone, as the referrer's invitation made it. */
    fun addReferral(token: String, fleetId: String, phone: String, country: String, referrer: String) {
        referrals[token] = Referral(fleetId, phone, country, referrer)
    }

    /** Credits points to a signed-up phone, as rides would. */
    fun addPoints(fleetId: String, phone: String, points: Double) {
        val account = accounts["$fleetId/$phone"] ?: error("no account for $phone")
        promoWallet.earnPoints(account.userId, points.toLong(), "Rides")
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


    /** The last verification code "sent" to this phone, as an SMS gateway would have it. */
    fun sentCode(phone: String): String? = outbox[phone]

    /** Ends every issued token now, as their lifetime running out would. */
    fun expireTokens() = tokens.values.forEach { it.expiresAt = 0 }

    /** How often a path or event was answered, with the outcome: "POST /oauth/app/token 200", "login error". */
    fun hits(key: String): Int = hits[key]?.get() ?: 0

    fun stop() {
        http.stop(0)
        ws.flusher.shutdownNow()
        ws.stop(1000)
    }

    private fun count(key: String) = hits.getOrPut(key) { AtomicInteger() }.incrementAndGet()

    private fun issueToken(userId: String, fleetId: String, seconds: Long): String =
        UUID.randomUUID().toString().also { tokens[it] = Token(userId, fleetId, System.currentTimeMillis() + seconds * 1000) }

    private fun liveToken(token: String?): Token? = tokens[token]?.takeIf { it.expiresAt > System.currentTimeMillis() }

    private fun secretOf(fleet: Fleet) = fleet.clientSecret ?: sha256(fleet.clientId)

    // ---------------------------------------------------------------- HTTP

    internal class Refusal(val status: Int, val code: String, val error: String? = null) : Exception(code)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val key = "${ex.requestMethod} ${if (path.startsWith("/static/")) "/static" else path}"
        chat.uploads[path]?.takeIf { ex.requestMethod == "GET" }?.let { file ->
            count("$key 200")
            ex.sendResponseHeaders(200, file.size.toLong())
            ex.responseBody.use { it.write(file) }
            return
        }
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
        val raw = ex.requestBody.readBytes()
        val contentType = ex.requestHeaders.getFirst("Content-Type")
        val body = raw.toString(Charsets.UTF_8).takeIf { it.isNotBlank() && contentType?.startsWith("multipart/") != true }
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
            path.startsWith("/home/") -> homeOf(path.removePrefix("/home/"), query["currencyISO"].orEmpty())
            path == "/merchant/home" -> merchantsNear(query)
            // The wallet in the currency asked for, else in its fleet's (the currency of the fleet's country).
            path == "/api/v3/get_pax_wallet" -> {
                val account = signedIn(auth)
                val currency = query["currencyISO"].orEmpty().ifEmpty { java.util.Currency.getInstance(java.util.Locale("", fleets[account.fleetId]!!.countryCode)).currencyCode }
                ok(JsonObject().apply { addProperty("currencyISO", currency); addProperty("balance", wallet(account.userId)) })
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
            path in afterTripPaths -> afterTripHttp(path, query, body, liveToken(auth?.removePrefix("Bearer ")))
            promoWallet.handles(path) -> promoWallet.http(path, query, body,
                liveToken(auth?.removePrefix("Bearer "))?.userId ?: throw Refusal(401, "NOT_AUTHENTICATED"))
            path == "/api/v3/logchat" -> chat.log(query["bookId"])
            path == "/api/v3/chat/upload" -> chat.upload(contentType, raw)
            path == "/api/translate" -> chat.translate(query["to"], query["input"])
            // Then the delivery desk's paths (DeliveryDesk.kt); a rider not signed in is "guest".
            else -> (auth?.let { liveToken(it.removePrefix("Bearer ")) }?.userId ?: "guest").let { rider ->
                riderBookings.route(path, query, body, rider) ?: rideBooking.route(path, body) ?: tripOptions.route(path, query)
                    ?: accountRoute(path, query, body, auth) ?: delivery.http(path, query, body, rider) ?: throw Refusal(404, "NOT_FOUND")
            }
        }
    }

    private fun sessionUser(conn: WebSocket): String =
        liveToken(conn.getAttachment<String>())?.userId ?: throw Refusal(401, "NOT_AUTHENTICATED")

    /** The signed-in rider of the socket, else "guest". */
    private fun rider(conn: WebSocket): String = conn.getAttachment<String>()?.let(::liveToken)?.userId ?: "guest"

    private fun cardJson(card: Card) = JsonObject().apply {
        addProperty("localToken", card.localToken); addProperty("cardMask", card.cardMask)
        addProperty("cardType", card.cardType); addProperty("defaultCard", card.defaultCard)
        addProperty("paymentType", 2) // a credit card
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

    /** A fleet's home: its name and the parts it shows (merchants only when it has some). */
    private fun homeOf(homeId: String, currency: String): JsonObject {
        val fleet = fleets[homeId] ?: throw Refusal(404, "HOME_NOT_FOUND")
        return JsonObject().apply {
            addProperty("homeId", homeId); addProperty("name", fleet.name); addProperty("currencyISO", currency)
            add("components", gson.toJsonTree(listOf("booking") + if (merchants.any { it.fleetId == homeId }) listOf("merchants") else emptyList()))
        }
    }

    /** A fleet's merchants, nearest first when a place is given (distance in km, haversine). */
    private fun merchantsNear(query: Map<String, String>): JsonObject {
        val lat = query["latitude"]?.toDoubleOrNull()
        val lng = query["longitude"]?.toDoubleOrNull()
        fun km(m: Merchant): Double? = if (lat == null || lng == null) null else km(lat, lng, m.lat, m.lng)
        val found = merchants.filter { it.fleetId == query["fleetId"] }.sortedBy { km(it) ?: 0.0 }
        return JsonObject().apply {
            addProperty("total", found.size)
            add("merchants", gson.toJsonTree(found.map { mapOf("name" to it.name, "distance" to km(it)) }))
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

    // ---------------------------------------------------------------- the account tab's screens

    private val contacts = ConcurrentHashMap<String, MutableMap<String, JsonObject>>()  // userId -> id -> emergency contact
    private val places = ConcurrentHashMap<String, MutableMap<String, JsonObject>>()    // userId -> id -> saved place
    private val travellers = ConcurrentHashMap<String, JsonObject>()                    // userId -> corporate profile
    private val companies = ConcurrentHashMap<String, String>()                         // corporateId -> company name
    private val socialLinks = ConcurrentHashMap<String, String>()                       // provider/access token -> userId
    private val tips = ConcurrentHashMap<String, Int>()                                 // userId -> default tip
    private val ids = AtomicInteger()

    fun addCompany(corporateId: String, name: String) {
        companies[corporateId] = name
    }

    /** The passenger of fleetId/phone (made if new) travels for corporateId with this corporate id and status. */
    fun setTraveller(fleetId: String, phone: String, corporateId: String, corpId: String, status: Int) {
        travellers[passenger(fleetId, phone).userId] = traveller(corporateId, JsonObject().apply { addProperty("corpId", corpId); addProperty("status", status) })
    }

    /** The passenger of fleetId/phone (made if new) has linked the social account of provider and token. */
    fun linkSocial(fleetId: String, phone: String, provider: String, token: String) {
        socialLinks["$provider/$token"] = passenger(fleetId, phone).userId
    }

    /** The passenger of fleetId/phone, made (with no device) if the server does not know it yet. */
    private fun passenger(fleetId: String, phone: String): Account =
        "$fleetId/$phone".let { key -> accounts.getOrPut(key) { Account(fleetId, phone, "u-" + sha256(key).take(10), null) } }

    /** The server forgets this passenger. */
    fun removeAccount(fleetId: String, phone: String) {
        accounts.remove("$fleetId/$phone")
    }

    fun contactsOf(fleetId: String, phone: String): List<JsonObject> = contacts[accounts["$fleetId/$phone"]?.userId].orEmpty().values.toList()
    fun placesOf(fleetId: String, phone: String): List<JsonObject> = places[accounts["$fleetId/$phone"]?.userId].orEmpty().values.toList()
    fun travellerOf(fleetId: String, phone: String): JsonObject? = travellers[accounts["$fleetId/$phone"]?.userId]
    fun tipOf(fleetId: String, phone: String): Int? = tips[accounts["$fleetId/$phone"]?.userId]

    private fun traveller(corporateId: String, info: JsonObject) = JsonObject().apply {
        add("passengerInfo", JsonObject().apply { addProperty("corporateId", corporateId) })
        add("corporateInfo", info.deepCopy().apply { addProperty("name", companies[corporateId]) })
    }

    /** The signed-in passenger; 404 when the server no longer has it. */
    private fun account(auth: String?): Account {
        val session = liveToken(auth?.removePrefix("Bearer ")) ?: throw Refusal(401, "NOT_AUTHENTICATED")
        return accounts.values.firstOrNull { it.userId == session.userId && it.fleetId == session.fleetId }
            ?: throw Refusal(404, "PASSENGER_NOT_FOUND")
    }

    private fun accountRoute(path: String, query: Map<String, String>, body: JsonObject, auth: String?): JsonElement? = when (path) {
        "/api/setting/getPaxGroupByAppName" -> com.google.gson.JsonArray().apply {
            fleets.values.filter { query["appName"] in it.apps }.sortedBy { it.name }.forEach { fleet ->
                add(JsonObject().apply { addProperty("fleetId", fleet.fleetId); addProperty("name", fleet.name) })
            }
        }
        "/api/v3/emergency/get_contacts" -> ok().apply { add("response", gson.toJsonTree(contacts[account(auth).userId].orEmpty().values)) }
        "/api/v3/emergency/add_contact", "/api/v3/emergency/update_contact" -> saveContact(account(auth), body, path.endsWith("update_contact"))
        "/api/v3/emergency/remove_contact" -> {
            contacts[account(auth).userId]?.remove(body.str("_id")) ?: throw Refusal(404, "CONTACT_NOT_FOUND")
            ok()
        }
        "/api/v3/favourite/get_places" -> JsonObject().apply { add("response", gson.toJsonTree(places[account(auth).userId].orEmpty().values)) }
        "/api/v3/favourite/add_place", "/api/v3/favourite/edit_place" -> savePlace(account(auth), body, path.endsWith("edit_place"))
        "/api/v3/favourite/remove_place" -> {
            places[account(auth).userId]?.remove(body.str("id")) ?: throw Refusal(404, "PLACE_NOT_FOUND")
            ok()
        }
        // Not a corporate traveller: no passenger or company info.
        "/api/v3/corporate/traveler" -> travellers[account(auth).userId] ?: JsonObject()
        "/api/v3/corporate/register_traveler" -> registerTraveller(account(auth), body)
        // The company a passenger may add a corporate profile to: the first the server knows.
        "/api/v3/corporate/check_company_available" -> {
            account(auth)
            val (id, name) = companies.entries.minByOrNull { it.key } ?: throw Refusal(404, "COMPANY_NOT_FOUND")
            JsonObject().apply { addProperty("_id", id); add("companyInfo", JsonObject().apply { addProperty("name", name) }) }
        }
        "/api/v3/corporate/remove_traveler" -> {
            val userId = account(auth).userId
            if (travellers[userId]?.getAsJsonObject("passengerInfo")?.str("corporateId") != body.str("corporateId")) throw Refusal(404, "TRAVELER_NOT_FOUND")
            travellers.remove(userId)
            JsonObject()
        }
        "/api/v3/profile/link_social" -> {
            val userId = account(auth).userId
            val key = body.str("provider") + "/" + body.str("accessToken")
            if (socialLinks.putIfAbsent(key, userId).let { it != null && it != userId }) throw Refusal(409, "EXISTED_ACCOUNT")
            JsonObject().apply { addProperty("returnCode", "SUCCESS") }
        }
        "/api/v3/profile/unlink_social" -> {
            val userId = account(auth).userId
            if (body.str("provider") != "facebook") throw Refusal(400, "NOT_SUPPORT_UNLINK")
            val linked = socialLinks.filter { it.key.startsWith("facebook/") && it.value == userId }.keys
            if (linked.isEmpty()) throw Refusal(400, "INVALID_ACCOUNT")
            linked.forEach { socialLinks.remove(it) }
            JsonObject().apply { addProperty("returnCode", "SUCCESS") }
        }
        "/api/v3/user/update_tips" -> {
            val tip = body.get("tips")?.asInt ?: -1
            if (tip !in 0..100) throw Refusal(400, "INVALID_TIP")
            tips[account(auth).userId] = tip
            ok()
        }
        else -> null
    }

    /** A contact needs a well-formed number not already among the passenger's other contacts. */
    private fun saveContact(account: Account, body: JsonObject, update: Boolean): JsonObject {
        val list = contacts.getOrPut(account.userId) { java.util.Collections.synchronizedMap(LinkedHashMap()) }
        val id = if (update) body.str("_id")?.takeIf { it in list } ?: throw Refusal(404, "CONTACT_NOT_FOUND") else "c" + ids.incrementAndGet()
        val number = body.get("phone")?.takeIf { it.isJsonObject }?.asJsonObject?.str("number").orEmpty()
        if (!number.matches(Regex("[0-9]{6,15}"))) throw Refusal(400, "PhoneFormatInvalid")
        if (list.any { (key, c) -> key != id && c.getAsJsonObject("phone")?.str("number") == number }) throw Refusal(400, "PhoneAlreadyExists")
        val contact = body.deepCopy().apply { addProperty("_id", id) }
        list[id] = contact
        return contact
    }

    /** A place needs a name; a passenger keeps one home and one work place. */
    private fun savePlace(account: Account, body: JsonObject, edit: Boolean): JsonObject {
        val list = places.getOrPut(account.userId) { java.util.Collections.synchronizedMap(LinkedHashMap()) }
        val id = if (edit) body.str("id")?.takeIf { it in list } ?: throw Refusal(404, "PLACE_NOT_FOUND") else "p" + ids.incrementAndGet()
        if (body.str("name").isNullOrBlank()) throw Refusal(400, "NameIsRequired")
        val type = body.str("type")
        if (type == "home" || type == "work") {
            if (list.any { (key, p) -> key != id && p.str("type") == type })
                throw Refusal(400, if (type == "home") "HomeAlreadyExists" else "WorkAlreadyExists")
        }
        val place = body.deepCopy().apply { addProperty("id", id) }
        list[id] = place
        return JsonObject().apply { add("response", place) }
    }

    /** Saves the traveller's details with the company; another traveller there with the same corporate id is a conflict. */
    private fun registerTraveller(account: Account, body: JsonObject): JsonObject {
        val corporateId = body.str("corporateId").orEmpty()
        if (!companies.containsKey(corporateId)) throw Refusal(404, "COMPANY_NOT_FOUND")
        val corpId = body.str("corpId").orEmpty()
        val taken = travellers.any { (userId, t) ->
            userId != account.userId && t.getAsJsonObject("passengerInfo").str("corporateId") == corporateId &&
                corpId.isNotEmpty() && t.getAsJsonObject("corporateInfo").str("corpId") == corpId
        }
        if (taken) throw Refusal(409, "CORP_ID_EXISTED")
        val old = travellers[account.userId]?.takeIf { it.getAsJsonObject("passengerInfo").str("corporateId") == corporateId }
        val info = body.deepCopy().apply {
            remove("corporateId")
            addProperty("status", old?.getAsJsonObject("corporateInfo")?.get("status")?.asInt ?: 1)
        }
        return traveller(corporateId, info).also { travellers[account.userId] = it }
    }

    /** logout ends the socket's session; switchProvider moves the passenger to another fleet of the app (1), 2 when there is none. */
    private fun accountEvent(conn: WebSocket, event: String, data: JsonObject): JsonObject {
        val token = conn.getAttachment<String>()
        val session = liveToken(token) ?: throw Refusal(401, "NOT_AUTHENTICATED")
        val account = accounts.values.firstOrNull { it.userId == session.userId && it.fleetId == session.fleetId } ?: throw Refusal(404, "PASSENGER_NOT_FOUND")
        if (event == "logout") {
            tokens.remove(token)
            subscriptions.removeIf { it.startsWith("${session.fleetId}/${session.userId}/") }
            return ok()
        }
        val target = fleets[data.str("fleetId")]?.takeIf { it.fleetId != session.fleetId && it.apps.intersect(fleets[session.fleetId]?.apps.orEmpty()).isNotEmpty() }
            ?: return JsonObject().apply { addProperty("returnCode", 2) }
        accounts.getOrPut("${target.fleetId}/${account.phone}") { Account(target.fleetId, account.phone, account.userId, account.deviceToken) }
        return JsonObject().apply { addProperty("returnCode", 1) }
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
        "change_payment_method", "sos" -> afterTripEvent(event, data, liveToken(conn.getAttachment<String>()))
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
        in PROMO_EVENTS -> promoWallet.event(event, data, sessionUser(conn))
        "logout", "switchProvider" -> accountEvent(conn, event, data)
        // One answer for a point: its ride types and, inside a delivery zone, its deliveries.
        "re" -> delivery.withZone(rideBooking.event(event, data, rider(conn)) as JsonObject, data)
        "chat" -> chat.send(sessionUser(conn), data)
            ?: throw Refusal(400, "BOOK_ID_REQUIRED")
        else -> rider(conn).let { rider ->
            riderBookings.event(event, data, rider) ?: tripOptions.event(event, data) ?: rideBooking.event(event, data, rider)
                ?: delivery.event(event, data, rider) ?: throw Refusal(404, "UNKNOWN_EVENT")
        }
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
        // The account's profile (its names and e-mail are empty: no request here gives them), membership in a fleet with points,
        // the fleet's referral programme (it has referral links) and the referral that brought this phone, the translator.
        val referred = referrals.values.filter { it.fleetId == fleet.fleetId }
        return JsonObject().apply {
            addProperty("token", token); addProperty("userId", account.userId); addProperty("fleetId", fleet.fleetId)
            fleet.settings?.let { add("fleetInfo", it) }
            add("profile", JsonObject().apply { addProperty("firstName", ""); addProperty("lastName", ""); addProperty("email", "") })
            addProperty("supportId", "S-" + account.userId.takeLast(6).uppercase())
            if (fleet.points) add("membership", JsonObject().apply { addProperty("active", true) })
            add("paxReferral", JsonObject().apply { addProperty("isActive", referred.isNotEmpty()) })
            if (referred.any { it.phone == phone }) add("refereeInfo", JsonObject().apply { addProperty("active", true) })
            addProperty("translationURL", "$url/api/translate")
        }
    }

    // ---------------------------------------------------------------- after the trip

    /**
     * A booking as the after-trip part sees it: its fare, how it is paid and what the passenger said
     * about it, read from and written to the rider's booking in the one store (riderBookings).
     */
    class Booking(private val book: JsonObject) {
        val bookId: String get() = book.str("bookId")!!
        val userId: String get() = book.str("userId")!!
        val fare: Double get() = book.getAsJsonObject("bookETA")?.get("etaFare")?.asDouble ?: 0.0
        val currencyISO: String get() = book.str("currencyISO") ?: "USD"
        val pickup: String? get() = book.getAsJsonObject("pickup")?.str("address")
        val destination: String? get() = book.getAsJsonObject("destination")?.str("address")
        val driverName: String get() = listOfNotNull(book.str("driverFirstName"), book.str("driverLastName")).joinToString(" ")
        val completedTime: String? get() = book.str("completedTime")
        var paymentType: Int get() = book.get("paymentType")?.takeIf { it.isJsonPrimitive }?.asInt ?: 1   // 1 cash, 2 card, 13 wallet
            set(value) = book.addProperty("paymentType", value)
        var localToken: String? get() = book.str("localToken"); set(value) = book.addProperty("localToken", value)
        var cardMask: String? get() = book.str("cardMask"); set(value) = book.addProperty("cardMask", value)
        var paid: Double get() = book.get("paidAmount")?.asDouble ?: 0.0; set(value) = book.addProperty("paidAmount", value)
        val note: String? get() = book.str("note")
        var rating: Int? get() = book.get("ratedStars")?.takeIf { it.isJsonPrimitive }?.asInt; set(value) = book.addProperty("ratedStars", value)
        var ratingComment: String? get() = book.str("ratingComment"); set(value) = book.addProperty("ratingComment", value)
        var reminderSkipped: Boolean get() = book.get("reminderSkipped")?.asBoolean == true; set(value) = book.addProperty("reminderSkipped", value)
        val pending get() = fare - paid
    }


    private val refusals = ConcurrentHashMap<String, Int>()                      // bookId -> return code of its next payment
    /** SOS alerts and emergency SMS as they would have gone out: "sos userId lat,lng message", "sms phone bookId". */
    val alerts: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** The user id the stand-in gave this phone at sign-in. */
    fun userIdOf(fleetId: String, phone: String): String? = accounts["$fleetId/$phone"]?.userId

    /** A finished trip of the rider, in the rider's bookings, unpaid. */
    fun addBooking(bookId: String, fleetId: String, userId: String, fare: Double, currencyISO: String = "USD"): Booking =
        Booking(riderBookings.addBooking(userId, JsonParser.parseString("""{"bookId":"$bookId","fleetId":"$fleetId","status":${BookingsStandIn.COMPLETED},
            "currencyISO":"$currencyISO","bookETA":{"etaFare":$fare},"pickup":{"address":"1 Harbour St"},"destination":{"address":"9 Hill Rd"},
            "driverFirstName":"Dana","driverLastName":"Driver","completedTime":"2026-12-14T10:00:00.000Z","paymentType":1}""").asJsonObject))

    fun booking(bookId: String): Booking? = riderBookings.booking(bookId)?.let { Booking(it) }
    /** The rider's finished trips (the bookings that can be unpaid). */
    private fun finishedTrips(userId: String) =
        riderBookings.of(userId).filter { it.get("status")?.asInt == BookingsStandIn.COMPLETED }.map { Booking(it) }
    /** The wallet (PromoWalletStandIn's) holds balance now, as a credit or debit in its history would leave it. */
    fun setWallet(userId: String, balance: Double) = promoWallet.addTransaction(userId, "credit", balance - wallet(userId), "USD", "Credit")
    fun wallet(userId: String): Double = promoWallet.balance(userId)
    fun addCard(userId: String, localToken: String, cardMask: String, cardType: String) {
        cards.getOrPut(userId) { mutableListOf() }.add(Card(localToken, cardMask, cardType, null, null, false))
    }
    fun addContact(userId: String, name: String, phone: String) {
        val id = "c" + ids.incrementAndGet()
        contacts.getOrPut(userId) { java.util.Collections.synchronizedMap(LinkedHashMap()) }[id] = JsonObject().apply {
            addProperty("_id", id); addProperty("name", name); add("phone", JsonObject().apply { addProperty("number", phone) })
        }
    }
    /** The next payment of this booking is refused with returnCode (a card declined, a gateway down...). */
    fun refuseNextPayment(bookId: String, returnCode: Int) { refusals[bookId] = returnCode }

    private val afterTripPaths = setOf("/api/v3/payment/get_ticket", "/api/v3/payment/pay_outstanding", "/api/v3/payment/get_outstanding_ticket",
        "/api/v3/rating", "/api/rating/skip-remind", "/api/v3/emergency/send_sms")

    private fun ownBooking(id: String?, session: Token?): Booking {
        val booking = booking(id ?: throw Refusal(400, "BOOK_ID_REQUIRED")) ?: throw Refusal(404, "BOOKING_NOT_FOUND")
        if (session == null || session.userId != booking.userId) throw Refusal(403, "NOT_YOUR_BOOKING")
        return booking
    }

    private fun ok(response: JsonElement? = null) = JsonObject().apply { addProperty("returnCode", 200); add("response", response) }

    private fun ticket(b: Booking) = JsonObject().apply {
        addProperty("bookId", b.bookId); addProperty("total", b.fare); addProperty("paidAmount", b.paid)
        addProperty("pendingAmount", b.pending); addProperty("currencyISO", b.currencyISO); addProperty("completedTime", b.completedTime)
        addProperty("timeZoneDestination", "UTC"); addProperty("pickup", b.pickup); addProperty("destination", b.destination)
        addProperty("driverName", b.driverName); addProperty("paymentType", b.paymentType); addProperty("cardMask", b.cardMask)
        addProperty("paymentStatus", if (b.pending <= 0.0) "paid" else if (b.paid > 0.0) "partial" else "pending")
        addProperty("rating", b.rating)
    }

    private fun afterTripHttp(path: String, query: Map<String, String>, body: JsonObject, session: Token?): JsonElement {
        if (session == null) throw Refusal(401, "NOT_AUTHENTICATED")
        return when (path) {
            "/api/v3/payment/get_ticket" -> ok(ticket(ownBooking(query["bookId"], session)))
            // The unpaid bookings (of the currency asked for, when one is), each with its currency.
            "/api/v3/payment/get_outstanding_ticket" -> JsonObject().apply {
                addProperty("returnCode", 200)
                val currency = query["currencyISO"]
                val unpaid = finishedTrips(session.userId).filter { it.pending > 0.0 && (currency == null || it.currencyISO == currency) }
                    .sortedBy { it.bookId }
                add("response", JsonObject().apply {
                    add("listBooking", com.google.gson.JsonArray().apply { unpaid.forEach { add(ticket(it)) } })
                })
            }
            "/api/v3/payment/pay_outstanding" -> pay(ownBooking(body.str("bookId"), session), body)
            "/api/v3/rating" -> {
                val b = ownBooking(body.str("bookId"), session)
                val stars = body.get("rating")?.asInt ?: throw Refusal(400, "RATING_REQUIRED")
                if (stars !in 1..5) throw Refusal(400, "RATING_OUT_OF_RANGE")
                b.rating = stars
                b.ratingComment = body.str("comment")
                ok(JsonObject().apply { addProperty("bookId", b.bookId); addProperty("rating", stars) })
            }
            "/api/rating/skip-remind" -> { ownBooking(body.str("bookId"), session).reminderSkipped = true; ok() }
            "/api/v3/emergency/send_sms" -> {
                val b = ownBooking(body.str("bookId"), session)
                val to = contacts[b.userId].orEmpty().values
                to.forEach { alerts += "sms ${it.getAsJsonObject("phone")?.str("number")} ${b.bookId}" }
                ok(JsonObject().apply { addProperty("sent", to.size) })
            }
            else -> throw Refusal(404, "NOT_FOUND")
        }
    }

    /** Pays what is left of the fare: cash is settled with the driver, a card on file is charged, the wallet must cover it (519). */
    private fun pay(b: Booking, body: JsonObject): JsonObject {
        if (b.pending <= 0.0) throw Refusal(409, "ALREADY_PAID")
        refusals.remove(b.bookId)?.let { code -> return JsonObject().apply { addProperty("returnCode", code) } }
        val type = body.get("paymentType")?.asInt ?: b.paymentType
        when (type) {
            13 -> {
                val balance = wallet(b.userId)
                if (balance < b.pending) return JsonObject().apply { addProperty("returnCode", 519); addProperty("balance", balance) }
                promoWallet.addTransaction(b.userId, "payment", -b.pending, b.currencyISO, "Booking #${b.bookId}")
            }
            2 -> {
                val token = body.str("localToken") ?: b.localToken
                if (cards[b.userId].orEmpty().none { it.localToken == token }) throw Refusal(400, "CARD_NOT_FOUND")
            }
        }
        b.paymentType = type
        b.paid = b.fare
        return ok(ticket(b))
    }

    private fun afterTripEvent(event: String, data: JsonObject, session: Token?): JsonElement {
        if (session == null) throw Refusal(401, "NOT_AUTHENTICATED")
        return when (event) {
            "change_payment_method" -> {
                val b = ownBooking(data.str("bookId"), session)
                val type = data.get("paymentType")?.asInt ?: throw Refusal(400, "PAYMENT_TYPE_REQUIRED")
                val card = data.get("creditCard")?.takeIf { it.isJsonObject }?.asJsonObject
                if (type == 2 && cards[b.userId].orEmpty().none { it.localToken == card?.str("localToken") }) throw Refusal(400, "CARD_NOT_FOUND")
                b.paymentType = type
                b.localToken = card?.str("localToken")
                b.cardMask = card?.str("cardMask")
                ok()
            }
            "getListCard" -> JsonObject().apply {
                add("cards", com.google.gson.JsonArray().apply {
                    cards[session.userId].orEmpty().forEach { c ->
                        add(JsonObject().apply { addProperty("localToken", c.localToken); addProperty("cardMask", c.cardMask); addProperty("cardType", c.cardType) })
                    }
                })
                addProperty("defaultPaymentMethod", if (cards[session.userId].isNullOrEmpty()) "cash" else "card")
            }
            "sos" -> {
                val geo = data.get("geo")?.takeIf { it.isJsonArray }?.asJsonArray ?: throw Refusal(400, "GEO_REQUIRED")
                alerts += "sos ${session.userId} ${geo[1].asDouble},${geo[0].asDouble} ${data.str("message").orEmpty()}"
                ok()
            }
            else -> throw Refusal(404, "UNKNOWN_EVENT")
        }
    }

    private inner class Sockets : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
        val started = CountDownLatch(1)
        /**
         * Java-WebSocket's selector can drop a reply's write demand when it lands while the selector
         * finishes an earlier write (it then turns the connection back to read-only), and the reply
         * waits for the client's next frame. Seen as a login with no reply; so every 50 ms a
         * connection that still holds unsent data is asked to write again.
         */
        val flusher = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "stand-in-ws-flush").apply { isDaemon = true } }
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}
        override fun onError(conn: WebSocket?, ex: Exception) {}
        override fun onStart() {
            flusher.scheduleWithFixedDelay({
                try {
                    connections.filter { it.hasBufferedData() }.forEach { onWriteDemand(it) }
                } catch (e: RuntimeException) {
                }
            }, 50, 50, TimeUnit.MILLISECONDS)
            started.countDown()
        }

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
            } catch (e: RuntimeException) {
                // A fault of the stand-in is answered (and shown) rather than left without a reply.
                e.printStackTrace()
                reply.addProperty("ok", false)
                reply.add("error", JsonObject().apply { addProperty("code", "SERVER_ERROR"); addProperty("message", e.toString()) })
            }
            conn.send(reply.toString())
        }
    }

    companion object {
        private val PROMO_EVENTS = setOf("listPromos", "checkPromotionCode", "checkPromotion")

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
            // A code any signed-in passenger can add on the promo screen, and a reward the points buy.
            standIn.promoWallet.addPromo("WELCOME5", "5.00 USD", "2020-01-01T00:00:00.000Z", "2099-01-01T00:00:00.000Z")
            standIn.promoWallet.addReward("welcome", "5.00 USD off", 100, "WELCOME5")
            println("backend stand-in at ${standIn.url}")
            Thread.currentThread().join()
        }
    }
}

/** The distance in km between two places (haversine), for the stand-in's "near" and fare rules. */
internal fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2).let { it * it } +
        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
    return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
}
