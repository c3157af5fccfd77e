/*
 * Builds one widget's preview state in two stages. loadWidget computes the size, the day's prayer
 * times, and the Hijri date, place and zone texts once into plain fields, then calls applySettings
 * to push the widget's stored look into the LiveData. It also subscribes, so every later settings
 * update for the same id repeats that push. readyLiveData turns true only after both stages, so
 * observers may read the plain fields from then on; values are set with setValue, so loadWidget
 * must run on the main thread.
 */
package widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.res.Resources
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.format.DateFormatter
import app.hijri.HijriCalendarProvider
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.model.Prayer
import app.prayer.PrayerTimes2
import app.widget.prefs.WidgetPreferences
import com.google.android.gms.internal.measurement.PrayerHelpers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import layouts.layoutSize
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import sizing.getWidgetSize
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/**
 * The state of one widget's live preview (settings screen, picker's edit list): the day's prayer
 * texts, read once by [loadWidget], and the widget's settings as LiveData that follow every change
 * made in the settings screen.
 */
class PrayerWidgetViewModel(application: Application) : AndroidViewModel(application), KoinComponent {
    /**
     * Looked up once from Koin when the model is made; locationProvider is later cast to
     * AutoLocationManager, which throws ClassCastException if Koin binds another kind.
     */
    private val widgetPreferences: WidgetPreferences = get()
    private val locationProvider: LocationProvider = get()
    private val hijriCalendar: HijriCalendarProvider = get()
    private val disposables = CompositeDisposable()

    /**
     * Set by loadWidget; applySettings and the update filter read it at each call, so they follow
     * the latest id.
     */
    var widgetId = 0

    /** True once [loadWidget] has filled everything below. */
    val readyLiveData = MutableLiveData<Boolean>()

    /** The preview's size in px. */
    var widgetSize = Size(0, 0)
    /**
     * Placeholder rows shown until loadWidget runs; they stay if PrayerTimes2 reports no current
     * or next prayer.
     */
    var currentPrayer = WidgetPrayerDto(Prayer.FAJR, "-----", "--:--", 0)
    var nextPrayer = WidgetPrayerDto(Prayer.FAJR, "-----", "--:--", 0)
    var hijriDate = ""
    var locationString = ""
    var timeZoneString = ""
    /** Milliseconds to the next prayer, the countdown's offset. */
    var refreshInterval = 0L

    var formattedTimeFajr = ""
    var formattedTimeSunrise = ""
    var formattedTimeDhuhr = ""
    var formattedTimeAsr = ""
    var formattedTimeSunset = ""
    var formattedTimeMaghrib = ""
    var formattedTimeIsha = ""
    var formattedTimeFirstThird = ""
    var formattedTimeMidnight = ""
    var formattedTimeQiyam = ""
    var fajrVisible = true
    var sunriseVisible = true
    var dhuhrVisible = true
    var asrVisible = true
    var sunsetVisible = true
    var maghribVisible = true
    var ishaVisible = true
    var firstThirdVisible = true
    var midnightVisible = true
    var qiyamVisible = true

    /** Background drawable for the theme and opacity. */
    val backgroundLiveData = MutableLiveData<Int>()
    val textSizesLiveData = MutableLiveData<FloatArray>()
    val accentColorLiveData = MutableLiveData<Int>()
    val textColorsLiveData = MutableLiveData<IntArray>()
    val chronometerVisibleLiveData = MutableLiveData<Boolean>()
    val iconVisibleLiveData = MutableLiveData<Boolean>()
    val clockVisibleLiveData = MutableLiveData<Boolean>()
    val hijriDateVisibleLiveData = MutableLiveData<Boolean>()
    val gregorianDateVisibleLiveData = MutableLiveData<Boolean>()
    val gregorianDateLiveData = MutableLiveData<String>()
    val locationVisibleLiveData = MutableLiveData<Boolean>()
    val timeZoneVisibleLiveData = MutableLiveData<Boolean>()
    /** 0 shows the current prayer, 1 the next. */
    val prayerTypeLiveData = MutableLiveData<Int>()
    /** Fill and track colours of the progress bar or ring. */
    val progressColorsLiveData = MutableLiveData<Pair<Int, Int>>()
    /** Background of the current prayer's row. */
    val rowHighlightLiveData = MutableLiveData<Int>()

