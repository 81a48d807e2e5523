/*
 * List item listener that marks the tapped position as selected in the payment method adapter,
 * enabling the confirm button only when the adapter reports a selected card.
 */
package unnamed

import android.view.View
import android.widget.AdapterView

internal class ItemSelectListener(
    private val adapter: PaymentMethodAdapter,
    private val confirmButton: View
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        adapter.select(position)
        confirmButton.isEnabled = adapter.selectedCard() != null
    }
}
