/*
 * Builds each chat row from a Message. It aligns the row by isSender and cuts long text to
 * LONG_TEXT characters with an ellipsis and a More link to onOpenNote. It shows the send status on
 * the user's own messages, and a stored translation or a Translate button on the others. A
 * Translate tap asks the presenter for a translation into the device language and observes the
 * answer with owner. The list is redrawn at once, so the presenter's in-progress id disables the
 * button, and again when the answer arrives.
 */
package unnamed

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.qupworld.coastcab.R
import java.util.Locale

/**
 * The chat's rows: mine on the right with their status, the driver's on the left with a Translate
 * action when the fleet translates. A long text shows its start and opens in full (onOpenNote).
 */
class MessageAdapter(
    private val activity: Activity,
    private val owner: LifecycleOwner,
    private val presenter: ChatPresenter,
    private val onOpenNote: (Message) -> Unit
) : ArrayAdapter<Message>(activity, R.layout.item_message) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: activity.layoutInflater.inflate(R.layout.item_message, parent, false)
        val message = getItem(position)!!
        val text = message.message.orEmpty()
        (view as LinearLayout).gravity = if (message.isSender) Gravity.END else Gravity.START

        view.findViewById<TextView>(R.id.tvMessage).text =
            if (text.length > LONG_TEXT) text.take(LONG_TEXT) + "\u2026" else text
        view.findViewById<View>(R.id.tvMore).apply {
            visibility = if (text.length > LONG_TEXT) View.VISIBLE else View.GONE
            setOnClickListener { onOpenNote(message) }
        }
        view.findViewById<TextView>(R.id.tvStatus).apply {
            // Any other status, such as 3, maps to 0, which hides the label; the same 0 check
            // guards setText, which needs a real string resource.
            val status = when (message.status) {
                0 -> R.string.chat_status_failed
                1 -> R.string.chat_status_sent
                2 -> R.string.chat_status_sending
                else -> 0
            }
            visibility = if (message.isSender && status != 0) View.VISIBLE else View.GONE
            if (status != 0) setText(status)
        }
        view.findViewById<TextView>(R.id.tvTranslated).apply {
            val translated = message.translated?.text
            visibility = if (translated.isNullOrEmpty()) View.GONE else View.VISIBLE
            this.text = translated
        }
        view.findViewById<TextView>(R.id.btnTranslate).apply {
            // Shown only on the other side's messages, only while no translation is stored, and
            // only when the presenter reports translation enabled.
            val translatable = !message.isSender && message.translated == null && presenter.isTranslationEnabled()
            visibility = if (translatable) View.VISIBLE else View.GONE
            // Stays disabled while the presenter lists this id as being translated, so a second
            // tap cannot start a second request for the same message.
            isEnabled = !presenter.translatingMessageIds.contains(message.id)
            setOnClickListener { translate(message) }
        }
        return view
    }

    private fun translate(message: Message) {
        presenter.translate(Locale.getDefault().language, message.message.orEmpty(), message.id)
            .observe(owner) { result ->
                val translated = result?.response
                // A null response leaves the message untranslated, so after the redraw the
                // Translate button shows and is enabled again.
                if (translated != null) message.translated = translated
                notifyDataSetChanged()
            }
        notifyDataSetChanged()
    }

    companion object {
        /** Longer texts are cut in the list and read in full in the note screen. */
        const val LONG_TEXT = 160
    }
}
