package unnamed

import android.view.View

/**
 * View helpers shared by the screens; Java calls them through ViewUtils, Kotlin as extensions.
 */
object ViewUtils {
    @JvmStatic
    fun show(view: View?) {
        view?.visible()
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.gone()
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
