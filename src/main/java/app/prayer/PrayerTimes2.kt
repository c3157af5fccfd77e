/*
 * Computes one day's prayer times for the stored location and works out which visible prayer is
 * current, which is next and how much of the gap between them remains. The constructor reads
 * visibility flags from display preferences, and method, angles, juristic, midnight and
 * high-latitude modes, elevation and per-prayer minute offsets from calculation preferences. It
 * hands these to PrayerTimes and keeps the returned minute-of-day array in times. It then orders
 * the visible times in a TreeMap to pick current and next, wrapping around midnight. Koin's global
 * context must be started before construction, since every dependency is fetched through it.
 */
package app.prayer

import android.content.Context
import com.welredex.islamprayertime.R
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.temporal.ChronoField
import java.util.Locale
import java.util.TreeMap
import app.location.LocationProvider
import app.model.CalcMethod
import app.model.CalculationMethod
import app.model.HighLatMethod
import app.model.IshaMethod
import app.model.JuristicMethod
import app.model.Language
import app.model.MaghribMethod
import app.model.MidnightMethod
import app.model.Prayer
import app.prayer2.CalculationSettings
import prayer.prefs.PrayerPreferences
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.context.GlobalContext
import settings.CalculationPrefs
import settings.DisplayPrefs

/**
 * context supplies string resources; zonedDateTime fixes the calculated date, gives the zone for
 * reading the current clock and gives the weekday for the Friday name.
 */
class PrayerTimes2(val context: Context, val zonedDateTime: ZonedDateTime): KoinComponent {
    val settings: PrayerPreferences

    /** Prayer times **/
    val times: Array<Int>
    /**
     * Stays 0 when no prayer is visible, because it is only assigned when the map below is
     * non-empty.
     */
    var progress: Float = 0.0f

    /**
     * Read once at construction; isPrayerVisible maps each Prayer to one of these, with
     * lastThirdVisible serving QIYAM.
     */
    val fajrVisible: Boolean
    val sunriseVisible: Boolean
    val zuhrVisible: Boolean
    val asrVisible: Boolean
    val sunsetVisible: Boolean
    val maghribVisible: Boolean
    val ishaVisible: Boolean
    val firstThirdVisible: Boolean
    val midnightVisible: Boolean
    val lastThirdVisible: Boolean

    /** Current Prayer Title **/
    var currentPrayer: Prayer? = null

    /** Next Prayer Title **/
    var nextPrayer: Prayer? = null

