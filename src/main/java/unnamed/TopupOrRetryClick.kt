/*
 * Click handler that branches on the stored return code to open top-up or to retry the payment,
 * and cancels the dialog in both cases.
 */
package unnamed

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity
import kotlin.jvm.functions.Function1

internal class TopupOrRetryClick(
    private val returnCode: Int,
    private val fragment: PaymentBottomSheet,
    private val activity: FragmentActivity,
    private val imvClose: View,
    private val dialog: BottomSheetDialog
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        // Return code 519 sends the user to the top-up screen; any other code retries the payment
        if (returnCode == 519) {
            fragment.presenter!!.refresh()
            fragment.startActivity(TopupActivity.newIntent(activity, null))
        } else {
            imvClose.gone()
            // Any other code, e.g. 500, hides the close button and calls proceed with true,
            // whereas the card selection path passes false.
            fragment.presenter!!.proceed(fragment.requireContext(), true)
        }
        dialog.cancel()
    }
}
