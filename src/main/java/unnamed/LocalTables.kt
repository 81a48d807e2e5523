/*
 * Extension functions over an SQLCipher database that read and write the kv table and the id-keyed
 * JSON tables, sharing one Gson for encoding.
 */
package unnamed

import android.content.ContentValues
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.sqlcipher.database.SQLiteDatabase

/**
 * Small helpers the DAO objects share. Scalar values and whole models live in the kv table of
 * EncryptedDbHelper, one text value per key (models as Gson JSON); books, messages and receipts
 * have their own id-keyed tables holding one JSON row each.
 */
internal val localGson = Gson()

internal fun SQLiteDatabase.str(key: String): String? =
    rawQuery("SELECT v FROM kv WHERE k = ?", arrayOf(key)).use { if (it.moveToFirst()) it.getString(0) else null }

/**
 * A null value deletes the key, so reading it back gives null instead of a stored null.
 */
internal fun SQLiteDatabase.putStr(key: String, value: String?) {
    if (value == null) {
        remove(key)
        return
    }
    val values = ContentValues()
    values.put("k", key)
    values.put("v", value)
    insertWithOnConflict("kv", null, values, SQLiteDatabase.CONFLICT_REPLACE)
}

internal fun SQLiteDatabase.remove(vararg keys: String) {
    for (key in keys) delete("kv", "k = ?", arrayOf(key))
}

/**
 * Text other than "true", in any letter case, reads as false. Only a missing key gives the
 * default.
 */
internal fun SQLiteDatabase.flag(key: String, default: Boolean = false): Boolean = str(key)?.toBoolean() ?: default

internal fun SQLiteDatabase.putFlag(key: String, value: Boolean) = putStr(key, value.toString())

/**
 * The reified TypeToken keeps generic arguments, so a List type decodes with its element type.
 */
internal inline fun <reified T> SQLiteDatabase.obj(key: String): T? =
    str(key)?.let { localGson.fromJson<T>(it, object : TypeToken<T>() {}.type) }

internal fun SQLiteDatabase.putObj(key: String, value: Any?) = putStr(key, value?.let { localGson.toJson(it) })

/** JSON of the row with this id in an id-keyed table (books, messages, receipts). */
internal fun SQLiteDatabase.row(table: String, idColumn: String, id: String?): String? =
    rawQuery("SELECT json FROM $table WHERE $idColumn = ?", arrayOf(id)).use { if (it.moveToFirst()) it.getString(0) else null }

/** Updates the row in place (so its rowid and list position stay) or inserts it. */
internal fun SQLiteDatabase.putRow(table: String, idColumn: String, id: String, json: String, extra: ContentValues = ContentValues()) {
    val values = ContentValues(extra)
    values.put("json", json)
    // update returns the number of changed rows. Zero means the id is new, and only then is the id
    // column added and the row inserted with the extra values.
    if (update(table, values, "$idColumn = ?", arrayOf(id)) == 0) {
        values.put(idColumn, id)
        insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}

/**
 * Returns the first column of each result row as text, in query order, and an empty list when
 * nothing matches.
 */
internal fun SQLiteDatabase.rows(sql: String, vararg args: String): List<String> =
    rawQuery(sql, arrayOf(*args)).use { c ->
        val out = ArrayList<String>()
        while (c.moveToNext()) out.add(c.getString(0))
        out
    }
