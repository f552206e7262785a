/*
 * Converts Dates and epoch milliseconds into display strings and ISO 8601 text, and parses ISO
 * strings back into Dates. Every helper builds a new SimpleDateFormat or Calendar per call. Most
 * helpers use the device's default time zone, while the ISO Gmt formatter and the parser use GMT.
 * Parsing never throws to the caller: empty or unparseable input yields the current time.
 */
package app.support

import android.annotation.SuppressLint
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@SuppressLint("SimpleDateFormat")
object DateFormatter {

    @JvmStatic
    fun formatShortDate(d: Date): String =
        SimpleDateFormat("dd MMM yy").apply { timeZone = TimeZone.getDefault() }.format(d)

    @JvmStatic
    fun formatLongDate(d: Date): String =
        SimpleDateFormat("dd MMM yyyy").apply { timeZone = TimeZone.getDefault() }.format(d)

    /** "dd MMM yyyy','HH:mm". */
    @JvmStatic
    fun formatDateTime(d: Date): String =
        SimpleDateFormat("dd MMM yyyy','HH:mm").apply { timeZone = TimeZone.getDefault() }.format(d)

    /** "dd-MM-yyyy','hh:mm a". */
    @JvmStatic
    fun formatDateTimeAmPm(d: Date): String =
        SimpleDateFormat("dd-MM-yyyy','hh:mm a").apply { timeZone = TimeZone.getDefault() }.format(d)

    @JvmStatic
    fun formatTime12(date: Date?): String {
        val f = SimpleDateFormat("hh:mm a")
        f.timeZone = TimeZone.getDefault()
        return f.format(date)
    }

    @JvmStatic
    fun getHourOfDay(millis: Long): Int =
        Calendar.getInstance(TimeZone.getDefault()).apply { timeInMillis = millis }.get(Calendar.HOUR_OF_DAY)

    @JvmStatic
    fun getMinuteOfHour(millis: Long): Int =
        Calendar.getInstance(TimeZone.getDefault()).apply { timeInMillis = millis }.get(Calendar.MINUTE)

    @JvmStatic
    fun formatDayMonthYear(millis: Long): String {
        val cal = Calendar.getInstance(TimeZone.getDefault()).apply { timeInMillis = millis }
        val day   = cal.get(Calendar.DAY_OF_MONTH)
        val month = cal.get(Calendar.MONTH) + 1
        val year  = cal.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, hence the +1; day 5 with month index 2 gives "05-03-"
        // followed by the unpadded year.
        return String.format(Locale.getDefault(), "%02d-%02d-%d", day, month, year)
    }

    /** Returns day suffix (st, nd, rd, th). */
    fun getOrdinalSuffix(day: Int): String = when {
        // This check comes first so that 11, 12 and 13 get "th" rather than "st", "nd" and "rd";
        // 21 falls through to "st" and 22 to "nd".
        day in 11..13 -> "th"
        day % 10 == 1 -> "st"
        day % 10 == 2 -> "nd"
        day % 10 == 3 -> "rd"
        else -> "th"
    }

    /** Formats date as "dd'st' MMM yyyy" using the correct ordinal suffix. */
    @JvmStatic
    fun formatWithOrdinalDay(date: Date?): String {
        val cal = Calendar.getInstance()
        cal.time = date
        val day = cal.get(Calendar.DAY_OF_MONTH)
        // The suffix is quoted as literal text, so day 2 renders as "02nd" followed by month and
        // year.
        val pattern = "dd'${getOrdinalSuffix(day)}' MMM yyyy"
        val f = SimpleDateFormat(pattern)
        f.timeZone = TimeZone.getDefault()
        return f.format(date)
    }

    @JvmStatic
    fun formatIso8601(date: Date): String {
        // The 'Z' is a quoted literal, not a zone field; the digits here are in the default zone,
        // unlike formatIso8601Gmt.
        val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        f.timeZone = TimeZone.getDefault()
        return f.format(date)
    }

    /** Formats to ISO 8601 in GMT. */
    @JvmStatic
    fun formatIso8601Gmt(date: Date?): String {
        val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        f.timeZone = TimeZone.getTimeZone("GMT")
        return f.format(date)
    }

    /** Parses an ISO 8601 date string. Returns a new Date if it is empty or parsing fails. */
    @JvmStatic
    fun parseIso8601(dateStr: String?): Date {
        // A null or empty input yields the current time, not null.
        if (dateStr.isNullOrEmpty()) return Date()
        val f = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        f.timeZone = TimeZone.getTimeZone("GMT")
        return try {
            f.parse(dateStr) ?: Date()
        } catch (e: ParseException) {
            e.printStackTrace()
            Date()
        }
    }

    /** Formats an ISO 8601 string to dd-MM-yyyy. */
    @JvmStatic
    fun formatIsoToDisplay(isoString: String?): String =
        formatDayFirst(parseIso8601(isoString))

    /** "dd-MM-yyyy". */
    @JvmStatic
    fun formatDayFirst(date: Date): String =
        SimpleDateFormat("dd-MM-yyyy").format(date)
}
