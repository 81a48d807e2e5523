package unnamed

import java.security.MessageDigest
import org.json.JSONObject

/** Builds the queries the remote calls send. */
object QueryBuilder {
    /** The OAuth client of the passenger app in a fleet. */
    @JvmStatic
    fun clientId(fleetId: String?): String = "coastcab_p." + fleetId.orEmpty()

    /** The secret the backend derives for a client it handed no secret to: SHA-256 of the client id, in hex. */
    @JvmStatic
    fun clientSecret(clientId: String): String =
        MessageDigest.getInstance("SHA-256").digest(clientId.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The fare request a promo check is made against: where and when the trip starts and how it is paid. */
    @JvmStatic
    fun buildEta(fleetId: String?, bookId: String, pickupTime: String, geo: List<Double>, city: String?, bookType: Int,
                 cardType: String?, etaFare: Double?, gateway: String?): JSONObject = JSONObject()
        .put("fleetId", fleetId.orEmpty()).put("bookId", bookId).put("pickupTime", pickupTime)
        .put("geo", org.json.JSONArray(geo)).put("city", city.orEmpty()).put("bookType", bookType)
        .put("paymentType", cardType.orEmpty()).put("etaFare", etaFare ?: 0.0).put("gateway", gateway.orEmpty())

    /** The query of the rider's unpaid bookings in a currency. */
    @JvmStatic
    fun buildOutstandingParams(currencyIso: String): HashMap<String, Any> = hashMapOf("currencyISO" to currencyIso)

    @JvmField
    val builder = Builder()

    class Builder {
        fun createTokenQuery(userId: String?): JSONObject = JSONObject().put("userId", userId.orEmpty())
    }
}
