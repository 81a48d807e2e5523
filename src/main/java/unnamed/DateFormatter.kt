package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Reads the backend's ISO-8601 dates (UTC) and writes them as the screens show them. */
object DateFormatter {
    private const val SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /** The server time in the destination's time zone, else in the fallback zone, else in the device's; unparsable text is shown as is. */
    @JvmStatic
    fun format(serverTime: String, timeZone: String?, fallbackTimeZone: String?): String {
        val parser = SimpleDateFormat(SERVER_PATTERN, Locale.US).apply { this.timeZone = TimeZone.getTimeZone("UTC") }
        val date = try { parser.parse(serverTime) } catch (e: ParseException) { null } ?: return serverTime
        val zone = (timeZone ?: fallbackTimeZone)?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
        return SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US).apply { this.timeZone = zone }.format(date)
    }

    private val isoForms = arrayOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd")

    @JvmStatic
    fun parseDate(value: String): Date {
        for (form in isoForms) {
            try {
                return SimpleDateFormat(form, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(value)!!
            } catch (e: ParseException) {
                // next form
            }
        }
        throw IllegalArgumentException("Not a date: $value")
    }

    /** "Mar 5, 2026 14:30" */
    @JvmStatic
    fun formatDateTime(value: String): String = SimpleDateFormat("MMM d, yyyy HH:mm", Locale.getDefault()).format(parseDate(value))

    /** "Mar 5, 2026", with the time when withTime is set. */
    @JvmStatic
    fun formatDate(value: String, withTime: Boolean): String =
        if (withTime) formatDateTime(value) else SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(parseDate(value))
}