    fun loadWidget(id: Int) {
        widgetId = id
        val context = getApplication<Application>()
        val manager = AppWidgetManager.getInstance(context)
        val (widthDp, heightDp) = getWidgetSize(id, manager, context)
        val density = Resources.getSystem().displayMetrics.density
        // Launcher sizes are in dp, scaled by the system display density: 180 × 110 dp at density
        // 2.75 gives 495 × 302 px after truncation. When either side is still 0, the size comes
        // from the widget's initial layout, and resource 0 is passed when the widget has no
        // provider info.
        widgetSize = if (widthDp > 0 && heightDp > 0) Size((widthDp * density).toInt(), (heightDp * density).toInt())
        else layoutSize(manager.getAppWidgetInfo(id)?.initialLayout ?: 0)

        // One resolved zone and its current time feed the prayer times, the countdown and the zone
        // text, so they all describe the same instant.
        val timeZoneInfo = (locationProvider as AutoLocationManager).resolveTimeZone()
        val prayerTimes = PrayerTimes2(context, timeZoneInfo.now)
        prayerTimes.currentPrayer?.let { currentPrayer = dto(prayerTimes, it) }
        prayerTimes.nextPrayer?.let { nextPrayer = dto(prayerTimes, it) }
        refreshInterval = PrayerHelpers.millisUntilNextPrayer(context, timeZoneInfo.zoneId)
        formattedTimeFajr = prayerTimes.getFormattedPrayerTime(Prayer.FAJR)
        formattedTimeSunrise = prayerTimes.getFormattedPrayerTime(Prayer.SUNRISE)
        formattedTimeDhuhr = prayerTimes.getFormattedPrayerTime(Prayer.ZUHR)
        formattedTimeAsr = prayerTimes.getFormattedPrayerTime(Prayer.ASR)
        formattedTimeSunset = prayerTimes.getFormattedPrayerTime(Prayer.SUNSET)
        formattedTimeMaghrib = prayerTimes.getFormattedPrayerTime(Prayer.MAGHRIB)
        formattedTimeIsha = prayerTimes.getFormattedPrayerTime(Prayer.ISHA)
        formattedTimeFirstThird = prayerTimes.getFormattedPrayerTime(Prayer.FIRST_THIRD)
        formattedTimeMidnight = prayerTimes.getFormattedPrayerTime(Prayer.MIDNIGHT)
        formattedTimeQiyam = prayerTimes.getFormattedPrayerTime(Prayer.QIYAM)
        // The flags are copied as PrayerTimes2 holds them; dhuhrVisible reads zuhrVisible and
        // qiyamVisible reads lastThirdVisible.
        fajrVisible = prayerTimes.fajrVisible
        sunriseVisible = prayerTimes.sunriseVisible
        dhuhrVisible = prayerTimes.zuhrVisible
        asrVisible = prayerTimes.asrVisible
        sunsetVisible = prayerTimes.sunsetVisible
        maghribVisible = prayerTimes.maghribVisible
        ishaVisible = prayerTimes.ishaVisible
        firstThirdVisible = prayerTimes.firstThirdVisible
        midnightVisible = prayerTimes.midnightVisible
        qiyamVisible = prayerTimes.lastThirdVisible

        // Passing 0 keeps the civil day; with day change on, Maghrib's time moves the Hijri date
        // forward once that time has passed.
        val maghrib = if (hijriCalendar.isMaghribDayChangeEnabled()) prayerTimes.getPrayerTime(Prayer.MAGHRIB) else 0
        hijriDate = hijriCalendar.getHijriNow(maghrib).displayName
        locationString = locationProvider.loadStoredLocation().displayName()
        // Fallback order: first the full zone name from pattern zzzz in the default locale, then
        // the GMT offset text if formatting throws, then the bare zone id if that is null too.
        timeZoneString = try {
            timeZoneInfo.now.format(DateTimeFormatter.ofPattern("zzzz").withLocale(Locale.getDefault()))
        } catch (e: Exception) {
            null
        } ?: timeZoneInfo.formatGmtOffset() ?: timeZoneInfo.zoneId

        applySettings()
        // Each change made in the settings screen for this widget is drawn again.
        disposables.clear()
        // Settings were applied just before this, so the LiveData hold values even if no update
        // ever arrives. The clear above drops an earlier call's subscription; without it each
        // repeated loadWidget would stack one more listener. merge joins the sources in allUpdates
        // into one stream of pairs keyed by widget id.
        disposables.add(
            Observable.merge(widgetPreferences.allUpdates)
                .filter { it.first == widgetId }
                .subscribe { applySettings() },
        )
        // Set last, so an observer woken by true finds every field above already filled.
        readyLiveData.value = true
    }

    private fun dto(prayerTimes: PrayerTimes2, prayer: Prayer) = WidgetPrayerDto(
        prayer,
        prayerTimes.getPrayerName(prayer),
        prayerTimes.getFormattedPrayerTime(prayer),
        PrayerHelpers.iconOf(prayer),
    )

    /**
     * Pushes every look setting for the current widgetId into its LiveData; it runs once in
     * loadWidget and again on each matching update.
     */
    private fun applySettings() = with(widgetPreferences) {
        val id = widgetId
        backgroundLiveData.value = getBackgroundResource(id)
        textSizesLiveData.value = getTextSizes(id)
        // The accent is entry 3 of the colour array chosen by the text colour index.
        accentColorLiveData.value = themePalette.getColors(getTextColorIndex(id))[3]
        textColorsLiveData.value = getTextColors(id)
        chronometerVisibleLiveData.value = isShowTimer(id)
        iconVisibleLiveData.value = isShowIcon(id)
        clockVisibleLiveData.value = isShowClock(id)
        hijriDateVisibleLiveData.value = isShowHijri(id)
        // The Gregorian date below resolves the zone again on each call, so a settings change also
        // refreshes the day; the stored format index is clamped, so 5 becomes 3 (SHORT) and -1
        // becomes 0 (FULL).
        gregorianDateVisibleLiveData.value = isShowGregorian(id)
        // Date format indexes follow FormatStyle's order: 0 full, 1 long, 2 medium, 3 short.
        gregorianDateLiveData.value = DateFormatter.format(
            (locationProvider as AutoLocationManager).resolveTimeZone().now,
            FormatStyle.values()[getDateFormatIndex(id).coerceIn(0, 3)],
        )
        locationVisibleLiveData.value = isShowLocation(id)
        timeZoneVisibleLiveData.value = isShowTimezone(id)
        prayerTypeLiveData.value = getCurrentNextMode(id)
        progressColorsLiveData.value = getBackgroundGradient(id)
        rowHighlightLiveData.value = getHighlightResource(id)
    }

    /**
     * Ends the settings subscription; unlike clear, dispose also disposes at once anything added
     * afterwards.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
