/*
 * The five prayers, plus sunrise, sunset and the points that divide the night.
 */
package app.model

/** The day's times in the order PrayerTimes computes them; stored by name. */
enum class Prayer {
    FAJR, SUNRISE, ZUHR, ASR, SUNSET, MAGHRIB, ISHA, FIRST_THIRD, MIDNIGHT, QIYAM
}