    init {
        val calcSettings = get<CalculationSettings>()

        // load calc method
        val angles: DoubleArray
        // Kept because formatTime later reads its language and 24-hour settings.
        settings = get<PrayerPreferences>()
        val locationProvider: LocationProvider = get<LocationProvider>()


        // By default sunset, first third, midnight and last third are hidden and the other prayers
        // are shown.
        val prayerPrefs = (settings.prefs as DisplayPrefs).preferences
        this.fajrVisible = prayerPrefs.getBoolean("prayer_fajr_visible", true);
        this.sunriseVisible = prayerPrefs.getBoolean("prayer_sunrise_visible", true);
        this.zuhrVisible = prayerPrefs.getBoolean("prayer_zuhr_visible", true);
        this.asrVisible = prayerPrefs.getBoolean("prayer_asr_visible", true);
        this.sunsetVisible = prayerPrefs.getBoolean("prayer_sunset_visible", false);
        this.maghribVisible = prayerPrefs.getBoolean("prayer_maghrib_visible", true);
        this.ishaVisible = prayerPrefs.getBoolean("prayer_isha_visible", true);
        this.firstThirdVisible = prayerPrefs.getBoolean("prayer_first_third_visible", false);
        this.midnightVisible = prayerPrefs.getBoolean("prayer_midnight_visible", false);
        this.lastThirdVisible = prayerPrefs.getBoolean("prayer_last_third_visible", false);

        //Create PrayerTimes
        val pu: PrayerTimes;
        val method: CalcMethod
        val coordinates = locationProvider.loadStoredLocation() // get current coordinates
        val calcPrefs = (calcSettings.prefs as CalculationPrefs).preferences
        // For CUSTOM the six doubles are packed in a fixed order: fajr angle, maghrib method
        // ordinal, maghrib angle, isha method ordinal, isha angle and isha minutes. Reordering the
        // MaghribMethod or IshaMethod constants therefore changes the encoded values, and valueOf
        // throws if a stored name matches no constant.
        if (calcSettings.getCalculationMethod() == CalculationMethod.CUSTOM){
            val angleFajr = calcPrefs.getFloat("custom_fajr_angle", 15.0f)
            val shiMaghrib = MaghribMethod.valueOf(calcPrefs.getString("maghrib_method_custom", "SUNSET")!!)
            val angleMaghrib = calcPrefs.getFloat("custom_maghrib_angle", 4.0f)

            val shiIsha = IshaMethod.valueOf(calcPrefs.getString("isha_method_custom", "ANGLE")!!)
            val angleIsha = calcPrefs.getFloat("custom_isha_angle", 18.0f)
            val timeIsha = calcPrefs.getInt("custom_isha_minutes", 90)
            method = CalcMethod.CUSTOM
            angles = doubleArrayOf(
                angleFajr.toDouble(),
                shiMaghrib.ordinal.toDouble(),
                angleMaghrib.toDouble(),
                shiIsha.ordinal.toDouble(),
                angleIsha.toDouble(),
                timeIsha.toDouble()
            )
        }else{
            angles = calcSettings.getCalculationMethod().angles
            // The CUSTOM arm keeps this when exhaustive, because the branch above already handles
            // that case.
            method = when (calcSettings.getCalculationMethod()) {
                CalculationMethod.CUSTOM -> CalcMethod.CUSTOM
                CalculationMethod.MWL -> CalcMethod.MWL
                CalculationMethod.ISNA -> CalcMethod.ISNA
                CalculationMethod.EGYPT -> CalcMethod.EGYPT
                CalculationMethod.MAKKAH -> CalcMethod.MAKKAH
                CalculationMethod.RUSSIA -> CalcMethod.RUSSIA
                CalculationMethod.RUSSIA_DUM_RF -> CalcMethod.RUSSIA_DUM_RF
                CalculationMethod.TATARSTAN -> CalcMethod.TATARSTAN
                CalculationMethod.CHECHNYA -> CalcMethod.CHECHNYA
                CalculationMethod.TURKEY -> CalcMethod.TURKEY
                CalculationMethod.KARACHI -> CalcMethod.KARACHI
                CalculationMethod.FRANCE -> CalcMethod.FRANCE
                CalculationMethod.K -> CalcMethod.K
                CalculationMethod.L -> CalcMethod.L
                CalculationMethod.M -> CalcMethod.M
                CalculationMethod.N -> CalcMethod.N
                CalculationMethod.KURDISTAN -> CalcMethod.KURDISTAN
                CalculationMethod.JORDAN -> CalcMethod.JORDAN
                CalculationMethod.JAKIM -> CalcMethod.JAKIM
                CalculationMethod.SINGAPORE -> CalcMethod.SINGAPORE
                CalculationMethod.KEMENAG -> CalcMethod.KEMENAG
                CalculationMethod.UAE -> CalcMethod.UAE
                CalculationMethod.TUNISIA -> CalcMethod.TUNISIA
                CalculationMethod.TEHRAN -> CalcMethod.TEHRAN
                CalculationMethod.JAFARI -> CalcMethod.JAFARI
            }
        }
        // The enums become the integer codes PrayerTimes takes: juristic STANDARD 0 and HANAFI 1,
        // midnight SUNRISE 0 and FAJR 1 (default FAJR), high latitude ANGLE 0, SEVENTH 1 and
        // MIDNIGHT 2 (default ANGLE).
        val juristicMethod: Int = when (calcSettings.getJuristicMethod()) {
            JuristicMethod.STANDARD -> 0
            JuristicMethod.HANAFI -> 1
        }
        val midnightMethod: Int = when (MidnightMethod.valueOf(calcPrefs.getString("midnight_time_method", "FAJR")!!)) {
            MidnightMethod.SUNRISE -> 0
            MidnightMethod.FAJR -> 1
        }
        val highLatMethod: Int = when (HighLatMethod.valueOf(calcPrefs.getString("high_lat_adj_method", "ANGLE")!!)) {
            HighLatMethod.ANGLE -> 0
            HighLatMethod.SEVENTH -> 1
            HighLatMethod.MIDNIGHT -> 2
        }
        // Elevation in meters and the per-prayer offsets all default to 0 when unset.
        val terrainMeters = calcPrefs.getInt("terrain_meters", 0)

        val customShiftFajr = calcPrefs.getInt("custom_offset_fajr", 0)
        val customShiftSunrise = calcPrefs.getInt("custom_offset_sunrise", 0)
        val customShiftDhuhr = calcPrefs.getInt("custom_offset_dhuhr", 0)

        val customShiftAsr = calcPrefs.getInt("custom_offset_asr", 0)
        val CustomShiftMaghrib = calcPrefs.getInt("custom_offset_maghrib", 0)
        val customShiftIsha = calcPrefs.getInt("custom_offset_isha", 0)

        // Every setting after the date and coordinates is a plain Int passed by position, so
        // swapping two of them still compiles but shifts the wrong prayer.
        pu = PrayerTimes(angles, method.code, zonedDateTime,coordinates.toLatLng().latitude, coordinates.toLatLng().longitude, juristicMethod, midnightMethod, highLatMethod, terrainMeters, customShiftFajr, customShiftSunrise, customShiftDhuhr, customShiftAsr, CustomShiftMaghrib, customShiftIsha)
        // Indexes 0 to 9 follow the order used by getPrayerTime, and values are minutes from
        // midnight, compared below against the current minute of day.
        times = pu.times // now we got our times
        // this is the current time index
        // noinspection WrongConstant
        val prayerIndex = ZonedDateTime.now(zonedDateTime.zone).getLong(ChronoField.MINUTE_OF_DAY).toInt()

        // Keyed by minute so iteration runs in time order; hidden prayers are left out, and when
        // two prayers share a minute the later one in Prayer.values() replaces the earlier.
        val prayerTimesToday = TreeMap<Int, Prayer>()
        // put to list all prayer times exists in current record
        for (i in Prayer.values()) {
            val timeInMins = getPrayerTime(i)
            if (timeInMins != null && isPrayerVisible(i)) {
                prayerTimesToday[timeInMins] = i
            }
        }

        // With nothing visible, currentPrayer and nextPrayer stay null.
        if (prayerTimesToday.size != 0){
            // Keeps the latest visible time at or before now; if none exists, current wraps to the
            // day's last prayer. With Fajr 300, Zuhr 760 and Isha 1230 at minute 200, current is
            // Isha at 1230.
            var lastEntry: Pair<Int, Prayer>? = null
            for (entry in prayerTimesToday) {
                val key = entry.key
                if (key <= prayerIndex) {
                    lastEntry = entry.toPair()
                }
            }
            val current =
                lastEntry?.second ?: prayerTimesToday.lastEntry().value
            val currentTime: Int? =
                lastEntry?.first ?: prayerTimesToday.lastKey()

            // Takes the first visible time strictly after now; if none exists, next wraps to the
            // day's first prayer, so after 1230 in the same example next is Fajr at 300.
            var firstEntry: Pair<Int, Prayer>? = null
            for (entry in prayerTimesToday) {
                val key = entry.key
                if (key > prayerIndex) {
                    firstEntry = entry.toPair()
                    break
                }
            }
            val next =
                firstEntry?.second ?: prayerTimesToday.firstEntry().value
            val nextTime: Int? =
                firstEntry?.first ?: prayerTimesToday.firstKey()

            // share of the span between the current and the next prayer that is still ahead, -1 if unknown
            progress = if (nextTime == null || currentTime == null){
                -1.0f
            }else {
                // Same-day span, e.g. current 760, next 1000 and now 820: span 240, elapsed 60,
                // giving 0.75 left.
                if (nextTime > currentTime) {
                    val prayerTimeDiff = nextTime.toFloat() - currentTime
                    val progressToNext = prayerIndex.toFloat() - currentTime
                    1.0f - (progressToNext / prayerTimeDiff)
                } else if (nextTime == currentTime){
                    if(prayerIndex >= currentTime){
                        val prayerTimeDiff = 1440 - (prayerIndex - currentTime)
                        prayerTimeDiff / 1440.0f
                    }else{
                        val prayerTimeDiff = currentTime - prayerIndex
                        prayerTimeDiff / 1440.0f
                    }

                }else{
                    // The span crosses midnight, e.g. current 1230 and next 300 give 210 + 300 =
                    // 510. Now 1300 has elapsed 70, leaving about 0.863; now 200 has elapsed 210 +
                    // 200 = 410, leaving about 0.196.
                    val prayerTimeDiff = (1440 - currentTime).toFloat() + nextTime.toFloat()
                    val progressToNext = if (prayerIndex <= nextTime) {
                        (1440 - currentTime).toFloat() + prayerIndex.toFloat()
                    }else{
                        prayerIndex.toFloat() - currentTime.toFloat()
                    }
                    1.0f - (progressToNext / prayerTimeDiff)
                }
            }
            // These two fields are only assigned here, after progress.
            nextPrayer = next
            currentPrayer = current
        }
    }

