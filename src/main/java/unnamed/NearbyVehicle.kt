/*
 * Holds one vehicle type offered near the pickup, with its child types and flags; getExDes reads
 * extraDestination, which stays false unless it is set after construction.
 */
package unnamed

/**
 * A vehicle type offered near the pickup; a multi one groups child types. actualFare: its fare is
 * the real one, not an estimate.
 */
class NearbyVehicle(
    var vehicleType: String = "",
    var iconVehicle: String? = null,
    var menuId: String? = null,
    var typeAffiliateId: String? = null,
    var superHelper: Boolean = false,
    var isMulti: Boolean = false,
    var child: List<NearbyVehicle>? = null,
    var bNb: Boolean = false,
    var actualFare: Boolean = false,
) {
    /** Whether the type serves a trip with an extra destination. */
    var extraDestination: Boolean = false

    fun getExDes(): Boolean = extraDestination
}
