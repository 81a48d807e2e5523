package unnamed

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Runtime permission helpers. */
object AppUtils {
    /** True when the permission is not granted yet, i.e. it still has to be asked for. */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED

    /** True when every needed permission is among the answered ones and was granted. */
    @JvmStatic
    fun isGranted(permissions: Array<out String>, grantResults: IntArray, needed: Array<String>): Boolean =
        needed.all { p ->
            val i = permissions.indexOf(p)
            i >= 0 && i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED
        }
}
