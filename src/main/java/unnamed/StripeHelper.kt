/*
 * Thin wrappers over the Stripe SDK and the fragment manager. A confirmation is started with a
 * client secret, and the result intent is later passed to handleResult, which turns it into a
 * status pair for the caller.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.StripeIntentResult
import com.stripe.android.model.ConfirmPaymentIntentParams

/**
 * The payment provider's steps (confirm a payment by its client secret, read the provider's result)
 * and the frame's "put a fragment in a container" (FragmentNavigator.show and FragmentUtils.addFragment
 * are this one).
 */
object StripeHelper {
    /** Shows fragment in the container, in place of the one there. */
    @JvmStatic
    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int) {
        // commit runs the transaction later on the main thread and throws if it is called after
        // the host has saved its state.
        fragmentManager.beginTransaction().replace(containerId, fragment).commit()
    }

    /** The provider's confirmation screen opens; its result comes back to the fragment's onActivityResult. */
    @JvmStatic
    fun confirmPayment(fragment: Fragment, stripe: Stripe, clientSecret: String) =
        stripe.confirmPayment(fragment, ConfirmPaymentIntentParams.create(clientSecret))

    /**
     * Same as the fragment form, except the result returns to the activity's onActivityResult.
     */
    @JvmStatic
    fun confirmPayment(activity: Activity, stripe: Stripe, clientSecret: String) =
        stripe.confirmPayment(activity, ConfirmPaymentIntentParams.create(clientSecret))

    /**
     * The provider's answer to a confirmation as (status, message): 0 and no message when paid,
     * else the outcome and the provider's message. Results that are not the provider's are left alone.
     */
    @JvmStatic
    fun handleResult(stripe: Stripe, requestCode: Int, data: Intent?, onResult: (Pair<Int, String?>) -> Unit): Boolean =
        stripe.onPaymentResult(requestCode, data, object : ApiResultCallback<PaymentIntentResult> {
            // Success is reported as 0, so callers test for 0. Other outcomes pass the SDK's
            // outcome code and a message that may be null.
            override fun onSuccess(result: PaymentIntentResult) = onResult(
                if (result.outcome == StripeIntentResult.Outcome.SUCCEEDED) Pair(0, null)
                else Pair(result.outcome, result.failureMessage)
            )

            // An error while reading the result is reported as a failed outcome with the
            // exception's message.
            override fun onError(e: Exception) = onResult(Pair(StripeIntentResult.Outcome.FAILED, e.message))
        })
}
