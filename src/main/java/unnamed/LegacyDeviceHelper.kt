/*
 * Opens device.db at version 1 and reads every row of its device table into one JSON object
 * string.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.google.gson.JsonObject

/** The old unencrypted device.db: device settings as key/value rows. */
class LegacyDeviceHelper(context: Context) : SQLiteOpenHelper(context, "device.db", null, 1) {
    /**
     * IF NOT EXISTS leaves an existing table and its rows as they are.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS device (k TEXT PRIMARY KEY, v TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        /** All rows of the device table as one JSON object string, "{}" when there are none. */
        fun readLegacyDeviceData(db: SQLiteDatabase): String {
            val out = JsonObject()
            // k is the primary key, so no key repeats. A null v is added as JSON null.
            db.rawQuery("SELECT k, v FROM device", null).use { c ->
                while (c.moveToNext()) out.addProperty(c.getString(0), c.getString(1))
            }
            return out.toString()
        }
    }
}
