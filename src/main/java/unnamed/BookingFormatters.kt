package unnamed

import android.content.Context
import com.qupworld.coastcab.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.pow
import kotlin.math.roundToLong

/** An address as one line of text. */
object AddressFormatter {
    @JvmStatic
    fun format(address: Address2): CharSequence = address.address ?: ""
}

fun formatAddress(address: Address2): CharSequence = AddressFormatter.format(address)

/** A promo code with what it takes off ("SAVE10 (-10%)", "SAVE5 (-5.00)"); null without a code. */
object PromoFormatter {
    @JvmStatic
    fun format(promo: PromoInfo): CharSequence? {
        val code = promo.promoCode?.takeIf { it.isNotEmpty() } ?: return null
        val off = if (promo.percent) "${promo.value.roundToLong()}%" else String.format(Locale.US, "%.2f", promo.value)
        return "$code (-$off)"
    }
}

fun formatPromo(promo: PromoInfo): CharSequence? = PromoFormatter.format(promo)

/** A booking status text as the driver card shows it: first letter upper case. */
object StatusTextFormatter {
    @JvmStatic
    fun format(status: String): CharSequence = status.replaceFirstChar { it.uppercaseChar() }
}

/** Amounts in a currency ("USD 12.50"). Java reaches it as CurrencyFormatter.INSTANCE or .Companion. */
object CurrencyFormatter {
    @JvmField
    val Companion: CurrencyFormatter = this

    @JvmStatic
    fun format(currencyISO: String?, amount: Double): String =
        (currencyISO?.takeIf { it.isNotEmpty() }?.let { "$it " } ?: "") + String.format(Locale.US, "%.2f", amount)

    @JvmStatic
    fun formatAmount(currencyISO: String?, amount: Double): String = format(currencyISO, amount)

    /** value rounded to digits decimals. */
    @JvmStatic
    fun roundTo(value: Double, digits: Int): Double {
        val scale = 10.0.pow(digits)
        return (value * scale).roundToLong() / scale
    }

    @JvmStatic
    fun round(value: Double, digits: Int): Double = roundTo(value, digits)

    @JvmStatic
    fun formatDecimal(value: Double?, digits: Int): Double = roundTo(value ?: 0.0, digits)
}

/** Dates of bookings; the server sends them as ISO-8601 UTC ("2026-12-15T08:30:00.000Z"). */
object DateFormatter {
    @JvmField
    val Companion: DateFormatter = this

    private fun parse(time: String): java.util.Date? = listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'")
        .firstNotNullOfOrNull { pattern ->
            runCatching { SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(time) }.getOrNull()
        }

    /** The pickup time in the pickup's time zone: 24-hour clock when twentyFourHours, else am/pm. "Now" stays. */
    @JvmStatic
    fun format(time: String?, timezone: String?, twentyFourHours: Boolean): String {
        val date = time?.let { parse(it) } ?: return time ?: ""
        val pattern = if (twentyFourHours) "MMM dd, yyyy HH:mm" else "MMM dd, yyyy hh:mm a"
        return SimpleDateFormat(pattern, Locale.US).apply {
            timeZone = TimeZone.getTimeZone(timezone?.takeIf { it.isNotEmpty() } ?: "UTC")
        }.format(date)
    }

    @JvmStatic
    fun formatPickUp(time: String?, timezone: String?, twentyFourHours: Boolean): String = format(time, timezone, twentyFourHours)

    @JvmStatic
    fun formatPickupTime(time: String?, timezone: String?, twentyFourHours: Boolean): String = format(time, timezone, twentyFourHours)

    /** A duration in seconds, rounded up to roundSeconds, as "1 h 05 min" or "12 min". */
    @JvmStatic
    fun formatDuration(seconds: Long, roundSeconds: Long, context: Context): String {
        val minutes = (seconds + roundSeconds - 1) / roundSeconds * roundSeconds / 60
        return if (minutes >= 60) context.getString(R.string.duration_hours, minutes / 60, minutes % 60)
        else context.getString(R.string.duration_minutes, minutes)
    }

    /** A day ("Dec 15, 2026"). */
    @JvmStatic
    fun formatDate(time: String): String {
        val date = parse(time) ?: return time
        return SimpleDateFormat("MMM dd, yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
    }
}
