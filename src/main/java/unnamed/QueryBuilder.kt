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

    /** A chat message to the booking's driver; id is the app's own, echoed by the acknowledgement. */
    @JvmStatic
    fun buildMessageQuery(driverUserId: String, fleetId: String, bookId: String, driverPhone: String?, message: String?, id: String): JSONObject =
        JSONObject().put("receiver", driverUserId).put("fleetId", fleetId).put("bookId", bookId)
            .put("phone", driverPhone.orEmpty()).put("message", message.orEmpty()).put("id", id)

    @JvmField
    val builder = Builder()

    class Builder {
        fun createTokenQuery(userId: String?): JSONObject = JSONObject().put("userId", userId.orEmpty())
    }
}
