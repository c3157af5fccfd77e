/*
 * ANGLE is 0 and TIME is 1, the same isha flag CalculationMethod stores.
 */
package app.model

/** Custom isha: at an angle or a number of minutes after maghrib (ordinal 1 in PrayerTimes). */
enum class IshaMethod {
    ANGLE, TIME
}
