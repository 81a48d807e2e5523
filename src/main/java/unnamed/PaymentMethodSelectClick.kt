/*
 * Click handler that applies the card chosen in the payment method adapter: it shows the card on
 * the sheet's method label, hands it to the presenter, proceeds to payment only when showPay is
 * set, then cancels the dialog.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.functions.Function1

internal class PaymentMethodSelectClick(
    private val adapter: PaymentMethodAdapter,
    private val fragment: PaymentBottomSheet,
    private val showPay: Boolean,
    private val dialog: BottomSheetDialog
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        // With no card selected the click does nothing and the dialog stays open.
        val card = adapter.selectedCard() ?: return
        fragment.showSelectedCard(
            card,
            fragment.view?.findViewById<TextView>(ViewIds.tvMethod)
        )
        fragment.presenter!!.selectPaymentCard(card)
        if (showPay) {
            fragment.presenter!!.proceed(fragment.requireContext(), false)
        }
        dialog.cancel()
    }
}
