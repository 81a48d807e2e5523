// STAND-IN for Stripe's Android SDK (payment provider; no payment can be made here). A payment
// confirmation never succeeds by itself: it stays unpaid unless a test sets confirmResult.
package com.stripe.android

import android.content.Context

class Stripe(val context: Context, val publishableKey: String) {
    companion object {
        /** The app's identification sent with each call (none here). */
        @JvmStatic
        var appInfo: Any? = null

        /** The outcome the next confirmation reports: 0 paid, else the failure message. A test sets it. */
        @JvmStatic
        var confirmResult: Pair<Int, String?> = Pair(1, "payment not completed")
    }

    /** Client secrets confirmed through this instance. */
    val confirmed = mutableListOf<String>()
}
