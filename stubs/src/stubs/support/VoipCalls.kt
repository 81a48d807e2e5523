// Stand-in for the VoIP calling service (an outside service that can't be had here): it places no
// call, it only keeps the last call asked for so a screen's choice can be seen.
package stubs.support

import android.content.Context

object VoipCalls {
    @JvmStatic var lastCall: List<String?>? = null

    @JvmStatic
    fun call(context: Context, voipAccount: String?, name: String?, bookId: String?) {
        lastCall = listOf(voipAccount, name, bookId)
    }
}
