/*
 * Per-vehicle callback that adds a rate request map, built by HomeViewModel.buildRequestMap from
 * the rate type, package id and modes, to the shared rateDetails list.
 */
package unnamed

import kotlin.jvm.internal.Ref

class ExtraRateDetailCollector(
    private val extraDestination: Place?,
    private val viewModel: HomeViewModel,
    private val typeRate: Ref.ObjectRef<RateType>,
    private val packageId: Ref.ObjectRef<String>,
    private val modes: List<String>,
    private val rateDetails: ArrayList<HashMap<String, Any>>
) : Function1<NearbyVehicle, Unit> {

    override fun invoke(vehicle: NearbyVehicle) {
        // With no extra destination every vehicle is added; with one, only vehicles where
        // getExDes() is true.
        if (extraDestination == null || vehicle.getExDes()) {
            // typeRate and packageId are read from their Ref holders on each call, so later
            // changes are used.
            val requestData = HomeViewModel.buildRequestMap(
                viewModel,
                vehicle,
                typeRate.element,
                packageId.element,
                modes
            )
            rateDetails.add(requestData)
        }
    }
}
