/*
 * Stores bookings and their chat messages in an SQLCipher database, each object as one Gson JSON
 * row keyed by its id. Messages also carry a book_id column so they can be found per booking.
 * Every single-field setter goes through edit or editMessage, which read the stored object, apply
 * a lambda and write the whole JSON back, so an unknown id makes them do nothing. Lists are read
 * with SQL ordered by rowid. A few loose string values (last booking note, support message, region
 * name, rating) are kept by key beside the tables.
 */
package unnamed

import android.content.ContentValues
import net.sqlcipher.database.SQLiteDatabase

/** Bookings (books table) and their chat messages (messages table), one JSON row each. */
object BookDao {
    /**
     * Key of the rating value that clearRatings removes; internal, so code elsewhere in the module
     * can use the same key.
     */
    internal const val RATING = "rating"

    /**
     * Serializes the whole booking with localGson and hands it to putRow for the books table's id
     * column, keyed by bookId; every setter in this object ends here.
     */
    private fun put(db: SQLiteDatabase, book: Book) = db.putRow("books", "id", book.bookId, localGson.toJson(book))

    /** Reads the stored booking, changes it and writes it back; unknown ids are ignored. */
    private fun edit(db: SQLiteDatabase, bookId: String, change: (Book) -> Unit) {
        val book = getBookById(db, bookId) ?: return
        change(book)
        // The whole changed object is written back, so fields the lambda does not touch keep their
        // stored values.
        put(db, book)
    }

    /**
     * Each query given here selects the json column, and each returned string is decoded into a
     * Book.
     */
    private fun books(db: SQLiteDatabase, sql: String, vararg args: String): List<Book> =
        db.rows(sql, *args).map { localGson.fromJson(it, Book::class.java) }

    /**
     * Writes the bookings one at a time through put; an empty list writes nothing.
     */
    fun saveBooks(db: SQLiteDatabase, books: List<Book>) = books.forEach { put(db, it) }
    fun updateBook(db: SQLiteDatabase, book: Book) = put(db, book)
    /**
     * Removes only the books row; the booking's messages stay in the messages table until
     * clearMessages runs.
     */
    fun deleteBook(db: SQLiteDatabase, book: Book) {
        db.delete("books", "id = ?", arrayOf(book.bookId))
    }

    fun deleteById(db: SQLiteDatabase, bookId: String) {
        db.delete("books", "id = ?", arrayOf(bookId))
    }

    /**
     * Returns null whenever row yields no JSON for the id.
     */
    fun getBookById(db: SQLiteDatabase, bookId: String?): Book? =
        db.row("books", "id", bookId)?.let { localGson.fromJson(it, Book::class.java) }

    /** Books in saving order, skipping skip rows. */
    fun getBookPage(db: SQLiteDatabase, skip: Int, limit: Int): List<Book> =
        books(db, "SELECT json FROM books ORDER BY rowid LIMIT ? OFFSET ?", limit.toString(), skip.toString())

    /** Newest first, skipping skip rows. */
    fun getBookHistory(db: SQLiteDatabase, skip: Int, limit: Int): List<Book> =
        books(db, "SELECT json FROM books ORDER BY rowid DESC LIMIT ? OFFSET ?", limit.toString(), skip.toString())

    /** Books at positions start (inclusive) to end (exclusive) in saving order. */
    fun getBookRange(db: SQLiteDatabase, start: Int, end: Int): List<Book> = getBookPage(db, start, maxOf(0, end - start))

    /**
     * Same as getBookPage: start is the number of rows skipped and len the page size, e.g. start
     * 20, len 10 gives the 21st to 30th rows.
     */
    fun getBookSummaries(db: SQLiteDatabase, start: Int, len: Int): List<Book> = getBookPage(db, start, len)

    /**
     * Decodes every stored booking to read its flag; true if at least one is not cancelled, false
     * on an empty table.
     */
    fun hasActiveBooks(db: SQLiteDatabase): Boolean = books(db, "SELECT json FROM books").any { !it.isCancelled }

