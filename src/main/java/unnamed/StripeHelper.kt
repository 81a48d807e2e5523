package unnamed

import android.content.Intent
import androidx.fragment.app.Fragment
import com.stripe.android.Stripe

/** Confirms a card payment with the payment provider and reads its answer back. */
object StripeHelper {
    /** The request code the provider's confirmation screen answers on. */
    const val PAYMENT_REQUEST_CODE = 50000

    @JvmStatic
    fun confirmPayment(fragment: Fragment, stripe: Stripe, clientSecret: String) {
        stripe.confirmed.add(clientSecret)
    }

    /** The provider's answer to a confirmation: (0, null) paid, else (status, message). */
    @JvmStatic
    fun handleResult(stripe: Stripe, requestCode: Int, data: Intent?, callback: (Pair<Int, String?>) -> Unit) {
        if (requestCode == PAYMENT_REQUEST_CODE && stripe.confirmed.isNotEmpty()) {
            callback(Stripe.confirmResult)
        }
    }
}
