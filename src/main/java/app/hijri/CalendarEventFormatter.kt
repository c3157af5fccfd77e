/*
 * Static tables for the Hijri calendar: a string name for each event, the fixed event days of each
 * month, and a MonthLengths per calculation type that asks ICU for a year's month lengths on
 * demand. The tables are built once, when the object loads. format turns an event into text
 * through eventNames.
 */
package app.hijri

import android.content.Context
import android.icu.util.IslamicCalendar
import com.welredex.islamprayertime.R
import java.util.SortedMap

/**
 * The Hijri events by month (0-based, all twelve months present) and day (in day order), their
 * names, and the month lengths of each year per calculation type.
 */
object CalendarEventFormatter {

    /**
     * Every CalendarEvent has an entry, so getValue in format never throws.
     */
    @JvmField
    val eventNames: Map<CalendarEvent, Int> = mapOf(
        CalendarEvent.ISLAMIC_NEW_YEAR to R.string.event_islamic_new_year,
        CalendarEvent.ASHURA to R.string.event_ashura,
        CalendarEvent.MAWLID to R.string.event_mawlid,
        CalendarEvent.ISRA_MIRAJ to R.string.event_isra_miraj,
        CalendarEvent.MID_SHABAN to R.string.event_mid_shaban,
        CalendarEvent.RAMADAN_START to R.string.event_ramadan_start,
        CalendarEvent.LAYLAT_AL_QADR to R.string.event_laylat_al_qadr,
        CalendarEvent.EID_AL_FITR to R.string.event_eid_al_fitr,
        CalendarEvent.DAY_OF_ARAFAH to R.string.event_day_of_arafah,
        CalendarEvent.EID_AL_ADHA to R.string.event_eid_al_adha,
        CalendarEvent.DAYS_OF_TASHREEQ to R.string.event_days_of_tashreeq,
        CalendarEvent.RAMADAN_BEGINS_DUSK to R.string.event_ramadan_begins_dusk
    )

    /**
     * Months are 0-based as in IslamicCalendar, so 8 is the ninth month. Months without events map
     * to an empty SortedMap, so get never returns null for 0..11, while 12 and above give null.
     */
    val eventsByMonthAndDay: Map<Int, SortedMap<Int, List<CalendarEvent>>> = (0..11).associateWith { month ->
        when (month) {
            0 -> sortedMapOf(1 to listOf(CalendarEvent.ISLAMIC_NEW_YEAR), 10 to listOf(CalendarEvent.ASHURA))
            2 -> sortedMapOf(12 to listOf(CalendarEvent.MAWLID))
            6 -> sortedMapOf(27 to listOf(CalendarEvent.ISRA_MIRAJ))
            7 -> sortedMapOf(15 to listOf(CalendarEvent.MID_SHABAN))
            8 -> sortedMapOf(1 to listOf(CalendarEvent.RAMADAN_START), 27 to listOf(CalendarEvent.LAYLAT_AL_QADR))
            9 -> sortedMapOf(1 to listOf(CalendarEvent.EID_AL_FITR))
            11 -> sortedMapOf(
                9 to listOf(CalendarEvent.DAY_OF_ARAFAH),
                10 to listOf(CalendarEvent.EID_AL_ADHA),
                11 to listOf(CalendarEvent.DAYS_OF_TASHREEQ),
                12 to listOf(CalendarEvent.DAYS_OF_TASHREEQ),
                13 to listOf(CalendarEvent.DAYS_OF_TASHREEQ)
            )
            else -> sortedMapOf()
        }
    }

    /** Events shown on their day but not counted among the upcoming ones (they follow Eid). */
    val excludedEvents: Set<CalendarEvent> = setOf(CalendarEvent.DAYS_OF_TASHREEQ)

    /**
     * One lookup per calculation type, since ICU's month lengths differ between the types.
     */
    val islamicRamadanDays = MonthLengths(IslamicCalendar.CalculationType.ISLAMIC)
    val civilRamadanDays = MonthLengths(IslamicCalendar.CalculationType.ISLAMIC_CIVIL)
    val umalquraRamadanDays = MonthLengths(IslamicCalendar.CalculationType.ISLAMIC_UMALQURA)
    val tblaRamadanDays = MonthLengths(IslamicCalendar.CalculationType.ISLAMIC_TBLA)

    @JvmStatic
    fun format(context: Context, event: CalendarEvent): String = context.getString(eventNames.getValue(event))

    /** The lengths of the twelve months of a Hijri year, as ICU counts them for one type. */
    class MonthLengths(private val type: IslamicCalendar.CalculationType) {
        // Builds a fresh calendar on each call, so nothing is cached and concurrent calls share no
        // state.
        operator fun get(year: Int): IntArray {
            val calendar = IslamicCalendar()
            calendar.setCalculationType(type)
            return IntArray(12) { month ->
                calendar.clear()
                calendar.set(year, month, 1)
                // The actual length of that month in that year under the chosen type, typically 29
                // or 30.
                calendar.getActualMaximum(IslamicCalendar.DAY_OF_MONTH)
            }
        }
    }
}
