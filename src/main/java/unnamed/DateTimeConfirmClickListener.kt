/*
 * Confirm handler for the date and time sheet. It copies the picker values into the shared
 * calendar and stores the result as the scheduled pickup time. It then shows the time on both time
 * labels, closes the sheet, requests a new ETA, and either confirms the booking or continues the
 * pickup flow.
 */
package unnamed

import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.util.Calendar

/**
 * 날짜·시간 선택 CONFIRM 클릭 리스너
 * 선택한 시간을 예약 시간으로 적용하고 화면을 갱신한 뒤 ETA를 다시 요청
 */
class DateTimeConfirmClickListener(
    private val calendar: Calendar,
    private val datePicker: DatePicker,
    private val timePicker: TimePicker,
    private val tripViewModel: TripViewModel,
    private val fragment: BookingFragment,
    private val dialog: BottomSheetDialog,
    private val isFromHourlyMenu: Boolean
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        val year: Int = datePicker.year
        val month: Int = datePicker.month
        val day: Int = datePicker.dayOfMonth

        val hour: Int = timePicker.currentHour
        val minute: Int = timePicker.currentMinute

        // Seconds are fixed at 0, so the stored time keeps only the minute precision that the
        // pickers offer.
        calendar.set(year, month, day, hour, minute, 0)
        tripViewModel.isTimeChanged = true

        // The trip details are updated only if the LiveData currently holds a value, but
        // setScheduledTime runs either way.
        tripViewModel.tripDetailsLiveData.value?.pickTime = calendar.time
        tripViewModel.setScheduledTime(calendar.time)

        val date = calendar.time
        val content = DateFormatter.format(date, fragment.homeViewModel!!.hasPromoCodes())

        fragment.view?.findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tv_time)!!.text = content
        fragment.view?.findViewById<com.qupworld.lib.ui.TextView>(ViewIds.tvSetTime)!!.text = content
        ViewUtils.hide(fragment.view?.findViewById<View>(ViewIds.imvTime)!!)

        dialog.cancel()
        fragment.requestBooking(BookEtaRequest(-1))

        // With no pickup text, the booking is confirmed only when the sheet was opened from the
        // hourly menu, or when a pickup address exists and the map is unlocked.
        if (fragment.pickupText.isNullOrEmpty()) {
            if (isFromHourlyMenu || (tripViewModel.pickupAddress != null && !tripViewModel.isMapLocked)) {
                fragment.homeViewModel!!.confirmBooking(true)
            }
        } else {
            fragment.onPickupSet()
        }
    }
}
