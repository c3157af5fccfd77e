/*
 * STANDARD therefore gives shadow factor 1, and HANAFI, ordinal 1, gives 2.
 */
package app.model

/** Asr juristic method; PrayerTimes takes the ordinal as the shadow factor less one. */
enum class JuristicMethod {
    STANDARD, HANAFI
}
