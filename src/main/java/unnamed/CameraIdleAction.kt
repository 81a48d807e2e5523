package unnamed

/**
 * 카메라 이동 완료 시 경로와 마커를 다시 표시
 */
class CameraIdleAction(private val fragment: BookingFragment) : Function0<Unit> {

    /**
     * Does the same redraw as onMapRefresh.
     */
    override fun invoke() {
        fragment.drawRoute(fragment.routeMarker, fragment.destinationMarker)
        fragment.updateMarkers(fragment.dropoffMarker, fragment.pickupMarker, fragment.stopMarker)
    }
}
