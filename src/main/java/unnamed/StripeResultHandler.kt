package unnamed

import android.content.Intent
import com.stripe.android.Stripe

/** The payment provider's result, as the receipt asks for it: StripeHelper.handleResult. */
object StripeResultHandler {
    @JvmStatic
    fun handleResult(stripe: Stripe, requestCode: Int, data: Intent?, onResult: (Pair<Int, String?>) -> Unit): Boolean =
        StripeHelper.handleResult(stripe, requestCode, data, onResult)
}
