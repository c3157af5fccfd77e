/*
 * Builds one day's calendar state: the date formatted in the user's style, the visible prayer
 * times, the Hijri day's own events, and up to two upcoming events with their distance in days.
 * publishDay gathers all of these and pushes one CalendarEvents object to uiState. Upcoming events
 * are looked for later in the current Hijri month first, then in the rest of the year, then in the
 * next year, using per-year month-length tables chosen by the calculation method.
 */
package app.calendar

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.format.DateFormatter
import app.hijri.CalendarEvent
import app.hijri.HijriCalendarProvider
import app.hijri.CalendarEventFormatter
import app.model.HijriDate
import app.model.Prayer
import app.prayer.PrayerTimes2
import app.preferences.AppPreferences
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import prayer.prefs.PrayerPreferences

class CalendarViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    /**
     * Resolved through Koin at construction using getKoin below, so the global Koin context must
     * be started before this ViewModel is created.
     */
    val userPreferences: PrayerPreferences = get()
    val calendarSettings: HijriCalendarProvider = get()
    val appPreferences: AppPreferences = get()

    /**
     * Each publishDay call replaces the whole value, and setting value requires the main thread.
     */
    val uiState = MutableLiveData<CalendarEvents>()

    override fun getKoin(): Koin = GlobalContext.get()

    fun publishDay(date: ZonedDateTime, hijriDate: HijriDate) {
        val prayerTimes = PrayerTimes2(getApplication<Application>().applicationContext, date)
        val formatStyle = userPreferences.dateFormat
        val dateString = DateFormatter.format(date, formatStyle)

        val prayerRows = ArrayList<Pair<String, String>>()
        // Rows follow Prayer declaration order and skip any prayer that the prayer-times object
        // reports as hidden; each row holds the name and the formatted time.
        for (prayer in Prayer.values()) {
            if (prayerTimes.isPrayerVisible(prayer)) {
                prayerRows.add(
                    Pair(
                        prayerTimes.getPrayerName(prayer),
                        prayerTimes.formatTime(prayerTimes.getPrayerTime(prayer))
                    )
                )
            }
        }

        // Whole days from today to the shown date, e.g. tomorrow gives 1 and yesterday gives -1.
        val dayOffset = ChronoUnit.DAYS.between(
            LocalDate.now().atStartOfDay(),
            date.toLocalDate().atStartOfDay()
        )

        // Compute upcoming events
        val calendarType = calendarSettings.getCalculationMethod()
        // Each candidate pairs an event with its distance in days from the shown date; the search
        // stops once two are found.
        val candidates = mutableListOf<Pair<CalendarEvent, Int>>()
        val eventsByMonth = CalendarEventFormatter.eventsByMonthAndDay
        val currentMonth = hijriDate.hijriMonthOfYear
        val currentDay = hijriDate.hijriDayOfMonth
        val currentYear = hijriDate.hijriYear
        val excluded = CalendarEventFormatter.excludedEvents

        // 1. Events later in the current month
        val currentMonthEvents = eventsByMonth[currentMonth]
        if (currentMonthEvents != null) {
            for ((day, events) in currentMonthEvents) {
                if (day > currentDay) {
                    for (event in events) {
                        if (day > currentDay && event !in excluded) {
                            candidates.add(Pair(event, day - currentDay))
                            // This break only leaves the per-day event loop; the check after it
                            // also leaves the day loop.
                            if (candidates.size >= 2) break
                        }
                    }
                    if (candidates.size >= 2) break
                }
            }
        }

        // 2. If < 2, wrap into subsequent months
        if (candidates.size < 2) {
            // Month lengths per year depend on the selected calendar type
            val monthLengths = when (calendarType.ordinal) {
                // Ordinals 0 to 2 pick a specific table and any other method uses the islamic
                // table. If the year is missing from the table, all wrapping is skipped, so fewer
                // than two events may be returned.
                0 -> CalendarEventFormatter.umalquraRamadanDays[currentYear]
                1 -> CalendarEventFormatter.tblaRamadanDays[currentYear]
                2 -> CalendarEventFormatter.civilRamadanDays[currentYear]
                else -> CalendarEventFormatter.islamicRamadanDays[currentYear]
            }
            if (monthLengths != null) {
                // Days left in the current month after today, e.g. day 10 of a 30-day month leaves
                // 20, so an event on day 3 of the next month is 23 days away.
                var daysRemaining = monthLengths[currentMonth] - currentDay
                var daysOffset = 0

                // Next months in current year
                for (nextMonth in (currentMonth + 1)..eventsByMonth.size) {
                    // The first following month adds no offset; each later month adds the length
                    // of the month before it, e.g. a 29-day month 6 puts day 1 of month 7 at 20 +
                    // 29 + 1 = 50.
                    if (nextMonth > currentMonth + 1) {
                        daysOffset += monthLengths[nextMonth - 1]
                    }
                    // Months without events are skipped, but their lengths are still added at the
                    // start of the next iteration.
                    val monthEvents = eventsByMonth[nextMonth] ?: continue
                    for ((day, events) in monthEvents) {
                        for (event in events) {
                            if (event !in excluded) {
                                candidates.add(
                                    Pair(
                                        event,
                                        daysRemaining + daysOffset + day
                                    )
                                )
                                if (candidates.size >= 2) break
                            }
                        }
                        if (candidates.size >= 2) break
                    }
                    if (candidates.size >= 2) break
                }

                // Months in next year
                if (candidates.size < 2) {
                    val nextYearLengths = when (calendarType.ordinal) {
                        0 -> CalendarEventFormatter.umalquraRamadanDays[currentYear + 1]
                        1 -> CalendarEventFormatter.tblaRamadanDays[currentYear + 1]
                        2 -> CalendarEventFormatter.civilRamadanDays[currentYear + 1]
                        else -> CalendarEventFormatter.islamicRamadanDays[currentYear + 1]
                    }
                    if (nextYearLengths != null) {
                        // daysOffset carries over from the current-year loop and keeps growing
                        // with lengths from the next year's table.
                        for (nextMonth in 0..eventsByMonth.size) {
                            if (nextMonth > 0) {
                                daysOffset += nextYearLengths[nextMonth - 1]
                            }
                            val monthEvents = eventsByMonth[nextMonth] ?: continue
                            for ((day, events) in monthEvents) {
                                for (event in events) {
                                    if (event !in excluded) {
                                        candidates.add(
                                            Pair(
                                                event,
                                                daysRemaining + daysOffset + day
                                            )
                                        )
                                        if (candidates.size >= 2) break
                                    }
                                }
                                if (candidates.size >= 2) break
                            }
                            if (candidates.size >= 2) break
                        }
                    }
                }
            }
        }

        // 3. Format results
        val upcomingEvents = candidates.map { (event, daysUntil) ->
            CalendarNextEvent(
                event,
                DateFormatter.format(ZonedDateTime.from(date).plusDays(daysUntil.toLong()), formatStyle),
                daysUntil
            )
        }.toList()

        // Assigned once per call, after every part is computed, so observers never see a partly
        // built day.
        uiState.value = CalendarEvents(
            dayOffset,
            hijriDate.displayName,
            dateString,
            prayerRows,
            hijriDate.events,
            upcomingEvents
        )
    }
}
