/*
 * Event keys for the calendar tables; each one needs an entry in
 * CalendarEventFormatter.eventNames, or format throws.
 */
package app.hijri

/** The yearly Hijri occasions the calendar marks, and the eve of Ramadan. */
enum class CalendarEvent {
    ISLAMIC_NEW_YEAR,
    ASHURA,
    MAWLID,
    ISRA_MIRAJ,
    MID_SHABAN,
    RAMADAN_START,
    LAYLAT_AL_QADR,
    EID_AL_FITR,
    DAY_OF_ARAFAH,
    EID_AL_ADHA,
    DAYS_OF_TASHREEQ,
    RAMADAN_BEGINS_DUSK
}
