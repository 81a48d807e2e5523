package unnamed

import java.io.Serializable

/**
 * When the points of a membership [Point] record expire.
 */
class ExpiryInfo : Serializable
