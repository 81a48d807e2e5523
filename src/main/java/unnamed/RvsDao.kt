/*
 * Keeps an RVS setting object, an enabled flag and a level in the encrypted database under fixed
 * keys; clearing passes all three keys to remove together.
 */
package unnamed

import net.sqlcipher.database.SQLiteDatabase

/** RVS settings, enabled flag and level. */
object RvsDao {
    internal const val RVS_SETTING = "rvsSetting"

    fun getRvsSetting(db: SQLiteDatabase): RvsConfig? = db.obj(RVS_SETTING)
    fun saveRvsSetting(db: SQLiteDatabase, setting: RvsConfig) = db.putObj(RVS_SETTING, setting)
    fun clearRvsSettings(db: SQLiteDatabase) = db.remove(RVS_SETTING, "rvsEnabled", "rvsLevel")
    fun setRvsEnabled(db: SQLiteDatabase, enabled: Boolean) = db.putFlag("rvsEnabled", enabled)
    fun isRvsEnabled(db: SQLiteDatabase): Boolean = db.flag("rvsEnabled")
    /**
     * The level is stored as decimal text, so 3 is kept as "3".
     */
    fun setRvsLevel(db: SQLiteDatabase, level: Int) = db.putStr("rvsLevel", level.toString())
}
