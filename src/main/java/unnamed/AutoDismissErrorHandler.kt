/*
 * On any error, hides the view model's loading indicator unless isAuto is true.
 */
package unnamed

class AutoDismissErrorHandler(
    private val isAuto: Boolean,
    private val viewModel: HomeViewModel
) : Function1<Throwable, Unit> {

    override fun invoke(error: Throwable) {
        if (!isAuto) {
            viewModel.hideLoading()
        }
    }
}
