package unnamed

/** Bus event: the bookings list must be reloaded. */
class ReloadEvent(val reload: Boolean)
