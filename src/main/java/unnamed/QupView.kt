/*
 * Turns each ItemModel of the package form into a field that knows its value and validity and can
 * save and restore itself. The factory object picks the subclass from componentType. Every field
 * reports edits through one handler as an (event type, value) pair. data() writes a field under
 * its fieldKey, and bind() reads it back from such a list by the same key.
 */
package unnamed

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File

/**
 * One field of the package form built from its ItemModel. data() is the value as the order keeps
 * it: {"fieldKey", "title", "fieldValue"}; bind() restores it from a stop's saved values.
 */
abstract class QupView(val item: ItemModel, val context: Context) {
    abstract val view: View
    /**
     * Only one handler; setting another replaces it, and until one is set events are dropped.
     */
    private var handler: ((Pair<ItemEventType, Any?>) -> Any)? = null

    /**
     * The rules' fieldKey, else the title, else ""; two items with the same title and no rules
     * share a key, and bind restores the first match into both.
     */
    val fieldKey: String get() = item.rules?.fieldKey ?: item.title.orEmpty()

    fun setEventHandler(handler: (Pair<ItemEventType, Any?>) -> Any) {
        this.handler = handler
    }

    protected fun fire(type: ItemEventType, value: Any?) {
        handler?.invoke(Pair(type, value))
    }

    /**
     * isValid treats null, "" and false alike as no value, so a required unticked box is invalid.
     */
    abstract fun value(): Any?
    protected abstract fun restore(value: Any?)

    /** A required field needs a value. */
    open fun isValid(): Boolean = item.rules?.required != true || value().let { it != null && it != "" && it != false }

    fun bind(saved: ArrayList<HashMap<String, Any>>?, item: ItemModel) {
        // No saved list, or no entry with this key, leaves the field as it is.
        saved?.firstOrNull { it["fieldKey"] == fieldKey }?.let { restore(it["fieldValue"]) }
    }

    open fun data(): HashMap<String, Any> = hashMapOf<String, Any>("fieldKey" to fieldKey, "title" to item.title.orEmpty()).apply {
        // A null value leaves fieldValue out: a blank text field saves only fieldKey and title.
        value()?.let { put("fieldValue", it) }
    }
}

/** A text field. */
class TextRow(item: ItemModel, context: Context) : QupView(item, context) {
    private val edit = EditText(context).apply {
        hint = item.title
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Fires on every change, restore's setText included, with the untrimmed text.
            override fun afterTextChanged(s: Editable?) = fire(ItemEventType.CHANGE, s?.toString())
        })
    }
    override val view: View = edit
    /**
     * Trimmed, and blank becomes null, so "  " counts as empty for isValid and data.
     */
    override fun value(): Any? = edit.text.toString().trim().takeIf { it.isNotEmpty() }
    override fun restore(value: Any?) = edit.setText(value?.toString())
}

/** A tick box; its state is also the item's isSelected. */
class CheckRow(item: ItemModel, context: Context) : QupView(item, context) {
    private val box = CheckBox(context).apply {
        text = item.title
        // Set before the listener is attached, so this first state fires no event.
        isChecked = item.isSelected
        setOnCheckedChangeListener { _, checked ->
            item.isSelected = checked
            fire(ItemEventType.CLICK, checked)
        }
    }
    override val view: View = box
    override fun value(): Any? = box.isChecked
    override fun restore(value: Any?) {
        // Only a Boolean true ticks the box; a change here also updates isSelected and fires CLICK
        // through the listener.
        box.isChecked = value == true
    }
}

/** Photos of the package: local files until uploaded, then their URLs. A tap asks for a photo. */
class UploadRow(item: ItemModel, context: Context) : QupView(item, context) {
    /**
     * Mixes File objects added here with URL strings set or restored.
     */
    private val files = ArrayList<Any>()
    private val count = TextView(context)
    override val view: View = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        addView(Button(context).apply {
            text = item.title
            setOnClickListener { fire(ItemEventType.CLICK, null) }
        })
        addView(count)
    }

    fun addFile(file: File) {
        files.add(file)
        show()
        // Hands the handler the live list, not a copy.
        fire(ItemEventType.CHANGE, files)
    }

    fun setFiles(urls: ArrayList<String>) {
        files.clear()
        files.addAll(urls)
        show()
    }

    private fun show() {
        count.text = files.size.toString()
    }

    override fun value(): Any? = ArrayList(files).takeIf { it.isNotEmpty() }
    override fun isValid(): Boolean = item.rules?.required != true || files.isNotEmpty()

    @Suppress("UNCHECKED_CAST")
    override fun restore(value: Any?) {
        // A value that is not a List empties the field.
        files.clear()
        (value as? List<Any>)?.let { files.addAll(it) }
        show()
    }

    /**
     * Unlike the base class, fieldValue is always written, as an empty list when there are no
     * files.
     */
    override fun data(): HashMap<String, Any> = super.data().apply { put("fieldValue", ArrayList(files)) }
}

/** The view for an item by its componentType. */
object QupViewFactory {
    /**
     * Any other componentType, null included, gives a text field.
     */
    @JvmStatic
    fun createView(item: ItemModel, context: Context): QupView = when (item.componentType) {
        "upload-images-row" -> UploadRow(item, context)
        "checkbox", "switch", "toggle" -> CheckRow(item, context)
        else -> TextRow(item, context)
    }
}
