package unnamed

import android.content.Context
import android.content.pm.PackageManager

/** Device checks the screens share. */
object AppUtils {
    /** True when permission must still be asked for (PermissionUtils.needsPermission). */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean = PermissionUtils.needsPermission(context, permission)

    /** True when every permission asked was granted. */
    @JvmStatic
    fun checkPermissionResults(permissions: Array<String>, results: IntArray, asked: Array<String>): Boolean =
        asked.all { p -> permissions.indexOf(p).let { it >= 0 && it < results.size && results[it] == PackageManager.PERMISSION_GRANTED } }

    /** The e-wallet app of payment type 20 is installed. */
    @JvmStatic
    fun isWalletAppInstalled(context: Context): Boolean =
        context.packageManager.getLaunchIntentForPackage("com.vippsmobilepay.vipps") != null
}
