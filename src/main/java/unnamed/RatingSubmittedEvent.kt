package unnamed

/** Bus event: a booking was rated. */
class RatingSubmittedEvent(val receiptId: String?, val stars: Float, val comment: String?)
