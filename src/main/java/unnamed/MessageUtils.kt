/*
 * Opens links in a viewer, shows a one-button alert, and fills placeholders in texts the server
 * configures.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog

/** Server texts: links, alerts and the placeholders a configured message carries. */
object MessageUtils {
    @JvmStatic
    fun openUrl(context: Context, url: String) {
        // NEW_TASK lets the call work from a context that is not an Activity, such as the
        // application context.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @JvmStatic
    fun showAlert(activity: Activity, message: String?) {
        // The OK button has no listener, so it only closes the dialog.
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    /** The message with {language} and {sessionKey} filled in. */
    @JvmStatic
    fun formatMessage(message: String?, url: String?, language: String?, extra: String?, sessionKey: String?): String =
        message.orEmpty().replace("{language}", language.orEmpty()).replace("{sessionKey}", sessionKey.orEmpty())
}
