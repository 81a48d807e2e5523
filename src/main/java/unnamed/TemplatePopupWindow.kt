/*
 * A full-width popup with a keyboard button above a list of preset messages. setupView must run
 * before showTemplates, and isTemplatesShown tracks every show and hide.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import com.qupworld.coastcab.R

/**
 * The preset messages, as a panel at the bottom of the anchor's window (where the keyboard would be).
 * A tap on one sends it (onSelect) and tells the listener; the keyboard button asks to go back to typing.
 */
class TemplatePopupWindow(
    private val anchor: View,
    private val templates: ArrayList<String>,
    private val onSelect: (String) -> Unit
) : PopupWindow(anchor.context) {

    interface Listener {
        fun onItemSelected(position: Int)
        fun onOpen()
    }

    /**
     * Optional; without a listener, a tap still calls onSelect.
     */
    private var listener: Listener? = null

    /** The panel was asked for and not hidden since. */
    var isTemplatesShown = false
        private set

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Builds the content afresh on each call, replacing the previous view.
     */
    fun setupView() {
        val context = anchor.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(ImageView(context).apply {
            id = R.id.imvTemplateKeyboard
            setImageResource(R.drawable.ic_keyboard)
            // Only the listener reacts to the keyboard button; the popup stays open.
            setOnClickListener { listener?.onOpen() }
        })
        root.addView(ListView(context).apply {
            id = R.id.lvTemplates
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, templates)
            setOnItemClickListener { _, _, position, _ ->
                onSelect(templates[position])
                listener?.onItemSelected(position)
            }
        })
        contentView = root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = false
    }

    fun showTemplates() {
        isTemplatesShown = true
        // Calling again while the popup is shown only sets the flag.
        if (!isShowing) showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
    }

    fun hideTemplates() {
        isTemplatesShown = false
        if (isShowing) dismiss()
    }

    /**
     * Overridden so that any dismissal, including one started elsewhere, clears the flag.
     */
    override fun dismiss() {
        isTemplatesShown = false
        super.dismiss()
    }
}
