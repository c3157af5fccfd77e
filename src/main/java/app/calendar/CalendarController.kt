/*
 * Sets up a month calendar that can scroll 12 months either side of the starting date, with its
 * weeks beginning on the first day of the default locale. The day, header and scroll listeners all
 * get this controller, so they can read its colours, `holder` and the `currentDate` field. The
 * constructor needs Koin to supply a `HijriCalendarProvider`.
 */
package app.calendar

import android.content.res.ColorStateList
import android.graphics.Color
import app.hijri.HijriCalendarProvider
import com.kizitonwose.calendar.view.CalendarView
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.WeekFields
import java.util.Locale

class CalendarController(
    @JvmField val calendarView: CalendarView,
    @Suppress("unused") tintColor: Int,
    @JvmField val initialDate: LocalDate,
    @JvmField val holder: CalendarFragmentHolder,
) : KoinComponent {
    /**
     * Resolved from Koin when the object is built, so building it fails if Koin has no
     * `HijriCalendarProvider`.
     */
    @JvmField val prefs: HijriCalendarProvider = get()

    @JvmField
    val selectedColor: ColorStateList = ColorStateList.valueOf(tintColor)

    @JvmField val todayColor: ColorStateList = ColorStateList.valueOf(Color.GREEN)

    @JvmField
    val emptyColor: ColorStateList = ColorStateList.valueOf(Color.TRANSPARENT)

    @JvmField var currentDate = initialDate

    /**
     * Rotates MONDAY..SUNDAY so the locale's first weekday leads. With a Sunday locale, ordinal 6
     * gives endSize 1, so the list is [SUNDAY] + [MONDAY..SATURDAY]. With a Monday locale, endSize
     * 7 keeps the natural order.
     */
    @JvmField val daysOfWeek = run {
        val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
        val dow = DayOfWeek.values()
        val endSize = 7 - firstDayOfWeek.ordinal
        dow.takeLast(endSize) + dow.take((dow.size - endSize).coerceAtLeast(0))
    }

    init {
        calendarView.apply {
            dayBinder = CalendarDayBinder(this@CalendarController)
            monthHeaderBinder = WeekdayBinder(this@CalendarController)
            // Kind 0 makes the callback update the month and year titles as months scroll into
            // view.
            monthScrollListener = CalendarUiCallback(this@CalendarController, 0)

            // The calendar covers 25 months: 12 before the month of `currentDate`, that month
            // itself, and 12 after.
            val start = YearMonth.from(currentDate).minusMonths(12)
            val end = YearMonth.from(currentDate).plusMonths(12)

            val firstDayOfWeek = daysOfWeek.first()
            setup(start, end, firstDayOfWeek)
            scrollToMonth(YearMonth.from(currentDate))
        }
    }
}
