package unnamed

/** A server-configured warning: its message and an optional link. */
class Warning(var key: String? = null, var message: String? = null, var url: String? = null)
