/*
 * Click handler that cancels the dialog held in a shared Ref holder, then asks the home view model
 * to validate the booking with true.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

/**
 * 다이얼로그를 닫고 validateBooking(true) 호출
 */
class DismissDialogClickListener(
    private val dialog: Ref.ObjectRef<AlertDialog>,
    private val fragment: BookingFragment
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        dialog.element?.cancel()
        fragment.homeViewModel!!.validateBooking(true)
    }
}
