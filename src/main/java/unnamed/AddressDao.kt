package unnamed

import net.sqlcipher.database.SQLiteDatabase

/** The home address and the frequent addresses. */
object AddressDao {
    private const val FREQUENT = "frequentAddresses"

    /** Puts the booking's pickup and destination first in the frequent addresses. */
    fun saveBookDetails(db: SQLiteDatabase, book: Book) {
        val added = listOfNotNull(book.pickup, book.destination)
        db.putObj(FREQUENT, added + getFrequentAddresses(db))
    }

    fun saveHomeAddress(db: SQLiteDatabase, address: String) = db.putStr("homeAddress", address)

    fun saveAddresses(db: SQLiteDatabase, home: Address2?, frequent: List<Address2>?) {
        db.putObj("homeAddressModel", home)
        db.putObj(FREQUENT, frequent ?: emptyList<Address2>())
    }

    fun getFrequentAddresses(db: SQLiteDatabase): List<Address2> = db.obj(FREQUENT) ?: emptyList()

    fun getAddresses(db: SQLiteDatabase): List<Address2> = listOfNotNull(db.obj<Address2>("homeAddressModel")) + getFrequentAddresses(db)
}
