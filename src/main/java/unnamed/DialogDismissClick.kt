/*
 * Click handler that dismisses the given alert dialog; with a null dialog the click does nothing.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.functions.Function1

internal class DialogDismissClick(
    private val dialog: AlertDialog?
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        dialog?.dismiss()
    }
}
