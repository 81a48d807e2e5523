package unnamed

import java.io.Serializable

/** A booking's note for the driver; NoteActivity shows or edits its content. */
class BookInstructions(val bookId: String?, val title: String?, val content: String?) : Serializable
