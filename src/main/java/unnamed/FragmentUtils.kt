/*
 * A static entry point for Java callers: it hands the activity's supportFragmentManager, the
 * fragment and the container id on unchanged.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Puts a fragment in a container of the activity: StripeHelper.addFragment. */
object FragmentUtils {
    @JvmStatic
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int) =
        StripeHelper.addFragment(activity.supportFragmentManager, fragment, containerId)
}
