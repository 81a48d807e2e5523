/*
 * Observer on a Boolean LiveData. It shows address2 when true arrives and address2 is set.
 * Separately, it clears the pickup, dropoff, stop and driver markers and points whenever no pickup
 * address exists.
 */
package unnamed

import androidx.lifecycle.Observer

/**
 * 주소 변경 Observer
 * true 수신 시 address2 표시, 픽업 주소가 없으면 마커와 지점 정보 초기화
 */
class ViewModelChangeObserver(
    private val homeViewModel: HomeViewModel,
    private val fragment: BookingFragment
) : Observer<Boolean> {

    override fun onChanged(data: Boolean?) {
        val address2 = homeViewModel.tripViewModel.address2
        if (data == true && address2 != null) {
            fragment.showAddress(address2)
        }

        // This check runs on every emission, including false and null, and it also clears the
        // route point.
        if (homeViewModel.tripViewModel.pickupAddress == null) {
            fragment.pickupMarker?.remove()
            fragment.dropoffMarker?.remove()
            fragment.stopMarker?.remove()
            fragment.driverMarker?.remove()
            fragment.setPickupPoint(null)
            fragment.setStopPoint(null)
            fragment.setDriverPoint(null)
            fragment.setRoutePoint(null)
        }
    }
}
