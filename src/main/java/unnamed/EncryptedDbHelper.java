/*
 * Opens and owns the one encrypted database connection, creates its four tables on first open, and
 * reuses a single cached handle across calls. The passphrase is read from a private preferences
 * file; on first need it is generated as 32 random bytes written in hex. The database therefore
 * opens only with the key stored for this install, and a newly generated key would not open an
 * existing file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.security.SecureRandom;

/**
 * The encrypted database (SQLCipher) behind AppDataStore. The passphrase is made once per install
 * and kept in a private preferences file. Tables: kv holds settings and single models as text or
 * JSON; books, messages and receipts hold one JSON row per id.
 */
public final class EncryptedDbHelper extends SQLiteOpenHelper {
    private static final String NAME = "qup_secure.db";
    /**
     * onUpgrade does nothing, so raising this number leaves the existing tables as they are.
     */
    private static final int VERSION = 1;

    private final Context context;
    private SQLiteDatabase database;

    public EncryptedDbHelper(Context context) {
        super(context, NAME, null, VERSION);
        // The native libraries are loaded before any database can be opened.
        SQLiteDatabase.loadLibs(context);
        // Keeps the application context when there is one, so the helper does not hold on to an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE kv (k TEXT PRIMARY KEY, v TEXT)");
        db.execSQL("CREATE TABLE books (id TEXT PRIMARY KEY, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE messages (id TEXT PRIMARY KEY, book_id TEXT, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE receipts (book_id TEXT PRIMARY KEY, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized with reset, so opening and deleting cannot interleave. Only the first call pays
     * for opening and keying the database.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = getWritableDatabase(passphrase());
        }
        return database;
    }

    /** Closes and deletes the database; the next getDatabase() opens a new empty one. */
    public synchronized void reset() {
        // close() closes the helper's open database. The cached field is cleared next, so
        // getDatabase opens again instead of handing out the closed handle.
        close();
        database = null;
        // The passphrase stays in preferences, so the new empty database is keyed with the same
        // one.
        context.deleteDatabase(NAME);
    }

    private String passphrase() {
        SharedPreferences keys = context.getSharedPreferences("qup_secure_key", Context.MODE_PRIVATE);
        String key = keys.getString("passphrase", null);
        if (key == null) {
            // 32 random bytes become a 64-character lowercase hex string.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            key = hex.toString();
            // apply() writes in the background; the key in hand is what this open uses.
            keys.edit().putString("passphrase", key).apply();
        }
        return key;
    }
}
