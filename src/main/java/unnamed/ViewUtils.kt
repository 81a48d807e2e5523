/*
 * Collects view, dialog, toast, text-watch, image and coroutine helpers for the screens. Each
 * helper is written once in ViewUtils. The other names forward to it: @JvmStatic aliases for Java,
 * and top-level or extension functions for Kotlin. A change in behaviour therefore belongs in the
 * base method. The coroutine helpers launch in the caller's scope and send the result or failure
 * to callbacks. They rethrow CancellationException so cancelling the scope still stops the job,
 * and they catch every other Throwable so it never reaches the scope's handler. The image helpers
 * show a bundled drawable first and swap in the loaded bitmap if one arrives.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * View helpers shared by the screens; Java calls them through ViewUtils, Kotlin as extensions.
 */
object ViewUtils {
    @JvmStatic
    fun show(view: View?) {
        // Forwards to the View.visible extension below, which sets VISIBLE; a null view is
        // ignored.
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
        // The listener passes the clicked view, which is this same view.
        view?.setOnClickListener { action(it) }
    }

    @JvmStatic
    fun setOnClickListener(view: View?, action: (View) -> Unit) = setOnClick(view, action)

    @JvmStatic
    fun onClick(view: View?, action: (View) -> Unit) = setOnClick(view, action)

    @JvmStatic
    fun setClickListener(view: View?, action: (View) -> Unit) = setOnClick(view, action)

    /** Runs the call; its result, or null when it fails. */
    suspend fun <T> awaitResponse(block: suspend () -> T): T? = try {
        block()
    } catch (e: Exception) {
        // Cancellation is rethrown so a cancelled caller stops, and any other Exception becomes
        // null, so a null result can also mean the call returned null. Only Exception is caught
        // here, so an Error still propagates, unlike runRequest.
        if (e is kotlinx.coroutines.CancellationException) throw e
        null
    }

