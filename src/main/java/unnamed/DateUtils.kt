/*
 * Formats a Date as year-month-day hour:minute in the device's time zone, with US digits and a new
 * formatter per call.
 */
package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /** A scheduled pickup time as the flight lookup sends it: "yyyy-MM-dd HH:mm". */
    @JvmStatic
    fun getPickUpTimeInSimpleFormat(time: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(time)
}
