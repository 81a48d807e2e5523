/*
 * Opens its database at version 1 and creates a single-column user table when it is absent. No
 * upgrade steps are run.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The old unencrypted QUp.db; its user table holds the signed-in user as one JSON row. */
class LegacyQupHelper(context: Context) : SQLiteOpenHelper(context, "QUp.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS user (json TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
