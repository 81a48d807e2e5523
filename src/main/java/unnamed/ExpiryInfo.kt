package unnamed

import java.io.Serializable

/**
 * When the points of a membership [Point] record expire.
 */
class ExpiryInfo(var points: Long = 0, var date: String? = null) : Serializable
