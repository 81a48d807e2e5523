/*
 * Holds a payment answer's code and message, plus an optional client secret and url; every field
 * is settable and empty by default.
 */
package unnamed

/** A payment answer: 113 asks for a card confirmation with response.clientSecret, 200 opens response.url. */
class PaymentResult {
    var returnCode: Int = 0
    var message: String? = null
    var response: Response? = null

    class Response(var clientSecret: String? = null, var url: String? = null)
}
