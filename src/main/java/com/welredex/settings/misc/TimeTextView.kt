/*
 * Shows a minute-of-day count as clock text in either 24-hour or 12-hour form for the default
 * locale. updateTime stores the two format flags first and then calls setTime, which reads them,
 * so the new flags apply to that same call. In 12-hour form the AM/PM marker is located in the
 * formatted text, then made bold and scaled by amPmScale. The shared formatTime helper applies the
 * default locale's decimal style when it can.
 */
package com.welredex.settings.misc

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import org.koin.core.component.KoinComponent
import styleable.Styleables
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.util.Locale

class TimeTextView(context: Context, attrs: AttributeSet?) :
    AppCompatTextView(context, attrs), KoinComponent {

    var amPmScale = 0.4f
    var use24Hour = true
    var leadingZeroHour = false

    init {
        context.obtainStyledAttributes(attrs, Styleables.timeTextAttrs).apply {
            // Attribute index 0 sets the AM/PM scale, defaulting to 0.4 like the field.
            amPmScale = getFloat(
                0,
                0.4f
            )
            recycle()
        }
    }

    private fun setTime(minutes: Int?) {
        if (minutes != null) {
            // wrap the minute count into a single day
            val minutesMod = when {
                // Only one day is added or removed: -30 becomes 1410 (23:30) and 1500 becomes 60
                // (1:00).
                minutes < 0 -> {
                    minutes + 24 * 60
                }

                minutes >= 24 * 60 -> {
                    minutes - 24 * 60
                }

                else -> {
                    minutes
                }
            }
            // Only hour and minute come from the count; the other fields of the current time are
            // not printed by any pattern used here.
            val time = ZonedDateTime.now()
                .withHour(minutesMod / 60)
                .withMinute(minutesMod % 60)

            val locale = Locale.getDefault()
            if (use24Hour) {
                text = formatTime("H:mm", time, locale)
            } else {
                val timeStr: String
                val pattern: String
                if (leadingZeroHour) {
                    pattern = "hh:mm a"
                    timeStr = formatTime(pattern, time, locale)
                } else {
                    pattern = "h:mm a"
                    timeStr = formatTime(pattern, time, locale)
                }
                // The leading space makes the span cover the gap too: for "9:05 PM" the marker
                // text is " PM", found at index 4, so the span runs from 4 to 7.
                val pattern2 = " a"
                val ampmStr = formatTime(pattern2, time, locale)
                text = SpannableStringBuilder(timeStr).apply {
                    val pos = timeStr.indexOf(ampmStr)
                    setSpan(StyleSpan(Typeface.BOLD), pos, pos + ampmStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(RelativeSizeSpan(amPmScale), pos, pos + ampmStr.length, 0)
                }
            }
        } else {
            text = "--:--"
        }
    }

    fun updateTime(time: Int?, use24Hour: Boolean, leadingZero: Boolean) {
        this.use24Hour = use24Hour
        this.leadingZeroHour = leadingZero
        setTime(time)
    }

    companion object {
        @JvmStatic
        fun formatTime(pattern: String, time: ZonedDateTime, locale: Locale) =
            try {
                DateTimeFormatter.ofPattern(pattern).withLocale(locale).withDecimalStyle(DecimalStyle.ofDefaultLocale())
            } catch (ignore: Exception) {
                DateTimeFormatter.ofPattern(pattern).withLocale(locale)
            }.let { time.format(it) }

        const val defaultFlag: Int = 0

    }
}
