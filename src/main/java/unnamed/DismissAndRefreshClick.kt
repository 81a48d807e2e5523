/*
 * Click handler that dismisses the bottom sheet dialog first and then calls the payment sheet's
 * finishFlow.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.functions.Function1

internal class DismissAndRefreshClick(
    private val dialog: BottomSheetDialog,
    private val fragment: PaymentBottomSheet
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        dialog.dismiss()
        fragment.finishFlow()
    }
}
