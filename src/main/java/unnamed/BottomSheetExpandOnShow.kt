/*
 * On dialog show, takes the given view's parent as the bottom sheet and sets it expanded; a null
 * view or parent skips this.
 */
package unnamed

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetExpandOnShow(
    private val view: View?
) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface?) {
        val bottomSheet = view?.parent ?: return
        BottomSheetBehavior.from(bottomSheet as View).state = BottomSheetBehavior.STATE_EXPANDED
    }
}
