/*
 * Builds the JSON objects and maps that the remote calls send, each from the caller's values, with
 * null text fields turned into empty strings or left out. clientId joins a fixed prefix with the
 * fleet id; a null fleet gives the prefix alone. clientSecret hashes that id's UTF-8 bytes with
 * SHA-256 into 64 lowercase hex digits, each byte padded to two, so 0x0a reads "0a". buildEta
 * sends a missing etaFare as 0.0 and the geo list as a JSON array in its given order.
 */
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

    /** The wallet query of one currency. */
    @JvmStatic
    fun buildQuery(currencyIso: String): HashMap<String, Any> = hashMapOf("currencyISO" to currencyIso)
    /**
     * change_payment_method: the booking's new payment type (1 cash, 2 card, 3 wallet) with the card
     * when one is chosen; isDefault asks the backend to keep it as the passenger's default method too.
     */
    @JvmStatic
    fun buildPaymentQuery(fleetId: String, bookId: String, paymentType: Int, card: PaymentCard?, isDefault: Boolean): JSONObject =
        JSONObject().put("fleetId", fleetId).put("bookId", bookId).put("paymentType", paymentType).put("isDefault", isDefault).apply {
            // The card object is added only when a card is chosen; org.json drops a key put with
            // null, so a card without a localToken sends no localToken.
            if (card != null) put("creditCard", JSONObject().put("localToken", card.localToken).put("cardMask", card.cardMask).put("cardType", card.cardType))
        }

    /** sos: where the passenger is, as [lng, lat], and what they wrote (left out when null). */
    @JvmStatic
    fun buildSosQuery(latLng: com.google.android.gms.maps.model.LatLng, message: String?): JSONObject =
        JSONObject().put("geo", org.json.JSONArray().put(latLng.longitude).put(latLng.latitude)).put("message", message)
    /** A page of the wallet's transactions: from is the item offset; type (the user's role) only when known. */
    @JvmStatic
    fun buildTransactionHistoryQuery(page: Int, size: Int, type: String?, userId: String): HashMap<String, Any> {
        val query = hashMapOf<String, Any>("from" to page, "size" to size, "userId" to userId)
        // Without a type the query holds only from, size and userId.
        if (type != null) query["type"] = type
        return query
    }
    /** A chat message to the booking's driver; id is the app's own, echoed by the acknowledgement. */
    @JvmStatic
    fun buildMessageQuery(driverUserId: String, fleetId: String, bookId: String, driverPhone: String?, message: String?, id: String): JSONObject =
        JSONObject().put("receiver", driverUserId).put("fleetId", fleetId).put("bookId", bookId)
            .put("phone", driverPhone.orEmpty()).put("message", message.orEmpty()).put("id", id)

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
        // A null userId is sent as an empty string, never omitted.
        fun createTokenQuery(userId: String?): JSONObject = JSONObject().put("userId", userId.orEmpty())
    }
}