    /** The query without its null values (a request carries no null). */
    @JvmStatic
    fun toParams(queries: HashMap<String, Any?>): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        // Example: {a=1, b=null} gives {a=1}, and the input map is left unchanged.
        for ((key, value) in queries) if (value != null) params[key] = value
        return params
    }

    /** Runs request in scope and hands its result to onSuccess, or its failure to onError. */
    fun <T> launchSafely(scope: kotlinx.coroutines.CoroutineScope, request: suspend () -> T, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        scope.launch {
            val result = try {
                request()
            } catch (e: Throwable) {
                // Rethrown so the coroutine ends as cancelled, and onError is not called for a
                // cancellation.
                if (e is kotlinx.coroutines.CancellationException) throw e
                onError(e)
                // Returns early so onSuccess never runs after a failure.
                return@launch
            }
            // Runs outside the try, so an exception thrown by onSuccess is not passed to onError.
            onSuccess(result)
        }

    /** Runs the call in scope; its result goes to success, a failure to onError (both may be left out). */
    fun <T> request(scope: CoroutineScope, block: suspend () -> T, success: (T) -> Unit = {}, onError: (Throwable) -> Unit = {}): Job =
        requestWithResult(scope, block, success, {}, onError)

    /** As request, and save keeps the result before success shows it. */
    fun <T> requestWithResult(scope: CoroutineScope, block: suspend () -> T, success: (T) -> Unit, save: (T) -> Unit,
                              onError: (Throwable) -> Unit): Job = scope.launch {
        val result = try {
            block()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            onError(e)
            return@launch
        }
        // save runs before success. If save throws, success is skipped and onError is not called.
        save(result)
        success(result)
    }

    @JvmStatic
    fun showToast(context: Context, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs a suspend call in scope; its result goes to onSuccess, a failure to onError (dropped
     * without one); completed runs after either.
     */
    fun <T> launchRequest(
        scope: CoroutineScope,
        call: suspend () -> T,
        onSuccess: (T) -> Unit = {},
        completed: () -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ): Job = scope.launch {
        val result = try {
            call()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            onError(e)
            // completed runs after onError, so work that must end on both paths (such as hiding a
            // spinner) can go there. If onError throws, completed does not run.
            completed()
            return@launch
        }
        onSuccess(result)
        completed()
    }

    /** The call's result, or null when it fails. */
    suspend fun <T> runRequest(block: suspend () -> T): T? = try {
        block()
    } catch (e: Throwable) {
        // Unlike awaitResponse, this catches every Throwable, Errors included, except
        // cancellation.
        if (e is CancellationException) throw e
        null
    }

    // Booking screens: one form of each helper, the other names point at it.

    @JvmStatic
    fun makeInvisible(view: View?) {
        // INVISIBLE keeps the view's space in the layout, unlike gone.
        view?.visibility = View.INVISIBLE
    }

    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(context, res)

    /** The view's height; before it is laid out (onViewCreated), the height it measures to at the screen's width. */
    @JvmStatic
    fun getViewHeight(view: View): Int {
        // A laid-out view reports its real height. A height of 0 means the view is not laid out
        // yet or really is zero high.
        if (view.height > 0) return view.height
        // The width is capped at the screen width with AT_MOST and the height is unbounded, so the
        // result is the height the content needs. For example, on a 1080-pixel-wide screen the
        // view is measured at most 1080 wide.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        return view.measuredHeight
    }

    /** Removes the view's click action. */
    @JvmStatic
    fun clearOnClick(view: View) {
        view.setOnClickListener(null)
        // setOnClickListener(null) still marks the view clickable, so clickable is set to false
        // after it, not before.
        view.isClickable = false
    }

    /** Clears the text view's compound drawables (all four sides). */
    @JvmStatic
    fun clearDrawables(view: View) {
        (view as? TextView)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
    }

    @JvmStatic
    fun alertBuilder(activity: FragmentActivity): AlertDialog.Builder = AlertDialog.Builder(activity)

    @JvmStatic
    fun createAlertDialogBuilder(activity: FragmentActivity): AlertDialog.Builder = alertBuilder(activity)

    // Trip options (rate and flight screens).
    @JvmStatic
    fun createDialogBuilder(activity: Activity): AlertDialog.Builder = AlertDialog.Builder(activity)

    @JvmStatic
    fun dialogBuilder(activity: Activity): AlertDialog.Builder = createDialogBuilder(activity)

    /** Calls action with the text view's new text after every edit. */
    @JvmStatic
    fun onTextChanged(view: TextView, action: (String) -> Unit) {
        view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // A null Editable becomes an empty string, so action always gets non-null text.
            override fun afterTextChanged(s: Editable?) = action(s?.toString() ?: "")
        })
    }

    /** A message the rider closes with OK. */
    @JvmStatic
    fun showMessage(activity: Activity, @StringRes message: Int, cancelable: Boolean) {
        // The OK button has no listener, so it only dismisses the dialog. With cancelable false,
        // back presses and outside taps do not close it either.
        AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    /** Calls action with the new text after every edit. */
    @JvmStatic
    fun setTextChangeListener(editText: EditText, action: (String) -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = action(s?.toString() ?: "")
        })
    }

    @JvmStatic
    fun addTextChangedListener(editText: EditText, action: (String) -> Unit) = setTextChangeListener(editText, action)

    /**
     * The payment icon at the start of the text: the drawable res at once, then the image at url
     * (on the loader's server) when there is one and it loads.
     */
    @JvmStatic
    fun loadIcon(textView: TextView, loader: ImageLoader, url: String?, @DrawableRes res: Int) {
        // The bundled icon is set first, so the row never waits on the network.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(res, 0, 0, 0)
        // A missing or empty url keeps the bundled icon.
        if (url.isNullOrEmpty()) return
        loader.load(textView.context, url) { bitmap ->
            if (bitmap != null) {
                // The loaded bitmap replaces the start drawable, and the other three sides stay
                // empty.
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(BitmapDrawable(textView.resources, bitmap), null, null, null)
            }
        }
    }

    /** Loads the image at url (on the loader's server); the callback gets null when there is none or it fails. */
    @JvmStatic
    fun loadImage(activity: FragmentActivity, loader: ImageLoader, url: String?, callback: (Bitmap?) -> Unit) {
        // The callback runs at once with null when there is no url; otherwise it runs when the
        // loader finishes.
        if (url.isNullOrEmpty()) callback(null) else loader.load(activity, url, callback)
    }
    @JvmStatic
    fun createBottomSheetDialog(context: Context): BottomSheetDialog = BottomSheetDialog(context)

    // The transport sheet's names (Java): screen height, payment icon, bitmap.
    @JvmStatic fun getScreenHeight(activity: Activity): Int = unnamed.getScreenHeight(activity)
    /**
     * Builds a new ImageLoader for server on every call.
     */
    @JvmStatic fun setPaymentIcon(textView: TextView, server: String, iconUrl: String?, res: Int) =
        loadIcon(textView, ImageLoader(server), iconUrl, res)
    @JvmStatic fun loadBitmap(activity: FragmentActivity, server: String, url: String?, callback: (Bitmap?) -> Unit) =
        loadImage(activity, ImageLoader(server), url, callback)
    // Java's showMessage(String) and showMessageResource: the delivery screens' short messages.
    @JvmStatic @JvmName("showMessage") fun showTextMessage(activity: Activity, message: String, long: Boolean) = showMessage(activity, message, long)
    @JvmStatic fun showMessageResource(activity: Activity, messageRes: Int, long: Boolean) = showMessageRes(activity, messageRes, long)

    /** A toast of a string resource; long when isLong. */
    @JvmStatic
    fun showToast(activity: Activity, @StringRes message: Int, isLong: Boolean) {
        Toast.makeText(activity, message, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    /** Runs action with the new text after each change. */
    @JvmStatic
    fun bindTextChange(view: TextView, action: (String) -> Unit) {
        view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Does the same as setTextChangeListener but for any TextView; null text becomes an
            // empty string.
            override fun afterTextChanged(s: Editable?) = action(s?.toString().orEmpty())
        })
    }

    // Delivery screens.
    @JvmStatic
    fun addTextChangeListener(editText: EditText, action: (String) -> Unit) = setTextChangeListener(editText, action)

    @JvmStatic
    fun setClickAction(view: View?, action: Function1<View, Unit>) = setOnClick(view) { action.invoke(it) }

    @JvmStatic
    fun newAlertDialogBuilder(activity: android.app.Activity) = androidx.appcompat.app.AlertDialog.Builder(activity)

    @JvmStatic
    fun showToast(activity: android.app.Activity, message: String, long: Boolean) =
        android.widget.Toast.makeText(activity, message, if (long) android.widget.Toast.LENGTH_LONG else android.widget.Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun showToastRes(activity: android.app.Activity, messageRes: Int, long: Boolean) = showToast(activity, activity.getString(messageRes), long)

    /**
     * Shown exactly as showToast shows it, with no error styling added.
     */
    @JvmStatic
    fun showErrorToast(activity: android.app.Activity, message: String, long: Boolean) = showToast(activity, message, long)

    /** The sheet's new state goes to action. */
    @JvmStatic
    fun setBottomSheetCallback(behavior: com.google.android.material.bottomsheet.BottomSheetBehavior<*>, action: Function1<Int, Unit>) {
        behavior.addBottomSheetCallback(object : com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback() {
            // Only state changes reach action; slide offsets are ignored.
            override fun onStateChanged(bottomSheet: View, newState: Int) { action.invoke(newState) }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /** setBottomSheetCallback under the delivery detail's name. */
    @JvmStatic
    fun setStateChangedListener(behavior: com.google.android.material.bottomsheet.BottomSheetBehavior<*>, action: Function1<Int, Unit>) =
        setBottomSheetCallback(behavior, action)

    /** Turns the view off (greyed). */
    @JvmStatic
    fun disable(view: View?) {
        view ?: return
        view.isEnabled = false
        // Half alpha marks the view as disabled. Nothing here restores alpha or enabled, so
        // re-enabling the view must set both back.
        view.alpha = 0.5f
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
        // Uses left rather than start placement, so in right-to-left layouts the icon stays on the
        // left, unlike loadIcon.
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
        // positiveRes 0 falls back to OK. The negative button is always Cancel, and onCancel may
        // be null.
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(if (positiveRes != 0) positiveRes else android.R.string.ok) { _, _ -> action.invoke() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel?.invoke() }
        // With titleRes 0 the dialog shows only the message.
        if (titleRes != 0) builder.setTitle(titleRes)
        builder.show()
    }
}

/** Opens the url in the browser (or the app that handles it). */
fun createUrlIntent(url: String?, activity: FragmentActivity): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse(url.orEmpty()))



fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

// The top-level forms the Kotlin screens call (booking sheet).

fun show(view: View?) = ViewUtils.show(view)

fun hide(view: View?) = ViewUtils.hide(view)

/**
 * Adapts a no-argument action to setOnClick, which passes the view.
 */
fun onClick(view: View?, action: () -> Unit) = ViewUtils.setOnClick(view) { action() }

fun View.clearOnClick() = ViewUtils.clearOnClick(this)

/**
 * An EditText extension over setTextChangeListener. Each call adds another watcher, and none are
 * removed.
 */
fun EditText.onTextChanged(action: (String) -> Unit) = ViewUtils.setTextChangeListener(this, action)

fun alertDialogBuilder(activity: FragmentActivity): AlertDialog.Builder = ViewUtils.alertBuilder(activity)

fun Activity.showToast(@StringRes res: Int) = ViewUtils.showToast(this, res, false)

fun Context.getDrawableCompat(@DrawableRes res: Int): Drawable? = ViewUtils.getDrawable(this, res)

/**
 * The display height in pixels, taken from the activity's resources; ViewUtils.getScreenHeight
 * forwards here.
 */
fun getScreenHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels

/** The payment icon of a text row: res, then the image at iconUrl on baseUrl when it loads. */
fun TextView.loadImage(baseUrl: String, iconUrl: String?, @DrawableRes res: Int) =
    ViewUtils.loadIcon(this, ImageLoader(baseUrl), iconUrl, res)

/** The bitmap at url on baseUrl; null when there is none or it fails. */
fun loadAvatar(activity: FragmentActivity, baseUrl: String, url: String?, callback: (Bitmap?) -> Unit) =
    ViewUtils.loadImage(activity, ImageLoader(baseUrl), url, callback)
@JvmName("onViewClick")
fun View.onClick(action: () -> Unit) = ViewUtils.setOnClick(this) { action() }
