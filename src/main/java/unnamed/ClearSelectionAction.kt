package unnamed

/**
 * 하차 지점 해제 및 맵 로딩 상태 변경 액션
 */
class ClearSelectionAction(private val fragment: BookingFragment) : Function0<Unit> {

    /**
     * The drop-off point is cleared before the map switches to loading.
     */
    override fun invoke() {
        fragment.setDropoffPoint(null)
        fragment.setMapLoading(true)
    }
}
