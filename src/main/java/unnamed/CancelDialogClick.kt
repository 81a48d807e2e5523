/*
 * Click handler that cancels the given bottom sheet dialog, whichever view was clicked.
 */
package unnamed

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.functions.Function1

internal class CancelDialogClick(
    private val dialog: BottomSheetDialog
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        dialog.cancel()
    }
}
