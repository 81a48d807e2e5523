/*
 * Click handler that closes the given bottom sheet dialog by cancelling it, so cancel listeners
 * run.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.functions.Function1

internal class CloseDialogClick(
    private val dialog: BottomSheetDialog
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        dialog.cancel()
    }
}
