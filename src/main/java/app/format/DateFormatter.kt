/*
 * Formats dates in the locale that is current at each call.
 */
package app.format

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** The Gregorian date text of the screens, in the given style of the current locale. */
object DateFormatter {

    /**
     * JvmOverloads gives Java callers a one-argument format that uses FULL.
     */
    @JvmStatic
    @JvmOverloads
    fun format(dateTime: ZonedDateTime, style: FormatStyle = FormatStyle.FULL): String =
        DateTimeFormatter.ofLocalizedDate(style).withLocale(Locale.getDefault()).format(dateTime)
}
