/*
 * Base widget provider that, on each update broadcast, gathers per-widget settings, theme colours,
 * prayer times, both calendar dates, location and time-zone text into public mutable fields, then
 * hands each widget id to the subclass's updateWidget. onUpdate may first build a context set to
 * the chosen app language, and it passes that same context on to updateWidget. The fields are
 * shared across ids and overwritten in turn, so a subclass must read them during its own
 * updateWidget call. Deletion broadcasts the removed id and wipes that id's preference keys.
 * Enabling and some update broadcasts ask the schedulers for further updates.
 */
package app.widget.base

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.android.gms.internal.measurement.PrayerHelpers
import com.welredex.islamprayertime.R
import com.welredex.widgets.providers.WidgetProviderFive
import com.welredex.widgets.providers.WidgetProviderFour
import com.welredex.widgets.utilities.WidgetWorkManager

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

import app.prayer.PrayerTimes2
import app.model.Language
import app.model.Prayer
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.hijri.HijriCalendarProvider
import app.format.DateFormatter
import app.widget.prefs.WidgetPreferences
import app.widget.scheduler.UpdateSource
import app.widget.scheduler.WidgetUpdateScheduler
import prayer.prefs.PrayerPreferences

// Base widget class that all others extend
abstract class BaseWidgetProvider : AppWidgetProvider(), KoinComponent {

    // Dependencies, resolved on first use: a manifest receiver can be built before the
    // application has started Koin (Robolectric builds them all while installing the app).
    private val widgetUpdater: WidgetUpdateScheduler by inject()
    /**
     * Used only by onEnabled, and only for WidgetProviderFive and WidgetProviderFour.
     */
    private val widgetScheduler: WidgetWorkManager by inject()
    private val widgetPreferences: WidgetPreferences by inject()
    /**
     * Declared as LocationProvider, but onUpdate casts it to AutoLocationManager, so any other
     * binding throws ClassCastException there.
     */
    private val prayerTimesProvider: LocationProvider by inject()
    /**
     * Supplies the app language, which decides the locale of the update context and the row
     * direction.
     */
    private val languageSettings: PrayerPreferences by inject()
    private val hijriCalendar: HijriCalendarProvider by inject()

    // widget state
    lateinit var prayerTimes: PrayerTimes2
    /**
     * Stays null if the package has no launch intent; otherwise it is rebuilt on each update.
     */
    @JvmField var launchIntent: PendingIntent? = null
    @JvmField var currentPrayer: Prayer? = null
    @JvmField var nextPrayer: Prayer? = null
    /**
     * Zero until a current or next prayer is found; then set from PrayerHelpers.iconOf.
     */
    @JvmField var currentPrayerIcon = 0
    @JvmField var nextPrayerIcon = 0
    @JvmField var currentNextMode = 0
    @JvmField var textSizeIndex = 0
    @JvmField var backgroundIndex = 0
    @JvmField var textColorIndex = 0
    @JvmField var showClock = false
    @JvmField var showIcon = false
    @JvmField var showChronometer = false
    @JvmField var showLocation = true
    @JvmField var showTimezone = true
    /**
     * These placeholders stay whenever PrayerTimes2 reports no current or next prayer, because
     * onUpdate only overwrites them inside its null checks.
     */
    @JvmField var currentTime = "--:--"
    @JvmField var currentTitle = "----"
    /**
     * Replaced on every update by PrayerHelpers.millisUntilNextPrayer for the location's zone.
     */
    @JvmField var chronometerBase = 1000L
    @JvmField var nextTime = "--:--"
    @JvmField var nextTitle = "----"
    @JvmField var hijriDate = ""
    @JvmField var gregorianDate = ""
    /**
     * Starts at 3; onUpdate only ever changes it to 1, for Arabic or Central Kurdish, and never
     * sets it back.
     */
    @JvmField var layoutDirection = 3

    // theme options
    @JvmField var primaryColor = Color.LTGRAY
    @JvmField var secondaryColor = Color.LTGRAY
    @JvmField var tertiaryColor = Color.LTGRAY
    @JvmField var textColor: Int = Color.BLACK
    @JvmField var backgroundGradient = Pair(Color.LTGRAY, Color.DKGRAY)
    @JvmField var accentColor = Color.GRAY
    @JvmField var highlightColor = Color.GRAY
    @JvmField var backgroundRes = 0
    @JvmField var highlightBackground = 0
    /**
     * Empty until onUpdate fills it from preferences, so a subclass that indexes it earlier
     * throws.
     */
    @JvmField var textSizes = floatArrayOf()
    @JvmField var dhuhrTitle = "----"
    @JvmField var timezoneText = "----"
    @JvmField var locationText = "----"
    @JvmField var showHijriDate = true
    @JvmField var showGregorianDate = true

