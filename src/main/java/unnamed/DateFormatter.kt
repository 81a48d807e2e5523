package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as the server writes them ("yyyy-MM-dd HH:mm", local time) and as the rider reads them. */
object DateFormatter {
    private fun server() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

    @JvmStatic
    fun parse(text: String): Date = server().parse(text)!!

    @JvmStatic
    fun format(date: Date): String = server().format(date)

    @JvmStatic
    fun parseDate(text: String): Date = parse(text)

    @JvmStatic
    fun parseTimestamp(text: String): Date = parse(text)

    /** A server time for the rider (timeZone: unused here, the device's zone applies). */
    @JvmStatic
    fun formatDate(text: String, timeZone: String?, is24Hour: Boolean): String =
        if (text.isEmpty()) "" else format(parse(text), is24Hour)

    /** The creation time as a booking keeps it (with seconds). */
    @JvmStatic
    fun formatCreatedTime(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date)

    /** A pickup time for the rider: day, month and the time on a 24- or 12-hour clock. */
    @JvmStatic
    fun format(date: Date, is24Hour: Boolean): String =
        SimpleDateFormat(if (is24Hour) "EEE, MMM d HH:mm" else "EEE, MMM d h:mm a", Locale.getDefault()).format(date)
}
