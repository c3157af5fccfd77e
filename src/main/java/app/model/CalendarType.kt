/*
 * Four constants with no data; moving one moves its settings row.
 */
package app.model

/** The Hijri calendar variants, in the order of the Hijri settings screen. */
enum class CalendarType {
    ISLAMIC_UMALQURA, ISLAMIC_TBLA, ISLAMIC_CIVIL, ISLAMIC
}
