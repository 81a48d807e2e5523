/*
 * Reads and writes the user's account data in the SQLCipher database through key-based helpers,
 * and mirrors a few values into SharedPreferences. The whole User is stored as one object under
 * "user"; most getters load it again and read a single field, giving null, false, 0 or an empty
 * collection when nothing is stored. Cards are kept as one list under "cards", and every change
 * loads that list, edits it and writes it back whole. The default card's local token is also kept
 * in prefs. readLegacyUser reads a user row from a plain SQLite database.
 */
package unnamed

import android.content.SharedPreferences
import net.sqlcipher.database.SQLiteDatabase

/** The signed-in user, the session, the local token and the stored cards. */
object UserInfoDao {
    private const val USER = "user"
    private const val CARDS = "cards"
    private const val LOCAL_TOKEN = "localToken"
    private const val DEFAULT_CARD = "defaultCardToken"

    fun readLegacyUser(legacyDb: android.database.sqlite.SQLiteDatabase): User? =
        legacyDb.rawQuery("SELECT json FROM user LIMIT 1", null).use {
            // Only the first row's json column is parsed. An empty table gives null, and use
            // closes the cursor either way.
            if (it.moveToFirst()) localGson.fromJson(it.getString(0), User::class.java) else null
        }

    /**
     * Saving and updating write the same key, so both replace any user already stored.
     */
    fun saveUserInfo(db: SQLiteDatabase, user: User) = db.putObj(USER, user)

    fun updateUserInfo(db: SQLiteDatabase, user: User) = db.putObj(USER, user)

    fun getUserInfo(db: SQLiteDatabase): User? = db.obj(USER)

    /**
     * Drops the user object together with the stored userId and userRole keys.
     */
    fun clearUserInfo(db: SQLiteDatabase) = db.remove(USER, "userId", "userRole")

    /**
     * Drops the local token and session token keys; any copy of the token in prefs is left alone.
     */
    fun clearSession(db: SQLiteDatabase) = db.remove(LOCAL_TOKEN, "sessionToken")

    fun getLoggedInUserId(db: SQLiteDatabase): String? = getUserInfo(db)?.userId

    /**
     * A stored userId string wins; otherwise the id comes from the stored user.
     */
    fun getUserId(db: SQLiteDatabase): String? = db.str("userId") ?: getLoggedInUserId(db)

    fun setUserId(db: SQLiteDatabase, id: String?) = db.putStr("userId", id)

    fun getUserEmail(db: SQLiteDatabase): String? = getUserInfo(db)?.profile?.email

    fun getUserRole(db: SQLiteDatabase): String? = db.str("userRole")

    fun setUserRole(db: SQLiteDatabase, role: String?) = db.putStr("userRole", role)

    fun getUserProfile(db: SQLiteDatabase): User.Profile? = getUserInfo(db)?.profile

    fun getUserAttributes(db: SQLiteDatabase): HashMap<String, String> = db.obj("userAttributes") ?: HashMap()

    /**
     * Returns 0 or 1, since at most one user is kept, under a single key.
     */
    fun getUserCount(db: SQLiteDatabase): Int = if (getUserInfo(db) == null) 0 else 1

    /**
     * The profile counts as complete only when both the first name and the e-mail are non-empty;
     * no profile counts as incomplete.
     */
    fun isProfileComplete(db: SQLiteDatabase): Boolean =
        getUserProfile(db)?.let { !it.firstName.isNullOrEmpty() && !it.email.isNullOrEmpty() } ?: false

    fun isPhoneVerified(db: SQLiteDatabase): Boolean = getUserProfile(db)?.isPhoneVerified ?: false

    fun getFrequentTrips(db: SQLiteDatabase): ArrayList<User.Trip> = getUserInfo(db)?.frequentTrips ?: ArrayList()

    fun getFavoriteRoutes(db: SQLiteDatabase): List<FrequentAddress> = getUserInfo(db)?.favoriteRoutes ?: emptyList()

    fun savePaymentInfo(db: SQLiteDatabase, model: CardListResponse) = db.putObj("paymentInfo", model)

    fun getPaymentInfo(db: SQLiteDatabase): CardListResponse? = db.obj("paymentInfo")

    internal fun cards(db: SQLiteDatabase): ArrayList<PaymentCard> = db.obj(CARDS) ?: ArrayList()

    /** Replaces the stored cards; the default card's token is kept in prefs as well. */
    fun saveCards(db: SQLiteDatabase, prefs: SharedPreferences, cards: ArrayList<PaymentCard>,
                  paymentClearanceHouses: List<String>?, defaultPaymentMethod: String?) {
        db.putObj(CARDS, cards)
        db.putObj("paymentClearanceHouses", paymentClearanceHouses)
        db.putStr("defaultPaymentMethod", defaultPaymentMethod)
        // Stores the token of the first card flagged default; when there is none, the null value
        // removes the prefs entry.
        prefs.edit().putString(DEFAULT_CARD, cards.firstOrNull { it.isDefaultCard }?.localToken).apply()
    }

