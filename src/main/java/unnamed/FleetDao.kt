/*
 * Reads and writes fleet, server, device and session values in the kv table of the encrypted
 * database, one key per value. It works through extensions on SQLiteDatabase: str/putStr for text,
 * flag/putFlag for booleans, obj/putObj for objects and arrays, and remove. Values written as a
 * list with putObj are read back as an Array<String>. The save functions write groups of keys, and
 * the clear functions remove groups of them. Callers pass the database handle on every call.
 */
package unnamed

import com.google.gson.JsonObject
import net.sqlcipher.database.SQLiteDatabase

/** Fleet, server, device and session values, each under its own kv key. */
object FleetDao {
    /**
     * Internal, so other data-access code in this module can use the same keys.
     */
    internal const val SERVER_URL = "serverUrl"
    internal const val RECENT_SERVERS = "recentServers"
    internal const val DOMAIN_CONFIG = "domainConfig"
    internal const val FLEET_ID = "fleetId"
    private const val FLEET_SETTING = "fleetSetting"
    private const val DEVICE_SETTINGS = "deviceSettings"

    /** Copies the legacy device rows (a JSON object of strings) into the kv table. */
    fun migrateDeviceData(db: SQLiteDatabase, deviceData: String?) {
        // Null or empty input leaves the table untouched, and so does a body that Gson parses to
        // null.
        if (deviceData.isNullOrEmpty()) return
        val values = localGson.fromJson(deviceData, JsonObject::class.java) ?: return
        for ((key, value) in values.entrySet()) {
            // Each top-level key is stored under its own name, so a legacy key with the same name
            // as one used here replaces its value. JSON null is stored as null, and numbers and
            // booleans are stored as their text. asString throws on a nested object, so only flat
            // objects migrate.
            db.putStr(key, if (value.isJsonNull) null else value.asString)
        }
    }

    fun getTokenMapProvider(db: SQLiteDatabase): String? = db.str("tokenMapProvider")
    fun saveTokenMapProvider(db: SQLiteDatabase, value: String) = db.putStr("tokenMapProvider", value)
    fun getDeviceId(db: SQLiteDatabase): String? = db.str("deviceId")
    fun setDeviceId(db: SQLiteDatabase, id: String) = db.putStr("deviceId", id)
    /**
     * The corporate id comes from the corporate object saved under UserInfoDao's key, not from a
     * kv entry of its own.
     */
    fun getCorporateId(db: SQLiteDatabase): String? = db.obj<User.Corporate>(UserInfoDao.CORPORATE)?.corporateId
    fun getRegion(db: SQLiteDatabase): String? = db.str("region")
    fun getFleetName(db: SQLiteDatabase): String? = db.str("fleetName")
    fun getNickname(db: SQLiteDatabase): String? = db.str("nickname")
    fun getDeviceToken(db: SQLiteDatabase): String? = db.str("deviceToken")
    fun getFleetRegion(db: SQLiteDatabase): String? = db.str("fleetRegion")
    fun getRegionCode(db: SQLiteDatabase): String? = db.str("regionCode")
    fun getSessionToken(db: SQLiteDatabase): String? = db.str("sessionToken")
    fun setSessionToken(db: SQLiteDatabase, token: String) = db.putStr("sessionToken", token)
    fun getDeviceName(db: SQLiteDatabase): String? = db.str("deviceName")
    fun getServerName(db: SQLiteDatabase): String? = db.str("serverName")
    /**
     * A missing key reads as an empty array, never null; the same holds for the two token lists
     * below.
     */
    fun getSavedServers(db: SQLiteDatabase): Array<String> = db.obj("savedServers") ?: emptyArray()
    fun getSavedTokens(db: SQLiteDatabase): Array<String> = db.obj("sessionTokens") ?: emptyArray()
    fun getSavedTokensList(db: SQLiteDatabase): Array<String> = db.obj("savedTokensList") ?: emptyArray()

    /** [clientId, clientSecret] as saveServerConfig stored them. */
    fun getDeviceSettings(db: SQLiteDatabase): Array<String> = db.obj(DEVICE_SETTINGS) ?: emptyArray()

    fun getFleetSession(db: SQLiteDatabase): FleetSession? = db.obj("fleetSession")
    fun getRegionSettings(db: SQLiteDatabase): RegionSettings? = db.obj("regionSettings")

    /** The fleet settings saved for this fleet code and server, or null. */
    fun getFleetSetting(db: SQLiteDatabase, fleetCode: String, server: String): FleetResponse? =
        db.obj<FleetResponse>(FLEET_SETTING)?.takeIf { it.fleetCode == fleetCode && it.server == server }

    /**
     * True once anything is stored under the setting key, whatever fleet it belongs to; the raw
     * text is checked without parsing.
     */
    fun isFleetConfigured(db: SQLiteDatabase): Boolean = db.str(FLEET_SETTING) != null
    fun isFleetChanged(db: SQLiteDatabase): Boolean = db.flag("fleetUpdated")
    fun setFleetUpdated(db: SQLiteDatabase, updated: Boolean) = db.putFlag("fleetUpdated", updated)
    fun isCardSaved(db: SQLiteDatabase): Boolean = db.flag("cardSaved")
    fun setCardSaved(db: SQLiteDatabase, saved: Boolean) = db.putFlag("cardSaved", saved)
    fun isSubscribed(db: SQLiteDatabase): Boolean = db.flag("subscribed")
    fun isOptedOut(db: SQLiteDatabase): Boolean = db.flag("optedOut")

