/*
 * Click handler that leaves the payment flow for the home screen: it cancels the dialog, posts a
 * RefreshEvent on the fragment's event bus, starts the home activity from the fragment, then
 * finishes the host activity.
 */
package unnamed

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import kotlin.jvm.functions.Function1

internal class GoHomeClick(
    private val dialog: AlertDialog,
    private val fragment: PaymentBottomSheet,
    private val activity: FragmentActivity
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        dialog.cancel()
        fragment.eventBus.post(RefreshEvent())
        fragment.startActivity(
            HomeActivity.newIntent(
                activity,
                "Activity"
            )
        )
        activity.finish()
    }
}
