package app.datetime

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The time of day on the 24-hour clock ("13:00") or the 12-hour one ("1:00 PM"). */
fun ZonedDateTime.formatTime(is24Hour: Boolean): String =
    format(DateTimeFormatter.ofPattern(if (is24Hour) "H:mm" else "h:mm a", Locale.getDefault()))
