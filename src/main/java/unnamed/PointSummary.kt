package unnamed

import java.io.Serializable

/**
 * The point balance part of a membership [Point] record.
 */
class PointSummary : Serializable
