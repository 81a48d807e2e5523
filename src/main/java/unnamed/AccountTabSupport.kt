/*
 * Offers the app's languages, lets the user pick one and stores it as the fleet language. It also
 * adds the auth key to avatar addresses and opens the help centre. The languages come from a
 * string array looked up by name at run time, so an app without that array offers none.
 */
package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.App
import stubs.support.CallCentre

/** A language the app offers: its code and its own name. */
class Language(val code: String, val name: String)

/** The app's settings that ship with it: the languages each app offers (string-array languages_<app>, "code|name"). */
object AppConfigProvider {
    @JvmStatic
    fun getLanguages(context: Context, appName: String): List<Language> {
        // getIdentifier returns 0 when no languages_<appName> array exists, and that gives an
        // empty list.
        val id = context.resources.getIdentifier("languages_$appName", "array", context.packageName)
        if (id == 0) return emptyList()
        // Splits at the first '|': "de|Deutsch" gives code de and name Deutsch, and "a|b|c" gives
        // code a and name b|c. An entry without '|' uses the whole string for both.
        return context.resources.getStringArray(id).map { Language(it.substringBefore('|'), it.substringAfter('|')) }
    }
}

/** The user's language: a choice among the offered ones, kept as the fleet language. */
object LanguageManager {
    @JvmStatic
    fun showLanguageDialog(context: Context, languages: List<Language>, onChanged: () -> Unit) {
        val repository = App.get(context).component.repository()
        // This is -1 when the stored code is not among those offered. No item then starts checked,
        // and any choice counts as a change.
        val current = languages.indexOfFirst { it.code == repository.getLanguageCode() }
        AlertDialog.Builder(context).setTitle(R.string.language)
            .setSingleChoiceItems(languages.map { it.name }.toTypedArray(), current) { dialog, which ->
                dialog.dismiss()
                // Any tap dismisses the dialog. Picking the language already checked stores
                // nothing and skips onChanged.
                if (which != current) {
                    repository.setFleetLanguage(languages[which].code)
                    onChanged()
                }
            }
            .show()
    }
}

/** The avatar's address with the key that lets the app read it. */
fun String.buildUrl(authKey: String?): String =
    if (authKey.isNullOrEmpty()) this else this + (if ('?' in this) "&" else "?") + "token=" + authKey

/** The help centre: a call to the fleet's call centre (by phone when allowed, else in the app). */
fun Fragment.startSupportChat(sipCountryCode: String?, email: String?, title: String, isCallCcAvailable: Boolean) {
    // A fragment that is no longer attached has no activity, so nothing happens.
    val activity = activity ?: return
    // The dialog appears only when CallCentre.call returns false.
    if (!CallCentre.call(activity, sipCountryCode, email, isCallCcAvailable)) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(R.string.help_centre_unavailable)
            .setPositiveButton(android.R.string.ok, null).show()
    }
}
