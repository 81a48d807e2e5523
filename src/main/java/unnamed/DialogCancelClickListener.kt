/*
 * Click handler that only cancels the given bottom sheet and ignores the clicked view.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 클릭 시 시트를 닫는 리스너
 */
class DialogCancelClickListener(
    private val dialog: BottomSheetDialog
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        dialog.cancel()
    }
}
