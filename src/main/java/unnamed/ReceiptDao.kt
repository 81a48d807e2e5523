/*
 * Reads, writes and deletes booking receipts as JSON rows of the receipts table, keyed by book_id
 * and converted with localGson.
 */
package unnamed

import net.sqlcipher.database.SQLiteDatabase

/** One receipt per booking, in the receipts table. */
object ReceiptDao {
    /**
     * No row for the id gives null.
     */
    fun getBookReceipt(db: SQLiteDatabase, bookId: String): BookingAddress? =
        db.row("receipts", "book_id", bookId)?.let { localGson.fromJson(it, BookingAddress::class.java) }

    fun saveReceipt(db: SQLiteDatabase, receipt: BookingAddress) =
        db.putRow("receipts", "book_id", receipt.bookId, localGson.toJson(receipt))

    fun deleteReceipt(db: SQLiteDatabase, bookId: String) {
        db.delete("receipts", "book_id = ?", arrayOf(bookId))
    }
}