    // Abstract method for subclasses to implement
    abstract fun updateWidget(appWidgetId: Int, appWidgetManager: AppWidgetManager?, context: Context)

    // AppWidget lifecycle methods
    override fun onDeleted(
        context: Context,
        appWidgetIds: IntArray,
    ) {
        // The parent implementation runs first; then each deleted id is handled on its own.
        super.onDeleted(context, appWidgetIds)
        for (appWidgetId in appWidgetIds) {
            // Send broadcast to app
            context.applicationContext.sendBroadcast(
                Intent("widgets_ACTION_WIDGET_DELETED").apply {
                    putExtra("widgets_EXTRA_APP_WIDGET_ID", appWidgetId)
                },
            )

            // Clean up all preferences
            with(widgetPreferences.prefs) {
                // Each key is removed in its own edit and written synchronously by commit, so each
                // id costs fourteen writes; every key is the prefix plus the id, e.g.
                // PREFS_WIDGET_THEME7 for id 7.
                edit().remove("PREFS_WIDGET_INITIALIZED$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_TEXT_COLOR_INDEX$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_BACKGROUND_INDEX$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_TEXT_SIZE_INDEX$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_CURRENT_NEXT$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_THEME$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_HIJRI$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_GREGORIAN$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_TIMER$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_ICON$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_LOCATION$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_TIMEZONE$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_CLOCK$appWidgetId").commit()
                edit().remove("PREFS_WIDGET_DATE_FORMAT$appWidgetId").commit()
            }
        }
    }

