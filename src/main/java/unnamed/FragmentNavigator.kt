/*
 * Exposed with @JvmStatic so Java can call it directly. It passes the activity's
 * supportFragmentManager to the same helper that FragmentUtils.addFragment uses.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Shows a fragment in a container of the activity: StripeHelper.addFragment. */
object FragmentNavigator {
    @JvmStatic
    fun show(activity: FragmentActivity, fragment: Fragment, containerId: Int) =
        StripeHelper.addFragment(activity.supportFragmentManager, fragment, containerId)
}
