/*
 * Click handler that closes the note dialog, sends the note text to the presenter, resets the note
 * and finishes the payment flow.
 */
package unnamed

import android.view.View
import android.widget.EditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.functions.Function1

internal class SubmitNoteClick(
    private val dialog: BottomSheetDialog,
    private val fragment: PaymentBottomSheet,
    private val edtNote: EditText
) : Function1<View, Unit> {
    override fun invoke(it: View) {
        dialog.dismiss()
        // The note text is read here, before resetNote runs on the next line.
        fragment.presenter!!.submitNote(edtNote.text.toString())
        fragment.resetNote()
        fragment.finishFlow()
    }
}
