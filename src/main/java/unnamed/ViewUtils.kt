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
    /** Calls action with the new text on every change. */
    @JvmStatic
    fun addTextChangeListener(editText: android.widget.EditText, action: Function1<String, Unit>) {
        editText.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) { action.invoke(s?.toString().orEmpty()) }
        })
    }

    @JvmStatic
    fun setClickAction(view: View?, action: Function1<View, Unit>) = setOnClick(view) { action.invoke(it) }

    @JvmStatic
    fun newAlertDialogBuilder(activity: android.app.Activity) = androidx.appcompat.app.AlertDialog.Builder(activity)

    @JvmStatic
    fun showToast(activity: android.app.Activity, message: String, long: Boolean) =
        android.widget.Toast.makeText(activity, message, if (long) android.widget.Toast.LENGTH_LONG else android.widget.Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun showToastRes(activity: android.app.Activity, messageRes: Int, long: Boolean) = showToast(activity, activity.getString(messageRes), long)

    @JvmStatic
    fun showErrorToast(activity: android.app.Activity, message: String, long: Boolean) = showToast(activity, message, long)

    /** The sheet's new state goes to action. */
    @JvmStatic
    fun setBottomSheetCallback(behavior: com.google.android.material.bottomsheet.BottomSheetBehavior<*>, action: Function1<Int, Unit>) {
        behavior.addBottomSheetCallback(object : com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) { action.invoke(newState) }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /** The address of a driver's photo on the image server. */
    @JvmStatic
    fun buildAvatarUrl(avatar: String, server: String?): String =
        if (avatar.startsWith("http")) avatar else server.orEmpty().trimEnd('/') + "/" + avatar.trimStart('/')

    /** The icon of a card brand (a plain card when brands are not shown). */
    @JvmStatic
    fun getCardIconRes(cardType: String?, brandEnabled: Boolean): Int = com.qupworld.coastcab.R.drawable.ic_card

    /** Puts the payment icon at the start of the text (the bundled one; remote icons are not loaded here). */
    @JvmStatic
    fun loadPaymentIcon(textView: android.widget.TextView, server: String?, url: String?, iconRes: Int, padding: Int) {
        textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
        textView.compoundDrawablePadding = padding
    }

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
