/*
 * Callback that starts the intent createUrlIntent builds for the given URL, which may be null.
 */
package unnamed

import kotlin.jvm.functions.Function1

internal class LaunchUrlAction(
    private val fragment: PaymentBottomSheet
) : Function1<String?, Unit> {
    override fun invoke(url: String?) {
        fragment.startActivity(createUrlIntent(url, fragment.requireActivity()))
    }
}
