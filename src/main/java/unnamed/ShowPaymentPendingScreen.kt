/*
 * Deferred action that opens the payment pending screen for the given response; requireActivity
 * throws if the fragment is not attached when it runs.
 */
package unnamed

import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity
import kotlin.jvm.functions.Function0

internal class ShowPaymentPendingScreen(
    private val fragment: PaymentBottomSheet,
    private val response: PaymentPendingModels
) : Function0<Unit> {
    override fun invoke() {
        fragment.startActivity(
            PaymentPendingActivity.newInstance(fragment.requireActivity(), response)
        )
    }
}
