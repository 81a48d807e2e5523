/*
 * Shows a note in a length-capped, counted text field. In edit mode, Done returns the field's text
 * to the caller as the activity result. Callers build the launch intent with newIntent, which
 * fills the two extras that onCreate reads back.
 */
package com.ralvalix.pegasus.ui.note

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.qupworld.coastcab.R
import unnamed.BookInstructions
import unnamed.NoteLengthCounter
import unnamed.ViewUtils

/**
 * A booking's note (or a chat message's text): mode "view" shows it, mode "edit" lets the rider
 * change it (at most 1000 characters) and hands it back under EXTRA_NOTE.
 */
class NoteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.note_act)
        setTitle(R.string.note)
        val edtNote = findViewById<EditText>(R.id.edtNote)
        val tvLength = findViewById<TextView>(R.id.tvLength)
        val btnDone = findViewById<Button>(R.id.btnDone)
        val counter = NoteLengthCounter(tvLength, edtNote)
        // The filter is installed before setText, so an incoming note longer than 1000 characters
        // is cut to 1000 when it is shown.
        edtNote.filters = arrayOf(InputFilter.LengthFilter(1000))
        // Registered before the text is set, so the counter also sees the initial note and not
        // only the rider's edits.
        ViewUtils.setTextChangeListener(edtNote) { counter.invoke(it) }
        edtNote.setText(intent.getStringExtra(EXTRA_NOTE) ?: "")
        // Any other mode, or none at all, leaves the screen read-only with no way to return a
        // result.
        if (intent.getStringExtra(EXTRA_MODE) == "edit") {
            btnDone.setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_NOTE, edtNote.text.toString()))
                finish()
            }
        } else {
            edtNote.isEnabled = false
            btnDone.visibility = View.GONE
        }
    }

    companion object {
        const val EXTRA_NOTE = "note"
        const val EXTRA_MODE = "mode"

        /**
         * A null instructions content puts a null extra, which onCreate then reads as an empty
         * note.
         */
        @JvmStatic
        fun newIntent(context: Context, instructions: BookInstructions, mode: String): Intent =
            Intent(context, NoteActivity::class.java)
                .putExtra(EXTRA_NOTE, instructions.content?.toString())
                .putExtra(EXTRA_MODE, mode)
    }
}
