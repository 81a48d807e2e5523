// STAND-IN for Facebook Login (its SDK signs in through Facebook's app or servers, neither here):
// there is no signed-in Facebook account, so a sign-in always ends cancelled.
package stubs.facebook

import android.app.Activity

object FacebookSignIn {
    /** Asks Facebook for an account; onSignedIn(token, userId) on success, else onCancel. */
    @JvmStatic
    fun signIn(activity: Activity, onSignedIn: (token: String, userId: String) -> Unit, onCancel: () -> Unit) = onCancel()
}
