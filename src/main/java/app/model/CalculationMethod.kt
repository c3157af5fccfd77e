/*
 * Holds each method's six parameters in the fixed order PrayerTimes reads, so the methods differ
 * only in these figures.
 */
package app.model

/**
 * Calculation methods, stored by name under calc_method. [angles] is PrayerTimes' parameter
 * array: fajr angle, maghrib by angle (1) or at sunset (0), maghrib angle, isha by minutes (1) or
 * angle (0), isha angle, isha minutes. The figures are the methods' published ones.
 */
enum class CalculationMethod(vararg val angles: Double) {
    CUSTOM(18.0, 0.0, 0.0, 0.0, 17.0, 0.0),
    MWL(18.0, 0.0, 0.0, 0.0, 17.0, 0.0),
    ISNA(15.0, 0.0, 0.0, 0.0, 15.0, 0.0),
    EGYPT(19.5, 0.0, 0.0, 0.0, 17.5, 0.0),
    /**
     * Isha flag 1 makes the sixth figure count, so isha falls 90 minutes after maghrib rather than
     * at an angle.
     */
    MAKKAH(18.5, 0.0, 0.0, 1.0, 0.0, 90.0),
    RUSSIA(16.0, 0.0, 0.0, 0.0, 15.0, 0.0),
    RUSSIA_DUM_RF(16.0, 0.0, 0.0, 0.0, 15.0, 0.0),
    TATARSTAN(18.0, 0.0, 0.0, 0.0, 15.0, 0.0),
    CHECHNYA(19.5, 0.0, 0.0, 0.0, 17.5, 0.0),
    TURKEY(18.0, 0.0, 0.0, 0.0, 17.0, 0.0),
    KARACHI(18.0, 0.0, 0.0, 0.0, 18.0, 0.0),
    FRANCE(12.0, 0.0, 0.0, 0.0, 12.0, 0.0),
    K(18.0, 0.0, 0.0, 0.0, 17.0, 0.0),
    L(19.0, 0.0, 0.0, 0.0, 17.0, 0.0),
    M(18.0, 0.0, 0.0, 0.0, 17.5, 0.0),
    N(18.0, 0.0, 0.0, 0.0, 17.0, 0.0),
    KURDISTAN(18.0, 0.0, 0.0, 0.0, 17.0, 0.0),
    JORDAN(18.0, 0.0, 0.0, 0.0, 18.0, 0.0),
    JAKIM(20.0, 0.0, 0.0, 0.0, 18.0, 0.0),
    SINGAPORE(20.0, 0.0, 0.0, 0.0, 18.0, 0.0),
    KEMENAG(20.0, 0.0, 0.0, 0.0, 18.0, 0.0),
    UAE(18.2, 0.0, 0.0, 0.0, 18.2, 0.0),
    TUNISIA(18.0, 0.0, 0.0, 0.0, 18.0, 0.0),
    /**
     * Maghrib flag 1 places maghrib at a 4.5 degree angle instead of at sunset; JAFARI does the
     * same at 4.0.
     */
    TEHRAN(17.7, 1.0, 4.5, 0.0, 14.0, 0.0),
    JAFARI(16.0, 1.0, 4.0, 0.0, 14.0, 0.0)
}