    /**
     * Only sets the flag; the row stays in the table, unlike deleteBook.
     */
    fun cancelBook(db: SQLiteDatabase, bookId: String) = edit(db, bookId) { it.isCancelled = true }
    fun setBookStatus(db: SQLiteDatabase, bookId: String, status: Int) = edit(db, bookId) { it.status = status }
    fun setBookAvailable(db: SQLiteDatabase, bookId: String, available: Boolean) = edit(db, bookId) { it.isAvailable = available }
    fun setBookFlag(db: SQLiteDatabase, bookId: String, flag: Boolean) = edit(db, bookId) { it.isFlag = flag }
    fun setBookVisible(db: SQLiteDatabase, bookId: String, visible: Boolean) = edit(db, bookId) { it.isVisible = visible }
    fun setBookRead(db: SQLiteDatabase, bookId: String, read: Boolean) = edit(db, bookId) { it.isRead = read }
    fun setBookProgress(db: SQLiteDatabase, bookId: String, progress: Int) = edit(db, bookId) { it.progress = progress }
    /**
     * Both values change in one edit, so they are written in a single put.
     */
    fun setBookEta(db: SQLiteDatabase, bookId: String, eta: Int, bookEta: BookEta) = edit(db, bookId) {
        it.eta = eta
        it.bookETA = bookEta
    }
    fun setBookDestination(db: SQLiteDatabase, bookId: String, destination: Place) = edit(db, bookId) { it.destination = destination }
    fun setBookGeo(db: SQLiteDatabase, bookId: String, geo: Place?) = edit(db, bookId) { it.geo = geo }
    fun setBookLocations(db: SQLiteDatabase, bookId: String, locations: List<Place>) = edit(db, bookId) { it.locations = locations }
    fun setBookDetails(db: SQLiteDatabase, bookId: String, earnings: Int, tripId: String?, bookingStatus: String?) = edit(db, bookId) {
        it.earnings = earnings
        it.tripId = tripId
        it.bookingStatus = bookingStatus
    }

    /** Keeps the note on the booking and as the last note written. */
    fun saveBookingNote(db: SQLiteDatabase, bookId: String, note: String) {
        edit(db, bookId) { it.note = note }
        // The note is kept under bookingNote even when the booking id is unknown and edit did
        // nothing, so getBookingNote still returns it.
        db.putStr("bookingNote", note)
    }

    /**
     * Only the last note written is kept; clearBookCache removes it.
     */
    fun getBookingNote(db: SQLiteDatabase): String? = db.str("bookingNote")

    /**
     * Besides the JSON, book_id is passed as an extra column so getBookMessages can filter by
     * booking in SQL instead of decoding every row.
     */
    private fun putMessage(db: SQLiteDatabase, message: Message) {
        val extra = ContentValues()
        extra.put("book_id", message.bookId)
        db.putRow("messages", "id", message.id, localGson.toJson(message), extra)
    }

    private fun editMessage(db: SQLiteDatabase, messageId: String, change: (Message) -> Unit) {
        // Messages are looked up by id alone; an unknown id returns before change runs.
        val message = db.row("messages", "id", messageId)?.let { localGson.fromJson(it, Message::class.java) } ?: return
        change(message)
        putMessage(db, message)
    }

    fun saveMessages(db: SQLiteDatabase, messages: List<Message>) = messages.forEach { putMessage(db, it) }

    /**
     * The caller's object gets the given bookId before saving, so its JSON and its book_id column
     * name the same booking.
     */
    fun saveBookMessage(db: SQLiteDatabase, message: Message, bookId: String) {
        message.bookId = bookId
        putMessage(db, message)
    }

    /**
     * Identical to saveBookMessage.
     */
    fun updateBookMessage(db: SQLiteDatabase, message: Message, bookId: String) = saveBookMessage(db, message, bookId)

    /**
     * Returns a mutable ArrayList in rowid order; a booking with no messages gives an empty list.
     */
    fun getBookMessages(db: SQLiteDatabase, bookId: String): ArrayList<Message> =
        db.rows("SELECT json FROM messages WHERE book_id = ? ORDER BY rowid", bookId)
            .mapTo(ArrayList()) { localGson.fromJson(it, Message::class.java) }

    fun setMessagesStatus(db: SQLiteDatabase, messageId: String, status: Int) = editMessage(db, messageId) { it.status = status }
    fun setMessagesRead(db: SQLiteDatabase, messageId: String, read: Int) = editMessage(db, messageId) { it.read = read }
    fun setTranslatedMessage(db: SQLiteDatabase, messageId: String, translated: TranslatedMessage) =
        editMessage(db, messageId) { it.translated = translated }

    /**
     * Only read here; nothing in this object writes supportMessage or regionName.
     */
    fun getSupportMessage(db: SQLiteDatabase): String? = db.str("supportMessage")
    fun getRegionName(db: SQLiteDatabase): String? = db.str("regionName")

    fun clearBooks(db: SQLiteDatabase) {
        // A null where-clause deletes every row of the table.
        db.delete("books", null, null)
    }

    /** Drops the bookings with their messages and the last booking note. */
    fun clearBookCache(db: SQLiteDatabase) {
        clearBooks(db)
        // Messages go too, since deleteBook and clearBooks leave them behind.
        clearMessages(db)
        db.remove("bookingNote")
    }

    fun clearMessages(db: SQLiteDatabase) {
        db.delete("messages", null, null)
    }

    fun clearRatings(db: SQLiteDatabase) = db.remove(RATING)
}
