/*
 * Text-change callback that shows the note field's length against 1000, read from the field rather
 * than the passed string; 42 characters shows "42/1000".
 */
package unnamed

import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.functions.Function1

internal class NoteLengthCounter(
    private val tvLength: TextView,
    private val edtNote: EditText
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        tvLength.text = String.format(
            "%s/1000",
            edtNote.text.length
        )
    }
}
