/*
 * On dialog show, expands the given view's parent as a bottom sheet; BottomSheetBehavior.from
 * throws if that parent has no bottom sheet behaviour.
 */
package unnamed

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class BottomSheetExpandOnShowAlt(
    private val view: View?
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val bottomSheet = view?.parent ?: return
        BottomSheetBehavior.from(bottomSheet as View).state = BottomSheetBehavior.STATE_EXPANDED
    }
}
