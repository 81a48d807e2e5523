package unnamed

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Dates of the backend (ISO-8601 in UTC) as the screens show them. */
object DateFormatter {
    private const val SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /** The server time in the destination's time zone, else in the fallback zone, else in the device's; unparsable text is shown as is. */
    @JvmStatic
    fun format(serverTime: String, timeZone: String?, fallbackTimeZone: String?): String {
        val parser = SimpleDateFormat(SERVER_PATTERN, Locale.US).apply { this.timeZone = TimeZone.getTimeZone("UTC") }
        val date = try { parser.parse(serverTime) } catch (e: java.text.ParseException) { null } ?: return serverTime
        val zone = (timeZone ?: fallbackTimeZone)?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
        return SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US).apply { this.timeZone = zone }.format(date)
    }

    private val parsePatterns = listOf(SERVER_PATTERN, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd")

    /** The date the text names (an ISO instant in UTC, or a plain day); the epoch when it names none. */
    @JvmStatic
    fun parse(text: String): java.util.Date {
        for (pattern in parsePatterns) {
            val format = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            try {
                return format.parse(text) ?: continue
            } catch (e: java.text.ParseException) {
            }
        }
        return java.util.Date(0)
    }
}
