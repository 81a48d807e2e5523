/*
 * Handler for the NOW choice. It clears the scheduled pickup time on both the given trip view
 * model and the home view model's one, and sets both time labels to the now string. It then closes
 * the sheet and requests a new ETA.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qupworld.coastcab.R

/**
 * NOW 클릭 리스너
 * 예약 시간을 지금으로 되돌리고 화면을 갱신한 뒤 ETA를 다시 요청
 */
class NowTimeClickListener(
    private val tripViewModel: TripViewModel,
    private val fragment: BookingFragment,
    private val dialog: BottomSheetDialog,
    private val isFromHourlyMenu: Boolean
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        tripViewModel.tripDetailsLiveData.value?.pickTime = null
        tripViewModel.isTimeChanged = true
        tripViewModel.setScheduledTime(null)
        fragment.homeViewModel!!.tripViewModel.setScheduledTime(null)

        fragment.view?.findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tv_time)!!
            .text = fragment.getString(R.string.now)
        fragment.view?.findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tvSetTime)!!
            .text = fragment.getString(R.string.now)
        ViewUtils.hide(fragment.view?.findViewById<View>(ViewIds.imvTime)!!)

        dialog.cancel()
        fragment.requestBooking(BookEtaRequest(-1))

        // The booking is confirmed only from the hourly menu, or when a pickup address exists and
        // the map is unlocked.
        if (isFromHourlyMenu || (tripViewModel.pickupAddress != null && !tripViewModel.isMapLocked)) {
            fragment.homeViewModel!!.confirmBooking(true)
        }
    }
}