    /**
     * Runs when the first widget of this provider class is placed.
     */
    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        Log.d("BaseWidgetProvider", "onEnabled: ${this::class.simpleName}")
        // Only these two subclasses start periodic work here; other providers schedule nothing in
        // this method.
        if (this is WidgetProviderFive || this is WidgetProviderFour) {
            widgetScheduler.scheduleWidgetUpdates()
        }
    }

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // The parent dispatches the standard widget actions to onUpdate, onDeleted and onEnabled
        // before the source check below runs.
        super.onReceive(context, intent)
        if (intent.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            // A missing extra reads as 0 and selects the first UpdateSource constant; an index
            // outside the enum throws ArrayIndexOutOfBoundsException. Only system and
            // user-settings sources schedule the next update.
            when (UpdateSource.values()[intent.getIntExtra("widgets_WIDGET_UPDATE_SOURCE", 0)]) {
                UpdateSource.SYSTEM_UPDATE, UpdateSource.USER_SETTINGS -> {
                    // schedule the next update
                    widgetUpdater.scheduleNextUpdate()
                }

                else -> {}
            }
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        // With a non-default language, the locale and layout direction are forced onto a
        // configuration context. Locale.setDefault also changes the process-wide default, which
        // the zzzz formatting below then uses.
        val language = languageSettings.language
        val finalContext =
            if (language != Language.DEFAULT) {
                val locale = Locale.forLanguageTag(language.languageTag)
                Locale.setDefault(locale)
                val config = context.resources.configuration
                config.setLocale(locale)
                config.setLayoutDirection(locale)
                val newContext = context.createConfigurationContext(config)
                ContextWrapper(newContext)
            } else {
                context
            }
        // finalContext, not the incoming context, is what PrayerTimes2, PrayerHelpers and
        // updateWidget receive, so their strings follow the chosen language.
        super.onUpdate(finalContext, appWidgetManager, appWidgetIds)

        // Every field is overwritten for each id, and updateWidget runs at the end of the
        // iteration, so each widget sees its own values. Fields set only conditionally can carry
        // over from the previous id.
        for (appWidgetId in appWidgetIds) {
            // theme
            val prefs = widgetPreferences
            val defaultColors = prefs.getTextColors(appWidgetId)
            // Resolved once per id; its now and zoneId feed the prayer times, the countdown and
            // the Gregorian date.
            val timeZoneInfo = (prayerTimesProvider as AutoLocationManager).resolveTimeZone()
            // The first three entries of the text-colour list become the primary, secondary and
            // tertiary colours, so the list needs at least three entries.
            primaryColor = defaultColors[0]
            secondaryColor = defaultColors[1]
            tertiaryColor = defaultColors[2]
            textSizeIndex = prefs.getTextSizeIndex(appWidgetId)
            backgroundIndex = prefs.getBackgroundIndex(appWidgetId)
            textColorIndex = prefs.getTextColorIndex(appWidgetId)
            backgroundGradient = prefs.getBackgroundGradient(appWidgetId)
            // The accent follows the colour picked for this widget (its text-colour index).
            accentColor = prefs.themePalette.getColors(textColorIndex)[3]
            // Entries 2 and 3 of the same palette row give the highlight and the accent, so that
            // row needs at least four colours.
            highlightColor = prefs.themePalette.getColors(textColorIndex)[2]
            backgroundRes = prefs.getBackgroundResource(appWidgetId)
            highlightBackground = prefs.getHighlightResource(appWidgetId)
            textSizes = prefs.getTextSizes(appWidgetId)

            // visibility
            showIcon = prefs.isShowIcon(appWidgetId)
            showChronometer = prefs.isShowTimer(appWidgetId)
            showTimezone = prefs.isShowTimezone(appWidgetId)
            showLocation = prefs.isShowLocation(appWidgetId)
            currentNextMode = prefs.getCurrentNextMode(appWidgetId)
            showClock = prefs.isShowClock(appWidgetId)

            // time info
            prayerTimes = PrayerTimes2(finalContext, timeZoneInfo.now)
            chronometerBase = PrayerHelpers.millisUntilNextPrayer(finalContext, timeZoneInfo.zoneId)

            //date
            val dateFormatIndex = prefs.getDateFormatIndex(appWidgetId)
            // Only indexes 0 to 3 are valid, in the settings screen's order: 0 full, 1 long,
            // 2 medium, 3 short. Any other index throws, so updateWidget never runs for this id or
            // for any later id in the array. The date is the one at the location's zone.
            gregorianDate =
                when (dateFormatIndex) {
                    0 -> DateFormatter.format(timeZoneInfo.now, FormatStyle.FULL)
                    1 -> DateFormatter.format(timeZoneInfo.now, FormatStyle.LONG)
                    2 -> DateFormatter.format(timeZoneInfo.now, FormatStyle.MEDIUM)
                    3 -> DateFormatter.format(timeZoneInfo.now, FormatStyle.SHORT)
                    else -> throw Exception("Unknown dateFormat index: $dateFormatIndex")
                }

            // colors
            textColor = primaryColor

            //location
            dhuhrTitle = prayerTimes.getPrayerName(Prayer.ZUHR)
            // This line and the time-zone text below call the location manager again instead of
            // reusing timeZoneInfo.
            locationText = (prayerTimesProvider as AutoLocationManager).loadStoredLocation().displayName()
            // Uses the long zone name from pattern zzzz in the default locale, e.g. Central
            // European Standard Time. Only if formatting throws does it fall back to the GMT
            // offset text, then to the raw zone id.
            timezoneText =
                (prayerTimesProvider as AutoLocationManager).resolveTimeZone().let { info ->
                    try {
                        info.now.format(
                            DateTimeFormatter.ofPattern("zzzz").withLocale(Locale.getDefault()),
                        )
                    } catch (e: Exception) {
                        null
                    }
                        ?: info.formatGmtOffset()
                        ?: info.zoneId
                }
            showHijriDate = prefs.isShowHijri(appWidgetId)
            showGregorianDate = prefs.isShowGregorian(appWidgetId)

            // launch intent
            val packageManager = finalContext.applicationContext.packageManager
            // Null when the package has no launcher activity; launchIntent then keeps its previous
            // value.
            val intent = packageManager.getLaunchIntentForPackage(finalContext.applicationContext.packageName)
            if (intent != null) {
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                // Request code 0 and the same intent give every widget the same PendingIntent.
                // FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later require.
                launchIntent =
                    PendingIntent.getActivity(
                        finalContext.applicationContext,
                        0,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE,
                    )
            }

            //hijri info
            val magribMillis = if (hijriCalendar.isMaghribDayChangeEnabled()) prayerTimes.getPrayerTime(Prayer.MAGHRIB) else 0
            // With the Maghrib day change on, Maghrib's time is passed in; otherwise 0 is passed.
            val hijriData = hijriCalendar.getHijriNow(magribMillis)
            hijriDate = hijriData.displayName

            //prayer info
            prayerTimes.currentPrayer?.let {
                // Reached only when a current prayer exists; the time, title and icon all come
                // from the same Prayer.
                currentPrayer = it
                currentTime = prayerTimes.formatTime(prayerTimes.getPrayerTime(it))
                currentTitle = prayerTimes.getPrayerName(it)
                currentPrayerIcon = PrayerHelpers.iconOf(it)
            }
            prayerTimes.nextPrayer?.let {
                // Same as the block above, for the next prayer; when there is none, the previous
                // values remain.
                nextPrayer = it
                nextTime = prayerTimes.formatTime(prayerTimes.getPrayerTime(it))
                nextTitle = prayerTimes.getPrayerName(it)
                nextPrayerIcon = PrayerHelpers.iconOf(it)
            }

            //rows
            if (languageSettings.language != Language.DEFAULT) {
                // Only these two languages change the direction, and only inside the non-default
                // language check.
                if (languageSettings.language == Language.ARABIC || languageSettings.language == Language.CENTRAL_KURDISH) {
                    layoutDirection = 1
                }
            }

            //update
            updateWidget(appWidgetId, appWidgetManager, finalContext)
        }
    }
}
