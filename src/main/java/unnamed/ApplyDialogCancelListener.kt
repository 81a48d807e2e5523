/*
 * Click handler that cancels the AlertDialog held in a shared Ref holder, then reapplies the trip
 * view model's current data to the booking fragment.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * 다이얼로그를 닫고 현재 TripData로 applyTripData 호출
 */
class ApplyDialogCancelListener(
    private val dialog: Ref.ObjectRef<AlertDialog>,
    private val fragment: BookingFragment
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        dialog.element?.cancel()
        fragment.applyTripData(fragment.homeViewModel!!.tripViewModel)
    }
}
