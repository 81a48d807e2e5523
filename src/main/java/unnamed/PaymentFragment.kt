/*
 * Adds a line naming the fleet's payment methods to the card screen it extends. The names come
 * from the repository's trip options. When no option has a type, the line stays as the layout left
 * it.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qupworld.coastcab.R

/** The payment screen of a fleet that takes payments in the app: its payment methods above the saved cards. */
class PaymentFragment : CardFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val methods = viewModel?.repository?.getTripOptions().orEmpty().mapNotNull { it.type }
        if (methods.isNotEmpty()) view.findViewById<TextView>(R.id.tvPaymentMethods).apply {
            text = getString(R.string.payment_methods, methods.joinToString(", "))
            visible()
        }
    }
}
