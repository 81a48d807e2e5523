package unnamed

/** Bus event: a booking changed. */
class BookUpdateEvent(val book: Book)
