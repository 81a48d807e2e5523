/*
 * A popup with a state label and Send and Cancel buttons, built by setupView; until that runs, the
 * window has no content and the label cannot change. startRecord shows the window if needed, marks
 * recording and tells the listener state 1; stopRecord tells it 0. Each button calls its callback
 * and then asks the listener to dismiss.
 */
package unnamed

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.qupworld.coastcab.R

/**
 * The voice-note panel at the bottom of the anchor's window. startRecord() opens it and starts a
 * recording (onStart); Send hands the recording on (onSend), Cancel drops it (onCancel).
 */
class RecordPopupWindow(
    private val anchor: View,
    private val onStart: () -> Unit,
    private val onSend: () -> Unit,
    private val onCancel: () -> Unit
) : PopupWindow(anchor.context) {

    interface Listener {
        fun onMicStateChanged(state: Int)
        fun onDismissRequested()
    }

    /**
     * Optional; every call to it is skipped when none is set.
     */
    private var listener: Listener? = null
    /**
     * Set only in setupView; showState checks it, so a state change before that does not throw.
     */
    private lateinit var tvState: TextView

    var isRecording = false
        private set

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setupView() {
        val context = anchor.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        tvState = TextView(context).apply { id = R.id.tvRecordState }
        root.addView(tvState)
        root.addView(Button(context).apply {
            id = R.id.btnRecordSend
            setText(R.string.record_send)
            setOnClickListener {
                // Stopping before onSend means the recording has ended when it is handed on.
                stopRecord()
                onSend()
                listener?.onDismissRequested()
            }
        })
        root.addView(Button(context).apply {
            id = R.id.btnRecordCancel
            setText(android.R.string.cancel)
            setOnClickListener {
                onCancel()
                listener?.onDismissRequested()
            }
        })
        contentView = root
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        showState()
    }

    fun startRecord() {
        // Already showing: no second show.
        if (!isShowing) showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        isRecording = true
        showState()
        onStart()
        listener?.onMicStateChanged(1)
    }

    fun stopRecord() {
        // A second stop is a no-op, so the listener hears 0 once per recording.
        if (!isRecording) return
        isRecording = false
        showState()
        listener?.onMicStateChanged(0)
    }

    /** Back to idle, nothing recorded. */
    fun reset() {
        // Unlike stopRecord, this tells the listener nothing.
        isRecording = false
        showState()
    }

    private fun showState() {
        if (::tvState.isInitialized) tvState.setText(if (isRecording) R.string.record_recording else R.string.record_idle)
    }
}
