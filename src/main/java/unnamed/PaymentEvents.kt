package unnamed

/** Payment outcomes passed between the screens. */
object PaymentEvents {
    /** first: a client secret to confirm; second: an alert to show. */
    class StringPair(val first: String?, val second: String?)
}
