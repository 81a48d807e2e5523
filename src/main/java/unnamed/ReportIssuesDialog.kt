/*
 * Shows a text field for describing a problem. Send passes the subject and that text to whichever
 * e-mail app answers a mailto: intent, and Cancel just closes the dialog.
 */
package unnamed

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.qupworld.coastcab.R

/** Report an issue with a booking: the rider describes it and sends it by e-mail under subject. */
class ReportIssuesDialog(private val subject: String, private val presenter: ReceiptDeliveryDetailPresenter?, private val host: Fragment?) :
    DialogFragment() {
    /**
     * No-argument form that the framework uses when it recreates the dialog; the subject is then
     * empty.
     */
    constructor() : this("", null, null)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The button's lambda reads this field when Send is tapped, not here.
        val text = EditText(requireContext()).apply { setHint(R.string.report_issue_hint) }
        return AlertDialog.Builder(requireContext()).setTitle(subject).setView(text)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.send) { _, _ ->
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text.text.toString()))
            }
            .create()
    }
}
