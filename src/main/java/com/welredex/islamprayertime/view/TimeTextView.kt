/*
 * Shows a minute-of-day count as a clock time, either in 24-hour form or in 12-hour form with a
 * bold, shrunk AM/PM marker, following PrayerPreferences taken from the global Koin instance. The
 * locale comes from the preferred language, or from the device default when that is
 * Language.DEFAULT, and formatTime builds every string.
 */
package com.welredex.islamprayertime.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.model.Language
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import prayer.prefs.PrayerPreferences
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.util.Locale

class TimeTextView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatTextView(context, attrs),
    KoinComponent {

    private val settings: PrayerPreferences = get()

    /**
     * Re-read on every access, so a change of language shows on the next setTime call.
     */
    private val locale: Locale
        get() =
            settings.language.let { language ->
                if (language != Language.DEFAULT) {
                    Locale.forLanguageTag(language.languageTag)
                } else {
                    Locale.getDefault()
                }
            }

    var padHours = false
    /**
     * Text-size factor for the AM/PM marker: 0.4 draws it at 40% of the surrounding text.
     */
    @JvmField var amPmScale = 0.4f

    fun setTime(minutes: Int?) {
        if (minutes == null) {
            setText("--:--")
            return
        }

        // Wraps by at most one day: -30 becomes 1410 (23:30) and 1500 becomes 60 (1:00). Values
        // below -1440 or from 2880 up stay out of range, and withHour then throws
        // DateTimeException.
        val normalizedMinutes =
            when {
                minutes < 0 -> 1440 + minutes

                minutes >= 1440 -> minutes - 1440

                else -> minutes
            }

        val hour = normalizedMinutes / 60

        val minute = normalizedMinutes % 60

        // Today's date and the current seconds are kept, but no pattern used here prints them.
        val time =
            ZonedDateTime.now()
                .withHour(hour)
                .withMinute(minute)

        val locale = locale

        if (settings.is24HourFormat) {
            setText(formatTime("H:mm", time, locale))
            return
        }

        val amPmPattern =
            when {
                padHours -> "hh:mm a" // e.g. 06:32 AM

                else -> "h:mm a" // e.g. 6:32 AM
            }

        val amPmString = formatTime(amPmPattern, time, locale)

        // Formatting " a" alone gives the marker with its leading space, so the span found below
        // covers the space too. For 390 minutes, "h:mm a" gives e.g. "6:30 AM" and the span covers
        // " AM".
        val acronimPattern = " a" // e.g. " am"
        val acronimString = formatTime(acronimPattern, time, locale)

        val spannableStringBuilder = SpannableStringBuilder(amPmString)
        val startIndex = amPmString.indexOf(acronimString, 0, false)
        val endIndex = startIndex + acronimString.length

        val boldStyle = StyleSpan(Typeface.BOLD)
        spannableStringBuilder
            .setSpan(
                boldStyle,
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )

        val relativeSizeSpan = RelativeSizeSpan(amPmScale)
        spannableStringBuilder
            .setSpan(
                relativeSizeSpan,
                startIndex,
                endIndex,
                0,
            )

        setText(spannableStringBuilder)
    }

    override fun getKoin(): Koin = GlobalContext.get()

    companion object {
        fun formatTime(
            pattern: String,
            time: ZonedDateTime,
            locale: Locale,
        ): String {
            // Digits follow the DecimalStyle of the default locale. If building that formatter
            // throws, a formatter with only the locale set is used instead.
            val formatter =
                try {
                    DateTimeFormatter
                        .ofPattern(pattern)
                        .withLocale(locale)
                        .withDecimalStyle(DecimalStyle.ofDefaultLocale())
                } catch (e: Exception) {
                    DateTimeFormatter
                        .ofPattern(pattern)
                        .withLocale(locale)
                }

            return time.format(formatter)
        }
    }
}
