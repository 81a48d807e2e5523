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

    @JvmField
    val builder = Builder()

    class Builder {
        fun createTokenQuery(userId: String?): JSONObject = JSONObject().put("userId", userId.orEmpty())
    }
}
