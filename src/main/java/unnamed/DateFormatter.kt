package unnamed

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Reads the backend's ISO-8601 dates (UTC) and writes them for the screens (device time zone). */
object DateFormatter {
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
