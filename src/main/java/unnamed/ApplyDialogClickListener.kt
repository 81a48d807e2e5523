package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * APPLY 버튼 클릭 시 시트를 닫은 후 applyTripData 호출
 */
class ApplyDialogClickListener(
    private val dialog: BottomSheetDialog,
    private val fragment: BookingFragment
) : Function1<View, Unit> {

    /**
     * The sheet is closed before the trip data is applied.
     */
    override fun invoke(it: View) {
        dialog.cancel()
        fragment.applyTripData(fragment.homeViewModel!!.tripViewModel)
    }
}
