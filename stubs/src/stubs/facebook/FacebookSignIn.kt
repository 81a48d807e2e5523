// STAND-IN for Facebook Login (its SDK signs in through Facebook's app or servers, neither here):
// no Facebook account is signed in unless a test sets one (signedIn); with none, a sign-in ends cancelled.
package stubs.facebook

import android.app.Activity

/**
 * Answers at once, with no login screen, unlike Facebook Login's dialog.
 */
object FacebookSignIn {
    /** The signed-in Facebook account as (access token, user id); none unless a test sets it. */
    @JvmStatic
    var signedIn: Pair<String, String>? = null

    /** Asks Facebook for an account; onSignedIn(token, userId) on success, else onCancel. */
    @JvmStatic
    fun signIn(activity: Activity, onSignedIn: (token: String, userId: String) -> Unit, onCancel: () -> Unit) =
        signedIn?.let { onSignedIn(it.first, it.second) } ?: onCancel()
}
