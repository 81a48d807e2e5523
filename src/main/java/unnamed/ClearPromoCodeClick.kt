/*
 * Click handler that empties the promo code field in place, whichever view was clicked.
 */
package unnamed

import android.view.View
import android.widget.EditText
import kotlin.jvm.functions.Function1

internal class ClearPromoCodeClick(
    private val edtPromoCode: EditText
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        edtPromoCode.text.clear()
    }
}
