/*
 * Deferred action that starts the payment pending screen with the stored response, built from the
 * fragment's activity, which requireActivity demands be attached or it throws.
 */
package unnamed

import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity
import kotlin.jvm.functions.Function0

internal class ShowPaymentPendingScreenAlt(
    private val fragment: PaymentBottomSheet,
    private val response: PaymentPendingModels
) : Function0<Unit> {
    override fun invoke() {
        fragment.startActivity(
            PaymentPendingActivity.newInstance(
                fragment.requireActivity(),
                response
            )
        )
    }
}
