package app.datetime

import app.format.DateFormatter
import java.time.ZonedDateTime
import java.time.format.FormatStyle

/** The date in the given style, as DateFormatter writes it. */
fun ZonedDateTime.formatDate(style: FormatStyle): String = DateFormatter.format(this, style)
