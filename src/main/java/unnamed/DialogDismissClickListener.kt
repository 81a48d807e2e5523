/*
 * Click handler that dismisses the given dialog; if the dialog is null, the click does nothing.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * 클릭 시 dialog?.dismiss()만 호출하는 리스너
 */
class DialogDismissClickListener(
    private val dialog: AlertDialog?
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        dialog?.dismiss()
    }
}
