package com.ralvalix.pegasus.ui.note

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.qupworld.coastcab.R
import unnamed.BookInstructions

/** A booking note in full; "view" mode shows it read-only. */
class NoteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.note_activity)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val note = intent.getSerializableExtra(EXTRA_NOTE) as BookInstructions?
        findViewById<TextView>(R.id.tvNoteContent).text = note?.content.orEmpty()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        const val EXTRA_NOTE = "note"
        const val EXTRA_MODE = "mode"

        @JvmStatic
        fun newIntent(activity: Activity, note: BookInstructions, mode: String): Intent =
            Intent(activity, NoteActivity::class.java).putExtra(EXTRA_NOTE, note).putExtra(EXTRA_MODE, mode)
    }
}
