package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Puts a fragment in a container of an activity. */
object FragmentNavigator {
    @JvmStatic
    fun show(activity: FragmentActivity, fragment: Fragment, containerId: Int) {
        activity.supportFragmentManager.beginTransaction().replace(containerId, fragment).commitNow()
    }
}
