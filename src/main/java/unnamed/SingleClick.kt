package unnamed

import android.os.SystemClock
import android.view.View

/** A click listener that ignores a second click within half a second (double taps start nothing twice). */
fun View.setOnSingleClickListener(action: (View) -> Unit) {
    // Each listener keeps its own time. The wait counts from the last accepted click, so ignored
    // clicks don't extend it: taps at 0, 300 and 600 ms run the first and third.
    var last: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val previous = last
        if (previous == null || now - previous >= 500) {
            last = now
            action(it)
        }
    }
}
