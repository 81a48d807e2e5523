package unnamed

/** Posted on the bus when a booking changes; book.updateStatus -1 means it ended. */
class BookUpdateEvent(val book: Book)
