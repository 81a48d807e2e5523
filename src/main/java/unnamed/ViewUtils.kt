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

    @JvmStatic
    fun visible(view: View?) = show(view)

    @JvmStatic
    fun gone(view: View?) = hide(view)

    /** Runs action with the clicked view; a null view is left alone. */
    @JvmStatic
    fun setOnClick(view: View?, action: (View) -> Unit) {
        view?.setOnClickListener { action(it) }
    }

    @JvmStatic
    fun setOnClickListener(view: View?, action: (View) -> Unit) = setOnClick(view, action)

    @JvmStatic
    fun onClick(view: View?, action: (View) -> Unit) = setOnClick(view, action)

    @JvmStatic
    fun setClickListener(view: View?, action: (View) -> Unit) = setOnClick(view, action)
    /**
     * A question; the positive answer runs action, the negative one onCancel. titleRes and
     * positiveRes 0 take the default words.
     */
    @JvmStatic
    fun showConfirmDialog(activity: android.app.Activity, message: String, titleRes: Int, positiveRes: Int, cancelable: Boolean,
                          onCancel: Function0<*>?, action: Function0<*>) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(if (positiveRes != 0) positiveRes else android.R.string.ok) { _, _ -> action.invoke() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel?.invoke() }
        if (titleRes != 0) builder.setTitle(titleRes)
        builder.show()
    }

    /** showConfirmDialog as Java callers reach it with Kotlin's default-argument mask (bit n+1: argument n takes its default). */
    @JvmStatic
    fun `showConfirmDialog$default`(activity: android.app.Activity, message: String, titleRes: Int, positiveRes: Int, cancelable: Boolean,
                                    onCancel: Any?, action: Function0<*>, mask: Int, marker: Any?) =
        showConfirmDialog(activity, message, if (mask and 2 != 0) 0 else titleRes, if (mask and 4 != 0) 0 else positiveRes,
            if (mask and 8 != 0) true else cancelable, if (mask and 16 != 0) null else onCancel as Function0<*>?, action)
}


fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}