    /**
     * Resolves every get call through the global context, which throws if Koin has not been
     * started.
     */
    override fun getKoin(): Koin = GlobalContext.get()

    /**
     * Throws RuntimeException for any Prayer outside the listed constants.
     */
    fun getPrayerName(prayer: Prayer): String {
        return when (prayer) {
            Prayer.FAJR -> context.resources.getString(R.string.fajr)
            Prayer.SUNRISE -> context.resources.getString(R.string.sunrise)
            Prayer.ZUHR -> context.resources.getString(
                when {
                    // In java.time, day-of-week value 5 is Friday, so Zuhr is named Jumuah on the
                    // calculated date's Friday rather than on today's.
                    zonedDateTime.dayOfWeek.value == 5 -> R.string.jumuah
                    else -> R.string.zuhr
                }
            )
            Prayer.ASR -> context.resources.getString(R.string.asr)
            Prayer.SUNSET -> context.resources.getString(R.string.sunset)
            Prayer.MAGHRIB -> context.resources.getString(R.string.maghrib)
            Prayer.ISHA -> context.resources.getString(R.string.isha)
            Prayer.FIRST_THIRD -> context.resources.getString(R.string.first_third)
            Prayer.MIDNIGHT -> context.resources.getString(R.string.midnight)
            Prayer.QIYAM -> context.resources.getString(R.string.qiyam)
            else -> throw RuntimeException("Unknown prayer name index $prayer")
        }
    }

