/*
 * Serializable data holder whose fields are all nullable and default to null, so any subset can be
 * supplied.
 */
package unnamed

import java.io.Serializable

data class Point(
    val points: PointSummary? = null,
    val expire: ExpiryInfo? = null,
    val id: String? = null,
    val userID: String? = null,
    val fleetID: String? = null,
    val createdDate: String? = null,
    val tire: Long? = null,
    val latestUpdate: String? = null,
    val appType: String? = null
) : Serializable
