/*
 * Collects one rate request map per matching nearby vehicle into rateDetails, using
 * HomeViewModel.buildRequestMap with the current rate type, package and modes.
 */
package unnamed

import kotlin.jvm.internal.Ref

class RateDetailCollector(
    private val extraDestination: Place?,
    private val viewModel: HomeViewModel,
    private val typeRate: Ref.ObjectRef<RateType>,
    private val packageId: Ref.ObjectRef<String>,
    private val modes: List<String>,
    private val rateDetails: ArrayList<HashMap<String, Any>>
) : Function1<NearbyVehicle, Unit> {

    override fun invoke(vehicle: NearbyVehicle) {
        // Every vehicle qualifies when extraDestination is null; otherwise only those reporting
        // getExDes() true.
        if (extraDestination == null || vehicle.getExDes()) {
            // The Ref holders are read at each call, so their current values go into the map.
            val requestMap = HomeViewModel.buildRequestMap(
                viewModel,
                vehicle,
                typeRate.element,
                packageId.element,
                modes
            )
            rateDetails.add(requestMap)
        }
    }
}
