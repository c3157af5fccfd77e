/*
 * Turns a moment into a Hijri date with ICU's IslamicCalendar, using a calculation variant, a day
 * offset and a minute offset that all come from stored preferences. getCalculationMethod reads the
 * stored variant. toHijriDate maps that variant both to an ICU calculation type and to a matching
 * locale calendar keyword. It then shifts the calendar, formats a long date text, and attaches the
 * events listed for the resulting month and day. getHijriNow runs the same path on the current
 * time.
 */
package app.hijri

import android.icu.text.DateFormat
import android.icu.util.IslamicCalendar.CalculationType
import android.icu.util.ULocale
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.model.CalendarType
import app.model.HijriDate
import settings.HijriPrefs
import java.time.ZonedDateTime
import java.util.Date
import java.util.Locale

class HijriCalendarProvider : KoinComponent {
    private val settings: HijriPrefs = get()

    fun getCalculationMethod(): CalendarType {
        val calculationType = (settings as HijriPrefs).preferences.getString(
            "hijri_calendar_method", CalendarType.ISLAMIC_UMALQURA.name
        )
        // When the key is missing the default is ISLAMIC_UMALQURA's name; a stored string that
        // matches no enum name makes valueOf throw IllegalArgumentException.
        return CalendarType.valueOf(calculationType!!)
    }

    fun getHijriNow(timezoneAdj: Int?): HijriDate {
        var instance = ZonedDateTime.now()
        return toHijriDate(instance, timezoneAdj)
    }

    fun toHijriDate(instance: ZonedDateTime, timezoneAdj: Int?): HijriDate {
        var differenceMinutes = 0
        // Only a positive adjustment counts, and it becomes the complement of a full day: 60 gives
        // 1440 - 60 = 1380 minutes added later; null, 0 or negative leave 0.
        if (timezoneAdj != null && timezoneAdj > 0) {
            differenceMinutes = 1440 - timezoneAdj
        }
        // A positive adjustment can only fall out of range by exceeding 1440, e.g. 1500 gives -60,
        // which is reset to 0 here.
        if (differenceMinutes < 0 || differenceMinutes > 1440) {
            differenceMinutes = 0
        }
        val calculationType = when (getCalculationMethod()) {
            CalendarType.ISLAMIC -> CalculationType.ISLAMIC
            CalendarType.ISLAMIC_CIVIL -> CalculationType.ISLAMIC_CIVIL
            CalendarType.ISLAMIC_UMALQURA -> CalculationType.ISLAMIC_UMALQURA
            CalendarType.ISLAMIC_TBLA -> CalculationType.ISLAMIC_TBLA
        }
        val instant = Date.from(instance.toInstant())
        val calendar = android.icu.util.IslamicCalendar(instant)
        calendar.setCalculationType(calculationType)
        // The stored day offset (default 0) is added before the minute shift, so both land on the
        // same calendar before any field is read.
        calendar.add(java.util.Calendar.DAY_OF_MONTH, (settings as HijriPrefs).preferences.getInt("hijri_adj", 0))
        calendar.add(java.util.Calendar.MINUTE, differenceMinutes)
        val calendarType = when (calculationType) {
            CalculationType.ISLAMIC -> "@calendar=islamic"
            CalculationType.ISLAMIC_CIVIL -> "@calendar=islamic-civil"
            CalculationType.ISLAMIC_UMALQURA -> "@calendar=islamic-umalqura"
            CalculationType.ISLAMIC_TBLA -> "@calendar=islamic-tbla"
        }
        // Appending the keyword makes the formatter render the chosen Islamic variant, e.g.
        // "en-US" plus "@calendar=islamic-civil" gives "en-US@calendar=islamic-civil".
        val uLocale = ULocale(Locale.getDefault().toLanguageTag() + calendarType)
        // Style 1 is ICU's LONG date style.
        val dateFormat = DateFormat.getDateInstance(1, uLocale)
        val dateText: String = dateFormat.format(calendar.time)
        val year = calendar.get(java.util.Calendar.YEAR)
        // ICU months here are zero-based, so the check below for 7 picks the eighth Hijri month.
        val month = calendar.get(java.util.Calendar.MONTH)
        val dayOfMonth = calendar.get(java.util.Calendar.DAY_OF_MONTH)
        // The listed events are copied into a new ArrayList so the Ramadan event can be appended
        // without touching the shared table; a month or day with no entry yields an empty list.
        val calendarEvents = ArrayList(CalendarEventFormatter.eventsByMonthAndDay[month]?.get(dayOfMonth) ?: emptyList())
        // On the last day of Sha'ban, Ramadan begins at dusk
        if (month == 7) {
            // The month-length table is chosen by the same variant as the calendar, so the
            // last-day check agrees with the date just computed.
            val ramadanDays = when (getCalculationMethod()) {
                CalendarType.ISLAMIC -> CalendarEventFormatter.islamicRamadanDays[year]
                CalendarType.ISLAMIC_CIVIL -> CalendarEventFormatter.civilRamadanDays[year]
                CalendarType.ISLAMIC_UMALQURA -> CalendarEventFormatter.umalquraRamadanDays[year]
                CalendarType.ISLAMIC_TBLA -> CalendarEventFormatter.tblaRamadanDays[year]
            }
            // The entry at the current month index gives that month's day count; a year missing
            // from the table falls back to 30, so on a 29-day month the event is not added.
            val lastDayOfMonth = ramadanDays?.get(month) ?: 30
            if (lastDayOfMonth == dayOfMonth) {
                calendarEvents.add(CalendarEvent.RAMADAN_BEGINS_DUSK)
            }
        }
        return HijriDate(
            dateText,
            year,
            month,
            dayOfMonth,
            calendarEvents
        )
    }

    fun isMaghribDayChangeEnabled(): Boolean {
        // Defaults to true when the preference was never written.
        return (settings as HijriPrefs).preferences.getBoolean("MAGHRIB_DAY_CHANGE", true)
    }

}
