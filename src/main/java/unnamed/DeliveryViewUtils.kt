/*
 * Extension functions that let Kotlin callers reach dialog, toast, resource and intent helpers
 * through ViewUtils. It also adds View and Context extensions for clicks, visibility, text changes
 * and turning a drawable into a bitmap. Most functions are one-line wrappers around AlertDialog,
 * BottomSheetDialog, Toast and ContextCompat. The resource-id message variants all resolve their
 * string and go through the String showMessage, so every toast follows its one duration rule.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/*
 * The view and request helpers the delivery screens call on ViewUtils (Kotlin callers), and the
 * view extensions they use.
 */

/** The card's kind as the fare requests name it (cash when no card). */
fun ViewUtils.getCardType(card: PaymentCard?): String = card?.cardType ?: "cash"

fun ViewUtils.createDialogBuilder(activity: Activity): AlertDialog.Builder = AlertDialog.Builder(activity)

fun ViewUtils.createBottomSheet(context: Context): BottomSheetDialog = BottomSheetDialog(context)

fun ViewUtils.createBottomSheetDialog(context: Context): BottomSheetDialog = BottomSheetDialog(context)

fun ViewUtils.addTextWatcher(editText: EditText, watcher: TextWatcher) = editText.addTextChangedListener(watcher)

/** A short message; long = true keeps it longer. */
fun ViewUtils.showMessage(activity: Activity, message: String, long: Boolean) =
    Toast.makeText(activity, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()

/**
 * Resolves the string resource first, then shows it through the String overload.
 */
fun ViewUtils.showMessage(activity: Activity, messageRes: Int, long: Boolean) = showMessage(activity, activity.getString(messageRes), long)

fun ViewUtils.showMessageRes(activity: Activity, messageRes: Int, long: Boolean) = showMessage(activity, activity.getString(messageRes), long)

/**
 * Errors are shown as an ordinary toast, with no separate styling.
 */
fun ViewUtils.showErrorRes(activity: Activity, messageRes: Int, long: Boolean) = showMessage(activity, activity.getString(messageRes), long)

/** An alert with one OK button. */
fun ViewUtils.showAlertRes(activity: Activity, messageRes: Int) {
    // The null listener means OK only closes the dialog.
    AlertDialog.Builder(activity).setMessage(messageRes).setPositiveButton(android.R.string.ok, null).show()
}

/** A question with a negative and a positive button; callback hears which was pressed. */
fun ViewUtils.showConfirm(activity: Activity, message: String, negativeRes: Int = android.R.string.cancel,
                          positiveRes: Int = android.R.string.ok, callback: DialogInterface.OnClickListener) {
    // The same callback hears both buttons and tells them apart by its which argument
    // (BUTTON_POSITIVE or BUTTON_NEGATIVE). Closing by back calls it for neither.
    AlertDialog.Builder(activity).setMessage(message)
        .setNegativeButton(negativeRes, callback)
        .setPositiveButton(positiveRes, callback)
        .show()
}

fun ViewUtils.getDrawable(context: Context, @DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(context, res)

fun ViewUtils.getColor(context: Context, res: Int): Int = ContextCompat.getColor(context, res)

/** Empties every slot of array. */
fun <T> ViewUtils.clearAll(array: Array<T?>) = array.fill(null)

/**
 * A null url is parsed as an empty string rather than rejected.
 */
fun ViewUtils.createBrowserIntent(url: String?, activity: Activity): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url.orEmpty()))

fun View.setOnClick(action: () -> Unit) = setOnClickListener { action() }

fun View.show() = visible()

fun View.hide() = gone()

/** Calls action with the new text on every change. */
fun EditText.setOnTextChanged(action: (CharSequence?) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    // Only onTextChanged forwards. s is the whole current text, not just the changed span.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = action(s)
    override fun afterTextChanged(s: Editable?) {}
})

/** The drawable drawn on a bitmap of its own size (for a map marker). */
fun Context.bitmapFromDrawable(@DrawableRes res: Int): Bitmap? {
    // Gives null when the resource yields no drawable.
    val drawable = ContextCompat.getDrawable(this, res) ?: return null
    // Drawables with no intrinsic size report -1 (a ColorDrawable, for example) and get a 1x1
    // bitmap, since createBitmap rejects sizes of zero or less.
    val w = drawable.intrinsicWidth.coerceAtLeast(1)
    val h = drawable.intrinsicHeight.coerceAtLeast(1)
    return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
        // The bounds must match the bitmap, or the drawable draws at whatever bounds it had
        // before, which may be empty.
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(it))
    }
}
