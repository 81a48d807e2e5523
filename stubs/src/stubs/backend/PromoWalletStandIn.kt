// STAND-IN, not the real backend: the promotions, membership points and wallet part of
// BackendStandIn (which routes their paths and socket events here). State is in memory, per
// signed-in user; every answer is computed from the request and that state. The card charge of a
// top-up stands for the outside payment provider: it is refused unless a test (or the demo) says
// the user's card pays.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class PromoWalletStandIn {
    class PromoDef(val code: String, val value: String, val validFrom: String, val validTo: String,
                   val customerType: String, val paymentTypes: Set<String>)
    private class Reward(val id: String, val name: String, val points: Long, val promoCode: String)
    private class Account {
        val promos = LinkedHashSet<String>()
        var verified = true
        var available = 0L
        var earned = 0L
        var redeemed = 0L
        val records = ArrayList<JsonObject>()        // newest first
        var balance = 0.0
        var currency = ""
        val transactions = ArrayList<JsonObject>()   // newest first
        var cardPays = false
    }

    private val catalog = ConcurrentHashMap<String, PromoDef>()      // upper-case code -> promo
    private val rewards = ConcurrentHashMap<String, Reward>()
    private val accounts = ConcurrentHashMap<String, Account>()      // userId -> state
    private val opens = ConcurrentHashMap<String, AtomicInteger>()   // campaignId -> notification openings

    private fun account(userId: String) = accounts.getOrPut(userId) { Account() }

    fun addPromo(code: String, value: String, validFrom: String, validTo: String, customerType: String = "", paymentTypes: Set<String> = emptySet()) {
        catalog[code.uppercase()] = PromoDef(code, value, validFrom, validTo, customerType, paymentTypes)
    }

    fun grantPromo(userId: String, code: String) { account(userId).promos.add(code.uppercase()) }
    fun setProfileVerified(userId: String, verified: Boolean) { account(userId).verified = verified }
    fun addReward(id: String, name: String, points: Long, promoCode: String) { rewards[id] = Reward(id, name, points, promoCode) }
    fun setCardPays(userId: String, pays: Boolean) { account(userId).cardPays = pays }
    fun campaignOpens(campaignId: String): Int = opens[campaignId]?.get() ?: 0

    /** What a promo code takes off a fare: its value, "10%" of the fare or an amount ("5.00 USD"); 0 when unknown or expired. */
    fun amountOff(code: String, fare: Double): Double {
        val def = catalog[code.uppercase()]?.takeIf { !expired(it) } ?: return 0.0
        val number = Regex("[0-9]+(\\.[0-9]+)?").find(def.value)?.value?.toDoubleOrNull() ?: return 0.0
        return if (def.value.trim().endsWith("%")) fare * number / 100 else number
    }

    fun earnPoints(userId: String, points: Long, description: String) {
        val a = account(userId)
        synchronized(a) {
            a.available += points
            a.earned += points
            a.records.add(0, record("earn", points, description))
        }
    }

    /** The user's one wallet: top-ups in, trips paid by wallet out. */
    fun balance(userId: String): Double = account(userId).balance

    fun addTransaction(userId: String, type: String, amount: Double, currency: String, description: String) {
        val a = account(userId)
        synchronized(a) {
            a.balance += amount
            a.currency = currency
            a.transactions.add(0, transaction(a, type, amount, currency, description))
        }
    }

    fun handles(path: String) = path.startsWith("/api/points/") || path == "/api/v3/promotion/search" ||
        path == "/api/v1/report/pax-transaction-history" || path == "/api/v3/topup_pax_wallet" || path == "/api/notification_tracking"

    fun http(path: String, query: Map<String, String>, body: JsonObject, userId: String): JsonElement {
        val a = account(userId)
        return synchronized(a) {
            when (path) {
                "/api/v3/promotion/search" -> search(a, query["keyword"].orEmpty())
                "/api/points/get" -> reply(1).apply {
                    add("response", JsonObject().apply {
                        add("points", JsonObject().apply {
                            addProperty("available", a.available); addProperty("earned", a.earned); addProperty("redeemed", a.redeemed)
                        })
                        addProperty("userID", userId)
                    })
                }
                "/api/points/check_redeem" -> reply(1).apply {
                    add("response", JsonArray().apply {
                        rewards.values.sortedBy { it.points }.forEach { r ->
                            add(JsonObject().apply {
                                addProperty("_id", r.id); addProperty("name", r.name); addProperty("points", r.points)
                                addProperty("value", catalog[r.promoCode.uppercase()]?.value)
                            })
                        }
                    })
                }
                "/api/points/redeem" -> redeem(a, body.str("_id"))
                "/api/points/history" -> {
                    val type = query["type"] ?: "all"
                    val size = query["size"]?.toInt() ?: 20
                    val page = query["page"]?.toInt() ?: 1
                    val matching = a.records.filter { type == "all" || it.str("type") == type }
                    reply(1).apply {
                        add("list", matching.drop((page - 1) * size).take(size).toJsonArray())
                        addProperty("total", matching.size)
                    }
                }
                "/api/v1/report/pax-transaction-history" -> {
                    val from = query["from"]?.toInt() ?: 0
                    val size = query["size"]?.toInt() ?: 20
                    JsonObject().apply {
                        add("list", a.transactions.drop(from).take(size).toJsonArray())
                        addProperty("total", a.transactions.size)
                    }
                }
                "/api/v3/topup_pax_wallet" -> topup(a, body)
                else -> { // notification_tracking
                    val campaign = body.str("campaignId") ?: return@synchronized reply(400)
                    opens.getOrPut(campaign) { AtomicInteger() }.incrementAndGet()
                    reply(200)
                }
            }
        }
    }

    fun event(event: String, data: JsonObject, userId: String): JsonElement {
        val a = account(userId)
        return synchronized(a) {
            when (event) {
                "listPromos" -> JsonObject().apply {
                    add("list", JsonArray().apply { a.promos.mapNotNull { catalog[it] }.forEach { add(promo(it, "use")) } })
                }
                "checkPromotionCode" -> {
                    val def = catalog[data.str("promoCode").orEmpty().uppercase()]
                    when {
                        def == null -> reply(404)
                        expired(def) -> reply(406)
                        def.code.uppercase() in a.promos -> reply(409)
                        else -> {
                            a.promos.add(def.code.uppercase())
                            reply(1).apply { add("response", promo(def, "use")) }
                        }
                    }
                }
                else -> { // checkPromotion: may the booking in data use this promo?
                    val code = data.str("promotionCode").orEmpty().uppercase()
                    val def = catalog[code]
                    val paymentType = data.str("paymentType")
                    when {
                        def == null || code !in a.promos -> reply(404)
                        expired(def) -> reply(406)
                        !a.verified -> reply(427)
                        def.paymentTypes.isNotEmpty() && paymentType !in def.paymentTypes -> reply(431)
                        else -> reply(1).apply { add("response", promo(def, "use")) }
                    }
                }
            }
        }
    }

    private fun search(a: Account, keyword: String) = JsonArray().apply {
        catalog.values.filter { keyword.isNotEmpty() && it.code.contains(keyword, ignoreCase = true) && !expired(it) }
            .sortedBy { it.code }
            .forEach { add(promo(it, if (it.code.uppercase() in a.promos) "use" else "add")) }
    }

    private fun redeem(a: Account, id: String?): JsonObject {
        val reward = rewards[id] ?: return reply(404)
        val def = catalog[reward.promoCode.uppercase()] ?: return reply(404)
        if (a.available < reward.points) return reply(407)
        a.available -= reward.points
        a.redeemed += reward.points
        a.records.add(0, record("redeem", reward.points, reward.name))
        a.promos.add(def.code.uppercase())
        return reply(1).apply { add("response", promo(def, "use")) }
    }

    private fun topup(a: Account, body: JsonObject): JsonObject {
        val amount = body.get("amount")?.asDouble ?: 0.0
        if (amount <= 0) return reply(400)
        if (!a.cardPays) return reply(402)
        val currency = body.str("currencyISO")?.takeIf { it.isNotEmpty() } ?: a.currency
        a.balance += amount
        a.currency = currency
        a.transactions.add(0, transaction(a, "topUp", amount, currency, "Top-up"))
        return reply(200).apply {
            add("response", JsonObject().apply { addProperty("balance", a.balance); addProperty("currencyISO", currency) })
        }
    }

    private fun promo(def: PromoDef, action: String) = JsonObject().apply {
        addProperty("promotionCode", def.code); addProperty("allValue", def.value)
        addProperty("validFrom", def.validFrom); addProperty("validTo", def.validTo)
        addProperty("promoCustomerType", def.customerType); addProperty("action", action)
    }

    private fun record(type: String, points: Long, description: String) = JsonObject().apply {
        addProperty("type", type); addProperty("points", points); addProperty("description", description); addProperty("createdDate", now())
    }

    private fun transaction(a: Account, type: String, amount: Double, currency: String, description: String) = JsonObject().apply {
        addProperty("id", "t" + (a.transactions.size + 1)); addProperty("type", type); addProperty("amount", amount)
        addProperty("currencyISO", currency); addProperty("description", description); addProperty("createdDate", now())
    }

    private fun expired(def: PromoDef) = parse(def.validTo)?.before(Date()) ?: false

    private fun reply(code: Int) = JsonObject().apply { addProperty("returnCode", code) }

    private fun List<JsonObject>.toJsonArray() = JsonArray().also { array -> forEach { array.add(it) } }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun parse(value: String): Date? = try { iso().parse(value) } catch (e: java.text.ParseException) { null }
}

private fun iso() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

/** Now, in the app's ISO form (UTC). */
internal fun now() = iso().format(Date())
