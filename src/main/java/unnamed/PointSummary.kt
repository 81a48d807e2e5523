package unnamed

import java.io.Serializable

/**
 * The point balance part of a membership [Point] record.
 */
class PointSummary(var available: Long = 0, var earned: Long = 0, var redeemed: Long = 0) : Serializable
