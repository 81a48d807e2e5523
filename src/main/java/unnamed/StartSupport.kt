/*
 * Shared helpers for the start, sign-in and home screens: a chaining JSON put, an in-memory log
 * level, permission checks, the device's region and id, and a country list built from
 * libphonenumber's regions.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

/*
 * What the start, sign-in and home files share: the live data of a screen's state, the country list
 * and the device's region, the kept log level, and the other names the code gives some of its types.
 */

/** A screen's current state: the last value set (null allowed) is what an observer sees. */
open class StateLiveData<T> : MutableLiveData<T>()

/** The remote config's domain part is kept as the whole config (AppRepository.saveDomainConfig). */
typealias RouteResult = DomainConfig

/** The fleet's session settings are the sign-in screen's app config. */
typealias AppConfig = FleetSession

/** The account the sign-in screen asks for is the stored user. */
typealias AccountInfo = User

/** The push subscribe/unsubscribe answer is taken as the socket sends it. */
typealias SubscribeResponse = Any

/** The vehicles near a point: the answer of the socket's "re" request. */
typealias VehicleNearResponse = OrderResponse

/**
 * Returns the same object so puts can chain; a null value removes the key, as JSONObject.put does.
 */
fun JSONObject.putValue(key: String, value: Any?): JSONObject = put(key, value)

/** The server's log level, as the last fleet config gave it. */
object ConfigUtils {
    // Volatile, so a level written on one thread is seen by others. Only updateLevel writes it,
    // and each run starts at 0.
    @Volatile
    @JvmStatic
    var level: Int = 0
        private set

    /** Keeps the level for this run (save asks to keep it beyond; the start never does). */
    @JvmStatic
    fun updateLevel(level: Int, save: Boolean) {
        this.level = level
    }
}

object AppUtils {
    /** True when every needed permission is among the answered ones and was granted. */
    @JvmStatic
    fun isGranted(permissions: Array<out String>, grantResults: IntArray, needed: Array<String>): Boolean =
        needed.all { p ->
            val i = permissions.indexOf(p)
            // A needed permission that is missing from the answer counts as refused, and an empty
            // needed list gives true. Example: needed [CAMERA] with answer [CAMERA, LOCATION] and
            // results [GRANTED, DENIED] is true.
            i >= 0 && i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
        }

    private val phoneUtil get() = PhoneNumberUtil.getInstance()

    /** The region the device is in: the network's, else the SIM's, else the locale's (upper case). */
    @JvmStatic
    fun getCountryIso(context: Context): String {
        // Without a telephony service, both the network and SIM values are null, so the locale
        // decides.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val iso = listOf(tm?.networkCountryIso, tm?.simCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrEmpty() }
        // Empty or null sources are skipped: network "" and SIM "de" give "DE". Locale.US keeps
        // upper-casing the same whatever the device language is. When every source is empty, the
        // result is empty.
        return iso.orEmpty().uppercase(Locale.US)
    }

    /**
     * An empty region becomes null, so callers can tell that no region was found.
     */
    @JvmStatic
    fun getCountryRegion(context: Context): String? = getCountryIso(context).ifEmpty { null }

    @JvmStatic
    fun isPlayServicesAvailable(context: Context): Boolean = try {
        // Any runtime failure of the check counts as unavailable.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    } catch (e: RuntimeException) {
        false
    }

    /** The device's id (ANDROID_ID), or an id made once and kept for this install. */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        // Otherwise a random UUID is made on first use and saved, so later calls return the same
        // one.
        val prefs = context.getSharedPreferences("QUp", Context.MODE_PRIVATE)
        return prefs.getString("deviceId", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("deviceId", it).apply() }
    }

    /**
     * Every region libphonenumber knows, sorted by name, and the same countries by calling code;
     * the main region of a calling code has priority 0, the others 1.
     */
    @JvmStatic
    fun getCountries(context: Context): Pair<List<Country>, Map<Int, List<Country>>> {
        // Sorted by English country name, so the order does not follow the device language.
        val regions = phoneUtil.supportedRegions.sortedBy { Locale("", it).getDisplayCountry(Locale.US) }
        val list = regions.mapIndexed { index, region ->
            val code = phoneUtil.getCountryCodeForRegion(region)
            // Each Country gets a comma-joined "name,region,code" string, such as "Canada,CA,1",
            // and its position in the sorted list.
            Country("${Locale("", region).getDisplayCountry(Locale.US)},$region,$code", index).apply {
                // Calling code 1 is shared: its main region US gets priority 0 and Canada gets 1.
                mPriority = if (phoneUtil.getRegionCodeForCountryCode(code) == region) 0 else 1
            }
        }
        // Grouped by each Country's mCountryCode; each group keeps the name order.
        return list to list.groupBy { it.mCountryCode }
    }
    // Delivery screens: permissions and the e-wallet app.


    /** True when every permission asked was granted. */
    @JvmStatic
    fun checkPermissionResults(permissions: Array<String>, results: IntArray, asked: Array<String>): Boolean =
        isGranted(permissions, results, asked)

    /** The e-wallet app of payment type 20 is installed. */
    @JvmStatic
    fun isWalletAppInstalled(context: Context): Boolean =
        context.packageManager.getLaunchIntentForPackage("com.vippsmobilepay.vipps") != null
}

/** The stored fleet code: LauncherViewModel's name for AppRepository.getFleetCodeCache(). */
fun AppRepository.getFleetCode(): String? = getFleetCodeCache()
