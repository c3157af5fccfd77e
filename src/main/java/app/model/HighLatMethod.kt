/*
 * The ordinal is the value passed on, so this order must stay.
 */
package app.model

/** High-latitude rule: PrayerTimes takes 0 as angle/60 of the night, 1 as a seventh, 2 as half. */
enum class HighLatMethod {
    ANGLE, SEVENTH, MIDNIGHT
}
