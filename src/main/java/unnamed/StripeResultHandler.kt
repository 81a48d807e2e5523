package unnamed

import android.content.Intent
import com.stripe.android.Stripe

/** The payment provider's answer to a confirmation (StripeHelper.handleResult). */
object StripeResultHandler {
    @JvmStatic
    fun handleResult(stripe: Stripe, requestCode: Int, data: Intent?, callback: Function1<Pair<Int, String?>, Unit>) =
        StripeHelper.handleResult(stripe, requestCode, data) { callback.invoke(it) }
}