    fun saveLoginPhone(db: SQLiteDatabase, phoneNumber: String, country: String) {
        db.putStr("phoneNumber", phoneNumber)
        db.putStr("phoneCountry", country)
    }

    /**
     * Stored as one JSON object under BookDao's rating key.
     */
    fun saveRating(db: SQLiteDatabase, rating: Int, ratingType: Int, comment: String, ratingId: String) =
        db.putObj(BookDao.RATING, mapOf("rating" to rating, "ratingType" to ratingType, "comment" to comment, "ratingId" to ratingId))

    fun saveNumber(db: SQLiteDatabase, number: String) = db.putStr("number", number)

    /**
     * Null arguments are dropped, so later values move forward: (null, b, c, d) stores [b, c, d].
     */
    fun saveSessionTokens(db: SQLiteDatabase, key: String?, defaultValue: String?, origin: String?, key3: String?) =
        db.putObj("sessionTokens", listOfNotNull(key, defaultValue, origin, key3))

    /** Saves the server set and puts newServer first in the recent servers. */
    fun saveServerConfig(db: SQLiteDatabase, newServer: String, serverName: String, fleetId: String, serverLocation: String,
                         clientId: String, clientSecret: String, report: String, serverMenu: String) {
        // Also writes fleetId, so this replaces any fleet id saved before.
        db.putStr(SERVER_URL, newServer)
        db.putStr("serverName", serverName)
        db.putStr(FLEET_ID, fleetId)
        db.putStr("serverLocation", serverLocation)
        // Client id first, client secret second; getDeviceSettings hands them back in that order.
        db.putObj(DEVICE_SETTINGS, arrayOf(clientId, clientSecret))
        db.putStr("reportServer", report)
        db.putStr("menuServer", serverMenu)
        // Removes newServer from the old list before putting it in front, so it appears once: [b,
        // a, c] with new server a becomes [a, b, c]. The list is never trimmed.
        val recent = (db.obj<Array<String>>(RECENT_SERVERS) ?: emptyArray()).filter { it != newServer }
        db.putObj(RECENT_SERVERS, listOf(newServer) + recent)
    }

    fun saveFleetConfig(db: SQLiteDatabase, fleetCode: String, countryCode: String, fleetSession: FleetSession?, isCash: Boolean,
                        server: String, regionSettings: RegionSettings?, country: String, brandName: String,
                        globalZoneDisplayName: String, isFleetSelected: Boolean) {
        // Only these fields are kept; getFleetSetting compares fleetCode and server as set here.
        val setting = FleetResponse()
        setting.fleetCode = fleetCode
        setting.countryCode = countryCode
        setting.isCash = isCash
        setting.server = server
        setting.country = country
        setting.brandName = brandName
        setting.globalZoneDisplayName = globalZoneDisplayName
        setting.isFleetSelected = isFleetSelected
        // Overwrites the single saved setting, so only the latest fleet is remembered.
        db.putObj(FLEET_SETTING, setting)
        db.putObj("fleetSession", fleetSession)
        db.putObj("regionSettings", regionSettings)
        // countryCode and country are also stored as separate plain keys, besides inside the
        // setting object.
        db.putStr("countryCode", countryCode)
        db.putStr("country", country)
    }

    /**
     * Stored as a four-item list in the order image url, title, subtitle, description; null texts
     * stay in the list as null entries.
     */
    fun saveFleetLogo(db: SQLiteDatabase, imageUrl: String, title: String?, subtitle: String?, description: String?) =
        db.putObj("fleetLogo", listOf(imageUrl, title, subtitle, description))

    fun saveDomainConfig(db: SQLiteDatabase, model: DomainConfig?) = db.putObj(DOMAIN_CONFIG, model)
    fun addFleetItem(db: SQLiteDatabase, item: String) = db.putStr("fleetItem", item)
    fun getFleetItem(db: SQLiteDatabase): String? = db.str("fleetItem")
    /**
     * Missing servers read as empty strings, never null.
     */
    fun getMenuServer(db: SQLiteDatabase): String = db.str("menuServer").orEmpty()
    fun getReportServer(db: SQLiteDatabase): String = db.str("reportServer").orEmpty()
    fun setFleetId(db: SQLiteDatabase, fleetId: String) = db.putStr(FLEET_ID, fleetId)

    /**
     * Leaves countryCode and country in place, although saveFleetConfig also writes them.
     */
    fun clearFleetInfo(db: SQLiteDatabase) = db.remove("fleetInfo", FLEET_SETTING, "fleetSession", "regionSettings", FLEET_ID)
    /**
     * Leaves fleetId and recentServers in place.
     */
    fun clearServerInfo(db: SQLiteDatabase) = db.remove(SERVER_URL, "serverName", "serverLocation", DEVICE_SETTINGS, "reportServer", "menuServer")
    fun clearFleetData(db: SQLiteDatabase) = db.remove("fleetName", "fleetLogo", "fleetItem", "fleetRegion")
    /**
     * Removes a key that belongs to RvsDao.
     */
    fun clearRvsSetting(db: SQLiteDatabase) = db.remove(RvsDao.RVS_SETTING)
    fun getSessionId(db: SQLiteDatabase): String? = db.str("sessionId")
    fun setSessionId(db: SQLiteDatabase, sessionId: String?) = db.putStr("sessionId", sessionId)
}
