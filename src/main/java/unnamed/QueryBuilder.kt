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

    /** A page of the wallet's transactions: from is the item offset; type (the user's role) only when known. */
    @JvmStatic
    fun buildTransactionHistoryQuery(page: Int, size: Int, type: String?, userId: String): HashMap<String, Any> {
        val query = hashMapOf<String, Any>("from" to page, "size" to size, "userId" to userId)
        if (type != null) query["type"] = type
        return query
    }

    @JvmField
    val builder = Builder()

    class Builder {
        fun createTokenQuery(userId: String?): JSONObject = JSONObject().put("userId", userId.orEmpty())
    }
}
