/*
 * Keeps addresses in the database through putStr, putObj and obj: the home address as text and as
 * a Place, plus a list of frequent places.
 */
package unnamed

import net.sqlcipher.database.SQLiteDatabase

/** The home address and the frequent addresses. */
object AddressDao {
    private const val FREQUENT = "frequentAddresses"

    /** Puts the booking's pickup and destination first in the frequent addresses. */
    fun saveBookDetails(db: SQLiteDatabase, book: Book) {
        // Nulls are dropped and the new places go before the stored ones. With stored [A] and a
        // booking from P to D, the list becomes [P, D, A]. A place that is already stored is added
        // again, not moved.
        val added = listOfNotNull(book.pickup, book.destination)
        db.putObj(FREQUENT, added + getFrequentAddresses(db))
    }

    fun saveHomeAddress(db: SQLiteDatabase, address: String) = db.putStr("homeAddress", address)

    fun saveAddresses(db: SQLiteDatabase, home: Place?, frequent: List<Place>?) {
        db.putObj("homeAddressModel", home)
        db.putObj(FREQUENT, frequent ?: emptyList<Place>())
    }

    fun getFrequentAddresses(db: SQLiteDatabase): List<Place> = db.obj(FREQUENT) ?: emptyList()

    /**
     * The home Place comes first when it is stored, followed by the frequent ones.
     */
    fun getAddresses(db: SQLiteDatabase): List<Place> = listOfNotNull(db.obj<Place>("homeAddressModel")) + getFrequentAddresses(db)
}
