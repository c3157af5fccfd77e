/*
 * The ordinal is the value passed on, so keep this order.
 */
package app.model

/** Where the night ends when it is divided: PrayerTimes takes 0 as sunrise and 1 as fajr. */
enum class MidnightMethod {
    SUNRISE, FAJR
}
