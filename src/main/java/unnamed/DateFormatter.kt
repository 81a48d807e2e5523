/*
 * Parses server date text by trying fixed SimpleDateFormat patterns in order, each with its own
 * time zone, and formats Dates with a pattern chosen per screen. A new SimpleDateFormat is built
 * on every call, since instances are not thread-safe. Failures differ by method. The string-taking
 * format methods and the one-argument formatDate return the input text, parse returns the epoch,
 * and parseDate throws IllegalArgumentException. The many pickup and date names are aliases that
 * forward to one of these.
 */
package unnamed

import android.content.Context
import com.qupworld.coastcab.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads the backend's dates, ISO-8601 (UTC) or "yyyy-MM-dd HH:mm[:ss]" (local time), and writes them as the
 * screens show them.
 */
object DateFormatter {
    /**
     * The ISO instant with milliseconds and a literal Z; wherever it is used here, the text is
     * read as UTC.
     */
    private const val SERVER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

    /** The server time in the destination's time zone, else in the fallback zone, else in the device's; unparsable text is shown as is. */
    @JvmStatic
    fun format(serverTime: String, timeZone: String?, fallbackTimeZone: String?): String {
        val parser = SimpleDateFormat(SERVER_PATTERN, Locale.US).apply { this.timeZone = TimeZone.getTimeZone("UTC") }
        // Text without milliseconds fails this pattern and is returned unchanged.
        val date = try { parser.parse(serverTime) } catch (e: ParseException) { null } ?: return serverTime
        // An unknown zone id is not rejected: TimeZone.getTimeZone answers GMT for it.
        val zone = (timeZone ?: fallbackTimeZone)?.let { TimeZone.getTimeZone(it) } ?: TimeZone.getDefault()
        return SimpleDateFormat("MMM d, yyyy HH:mm", Locale.US).apply { this.timeZone = zone }.format(date)
    }

    /** Each form with its zone (null: the device's); the longer forms come first since parsing stops where a form ends. */
    private val forms = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" to "UTC", "yyyy-MM-dd'T'HH:mm:ss'Z'" to "UTC",
        "yyyy-MM-dd HH:mm:ss" to null, "yyyy-MM-dd HH:mm" to null, "yyyy-MM-dd" to "UTC")

    @JvmStatic
    fun parseDate(value: String): Date {
        for ((form, zone) in forms) {
            try {
                // A form without a zone parses in the device's zone. Date-only text fails every
                // timed form and falls through to the last one, which reads it as UTC midnight.
                return SimpleDateFormat(form, Locale.US).apply { if (zone != null) timeZone = TimeZone.getTimeZone(zone) }.parse(value)!!
            } catch (e: ParseException) {
                // next form
            }
        }
        // Reached only when all five forms fail, as with empty text.
        throw IllegalArgumentException("Not a date: $value")
    }

    @JvmStatic
    fun parseTimestamp(text: String): Date = parseDate(text)

    /** A time as the server takes it: "yyyy-MM-dd HH:mm", local time. */
    @JvmStatic
    fun format(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date)

    /** A pickup time for the rider: day, month and the time on a 24- or 12-hour clock. */
    @JvmStatic
    fun format(date: Date, is24Hour: Boolean): String =
        SimpleDateFormat(if (is24Hour) "EEE, MMM d HH:mm" else "EEE, MMM d h:mm a", Locale.getDefault()).format(date)

    /** A server time for the rider (timeZone: unused here, the device's zone applies). */
    @JvmStatic
    fun formatDate(text: String, timeZone: String?, is24Hour: Boolean): String =
        if (text.isEmpty()) "" else format(parseDate(text), is24Hour)

    /** The creation time as a booking keeps it (with seconds). */
    @JvmStatic
    fun formatCreatedTime(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date)

    /** "Mar 5, 2026 14:30" */
    @JvmStatic
    fun formatDateTime(value: String): String = SimpleDateFormat("MMM d, yyyy HH:mm", Locale.getDefault()).format(parseDate(value))

    /** "Mar 5, 2026", with the time when withTime is set. */
    @JvmStatic
    fun formatDate(value: String, withTime: Boolean): String =
        if (withTime) formatDateTime(value) else SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(parseDate(value))

    @JvmField
    val Companion: DateFormatter = this

    /**
     * Tries only the two UTC ISO forms and returns null when neither parses; the callers turn that
     * null into their fallback.
     */
    private fun parseIso(time: String): java.util.Date? = listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'")
        .firstNotNullOfOrNull { pattern ->
            runCatching { SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(time) }.getOrNull()
        }

    /** The pickup time in the pickup's time zone: 24-hour clock when twentyFourHours, else am/pm. "Now" stays. */
    @JvmStatic
    fun format(time: String?, timezone: String?, twentyFourHours: Boolean): String {
        // A null time gives an empty string, and unparsable text is returned unchanged.
        val date = time?.let { parseIso(it) } ?: return time ?: ""
        // The twelve-hour form uses hh, so single-digit hours get a leading zero, followed by the
        // am/pm marker.
        val pattern = if (twentyFourHours) "MMM dd, yyyy HH:mm" else "MMM dd, yyyy hh:mm a"
        return SimpleDateFormat(pattern, Locale.US).apply {
            // A null or empty zone means UTC; an unknown id also ends up as GMT.
            timeZone = TimeZone.getTimeZone(timezone?.takeIf { it.isNotEmpty() } ?: "UTC")
        }.format(date)
    }

    /** The delivery detail's name for the pickup time (formatPickUp). */
    @JvmStatic
    fun formatDateTime(time: String?, timezone: String?, twentyFourHours: Boolean): String = format(time, timezone, twentyFourHours)

    @JvmStatic
    fun formatPickUp(time: String?, timezone: String?, twentyFourHours: Boolean): String = format(time, timezone, twentyFourHours)

    @JvmStatic
    fun formatPickupTime(time: String?, timezone: String?, twentyFourHours: Boolean): String = format(time, timezone, twentyFourHours)

    /** A duration in seconds, rounded up to roundSeconds, as "1 h 05 min" or "12 min". */
    @JvmStatic
    fun formatDuration(seconds: Long, roundSeconds: Long, context: Context): String {
        // Rounds up to a multiple of roundSeconds before dividing. For example, 3700 s with
        // roundSeconds 60 gives 3720 s, which is 62 minutes, so hours 1 and minutes 2.
        // roundSeconds must be above zero, since zero throws ArithmeticException.
        val minutes = (seconds + roundSeconds - 1) / roundSeconds * roundSeconds / 60
        return if (minutes >= 60) context.getString(R.string.duration_hours, minutes / 60, minutes % 60)
        else context.getString(R.string.duration_minutes, minutes)
    }

    /** A day ("Dec 15, 2026"). */
    @JvmStatic
    fun formatDate(time: String): String {
        val date = parseIso(time) ?: return time
        // Formatted in UTC, so the day shown is the UTC day of the instant, not the device's day.
        return SimpleDateFormat("MMM dd, yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }

    private val parsePatterns = listOf(SERVER_PATTERN, "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd")

    /** The date the text names (an ISO instant in UTC, or a plain day); the epoch when it names none. */
    @JvmStatic
    fun parse(text: String): java.util.Date {
        for (pattern in parsePatterns) {
            val format = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            try {
                // Each pattern reads the text as UTC, so a plain day becomes UTC midnight.
                return format.parse(text) ?: continue
            } catch (e: java.text.ParseException) {
            }
        }
        return java.util.Date(0)
    }
}
