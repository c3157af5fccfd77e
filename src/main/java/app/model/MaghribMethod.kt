/*
 * SUNSET is 0 and ANGLE is 1, the same flag that CalculationMethod's second figure holds.
 */
package app.model

/** Custom maghrib: at sunset or at an angle (ordinal 1 in PrayerTimes' parameters). */
enum class MaghribMethod {
    SUNSET, ANGLE
}