    /** Adds the card (or replaces the one with the same local token); format is its token format. */
    fun saveCreditCard(db: SQLiteDatabase, prefs: SharedPreferences, card: PaymentCard, format: String?) {
        val cards = cards(db)
        // Removing by local token before adding keeps one card per token, and the replacement goes
        // to the end of the list.
        cards.removeAll { it.localToken == card.localToken }
        cards.add(card)
        db.putObj(CARDS, cards)
        db.putStr("cardFormat", format)
        // A non-default card leaves the prefs token as it was, even if this card's token was
        // stored there before.
        if (card.isDefaultCard) prefs.edit().putString(DEFAULT_CARD, card.localToken).apply()
    }

    fun removeCreditCard(db: SQLiteDatabase, card: PaymentCard) {
        val cards = cards(db)
        cards.removeAll { it.localToken == card.localToken }
        db.putObj(CARDS, cards)
    }

    fun hasCreditCard(db: SQLiteDatabase, prefs: SharedPreferences, card: PaymentCard): Boolean =
        card.localToken != null && (card.localToken == prefs.getString(DEFAULT_CARD, null) || cards(db).any { it.localToken == card.localToken })

    /** The stored cards; required puts the card getSelectedCard(true) picks first. */
    fun getCardList(db: SQLiteDatabase, required: Boolean): ArrayList<PaymentCard> {
        val cards = cards(db)
        // When no card is selected, the list is returned in its stored order.
        val selected = getSelectedCard(db, required) ?: return cards
        cards.remove(selected)
        cards.add(0, selected)
        return cards
    }

    /** The default card; when required and none is marked default, the first card. */
    fun getSelectedCard(db: SQLiteDatabase, required: Boolean): PaymentCard? {
        val cards = cards(db)
        // required matters only when no card is flagged default; an empty list gives null either
        // way.
        return cards.firstOrNull { it.isDefaultCard } ?: if (required) cards.firstOrNull() else null
    }

    /**
     * With required true and no default card, this is false even though a card is returned.
     */
    fun isCardDefault(db: SQLiteDatabase, required: Boolean): Boolean = getSelectedCard(db, required)?.isDefaultCard ?: false

    fun hasCardOnFile(db: SQLiteDatabase): Boolean = cards(db).isNotEmpty()

    fun hasDefaultCard(db: SQLiteDatabase): Boolean = cards(db).any { it.isDefaultCard }

    /**
     * A missing or non-numeric value reads as 0.
     */
    fun getCardIndex(db: SQLiteDatabase): Int = db.str("cardIndex")?.toIntOrNull() ?: 0

    fun setCardIndex(db: SQLiteDatabase, index: Int?) = db.putStr("cardIndex", index?.toString())

    fun setCardCountChanged(db: SQLiteDatabase, changed: Boolean) = db.putFlag("cardCountChanged", changed)

    /** Keeps the token in the database and, when inPrefs, in prefs too. */
    @JvmOverloads
    fun saveLocalToken(db: SQLiteDatabase, prefs: SharedPreferences, token: String, inPrefs: Boolean = true) {
        db.putStr(LOCAL_TOKEN, token)
        // With inPrefs false, any earlier copy in prefs stays in place.
        if (inPrefs) prefs.edit().putString(LOCAL_TOKEN, token).apply()
    }

    /** Replaces the token in the database and drops any copy in prefs. */
    fun updateLocalToken(db: SQLiteDatabase, prefs: SharedPreferences, token: String) {
        db.putStr(LOCAL_TOKEN, token)
        prefs.edit().remove(LOCAL_TOKEN).apply()
    }

    fun getLocalToken(db: SQLiteDatabase): String? = db.str(LOCAL_TOKEN)

    /**
     * An empty token counts as absent.
     */
    fun isLocalTokenExists(db: SQLiteDatabase): Boolean = !getLocalToken(db).isNullOrEmpty()

    fun setCorporateId(db: SQLiteDatabase, corporateId: String, corporateBookingEnabled: Int) {
        val corporate = User.Corporate()
        corporate.corporateId = corporateId
        corporate.corporateBookingEnabled = corporateBookingEnabled
        // Stored as one object under CORPORATE, so a later call replaces it.
        db.putObj(CORPORATE, corporate)
    }

    internal const val CORPORATE = "corporate"

    /**
     * setFleetLanguage and setLanguage write the same "language" key, so the latest call wins.
     */
    fun setFleetLanguage(db: SQLiteDatabase, language: String?) = db.putStr("language", language)

    fun setLanguage(db: SQLiteDatabase, language: String) = db.putStr("language", language)

    fun getFleetCodeCache(db: SQLiteDatabase): String? = db.str("fleetId")

    /**
     * Reads 0 when no version was saved or the saved value does not parse.
     */
    fun getSavedVersion(db: SQLiteDatabase): Int = db.str("savedVersion")?.toIntOrNull() ?: 0

    fun setSavedVersion(db: SQLiteDatabase, version: Int) = db.putStr("savedVersion", version.toString())
}
