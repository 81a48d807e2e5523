/*
 * Text-change callback for the promo code field: the apply button is enabled and the clear button
 * shown only while the text is non-empty.
 */
package unnamed

import android.widget.Button
import android.widget.ImageButton
import kotlin.jvm.functions.Function1

internal class PromoInputWatcher(
    private val btnApply: Button,
    private val imvClear: ImageButton
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        btnApply.isEnabled = it.isNotEmpty()
        if (it.isEmpty()) {
            imvClear.gone()
        } else {
            imvClear.visible()
        }
    }
}
