// STAND-IN for the fleet's call-centre client (SIP/VoIP calls to a support agent), a service that
// cannot be had here: no agent is ever reachable, so every call ends at once unanswered.
package stubs.support

import android.app.Activity

object CallCentre {
    /** Calls the call centre for this user; true when an agent answered. */
    @JvmStatic
    fun call(activity: Activity, sipCountryCode: String?, email: String?, byPhone: Boolean): Boolean = false
}