    /** Time formatter **/
    fun formatTime(minutesFromMidnight: Int?): String {
        if (minutesFromMidnight == null) return "--:--"

        // Shifts a value by at most one day, e.g. -30 becomes 1410 (23:30) and 1470 becomes 30
        // (0:30).
        val minutes = if (minutesFromMidnight < 0) {
            minutesFromMidnight + 24 * 60
        } else if (minutesFromMidnight >= 24 * 60) {
            minutesFromMidnight - 24 * 60
        } else {
            minutesFromMidnight
        }

        // Today's date is only a carrier for hour and minute, since the patterns print nothing
        // else.
        val time = ZonedDateTime.now().withHour(minutes / 60).withMinute(minutes % 60)
        // A DEFAULT language, or one without a tag, falls back to the device locale.
        val locale = settings.language.takeUnless { it == Language.DEFAULT }?.languageTag?.let(Locale::forLanguageTag) ?: Locale.getDefault()
        val pattern = if (settings.is24HourFormat) "H:mm" else "h:mm a"
        return time.format(
            try {
                // Digits follow the default locale's decimal style; if building that throws, the
                // same pattern is used with the formatter's standard digits.
                DateTimeFormatter.ofPattern(pattern)
                    .withLocale(locale)
                    .withDecimalStyle(DecimalStyle.ofDefaultLocale())
            } catch (e: Exception) {
                DateTimeFormatter.ofPattern(pattern)
                    .withLocale(locale)
            }
        )
    }

    /** Get prayer time using prayer name **/
    fun getFormattedPrayerTime(prayer: Prayer): String {
        // Null from getPrayerTime becomes the "--:--" placeholder.
        return formatTime(getPrayerTime(prayer))
    }

    /**
     * The index order must match the array that PrayerTimes returns; QIYAM reads slot 9.
     */
    fun getPrayerTime(prayer: Prayer): Int? {
        val time = when (prayer) {
            Prayer.FAJR -> times[0]
            Prayer.SUNRISE -> times[1]
            Prayer.ZUHR -> times[2]
            Prayer.ASR -> times[3]
            Prayer.SUNSET -> times[4]
            Prayer.MAGHRIB -> times[5]
            Prayer.ISHA -> times[6]
            Prayer.FIRST_THIRD -> times[7]
            Prayer.MIDNIGHT -> times[8]
            Prayer.QIYAM -> times[9]
        }
        return time
    }

    /**
     * Used by the constructor to filter the TreeMap, so a change here changes which prayers can be
     * current or next.
     */
    fun isPrayerVisible(prayer: Prayer): Boolean {
        val visible = when (prayer) {
            Prayer.FAJR -> {
                fajrVisible
            }
            Prayer.SUNRISE -> {
                sunriseVisible
            }
            Prayer.ZUHR -> {
                zuhrVisible
            }
            Prayer.ASR -> {
                asrVisible
            }
            Prayer.SUNSET -> {
                sunsetVisible
            }
            Prayer.MAGHRIB -> {
                maghribVisible
            }
            Prayer.ISHA -> {
                ishaVisible
            }
            Prayer.FIRST_THIRD -> {
                firstThirdVisible
            }
            Prayer.MIDNIGHT -> {
                midnightVisible
            }
            Prayer.QIYAM -> {
                lastThirdVisible
            }
            else -> throw Exception("unknown prayer $prayer")
        }
        return visible
    }
}
