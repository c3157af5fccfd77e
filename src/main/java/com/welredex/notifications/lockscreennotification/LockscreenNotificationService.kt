/*
 * Keeps an ongoing, silent foreground notification that shows the day's prayer times and a live
 * countdown to the next one. onCreate sets up the channel, the notification id, the preferences, a
 * settings subscription and two broadcast receivers. onStartCommand then either stops the service
 * or calls updateNotification. updateNotification reads today's prayer data and the appearance
 * settings, builds a compact and an expanded RemoteViews, and reposts them with startForeground
 * under one id, so each call replaces the previous notification. Events from the settings stream,
 * the countdown timer, the receivers and the preference listener go to helper objects that are
 * given this service, and onDestroy releases all of them.
 */
package com.welredex.notifications.lockscreennotification

import C3.d_2
import F5.a_2
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.ConfigurationCompat
import androidx.preference.PreferenceManager
import calendar.PrayerTimeFormatter
import com.google.android.gms.internal.play_billing.I_2
import formatting.DateFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.time.DayOfWeek
import java.util.concurrent.TimeUnit
import lockscreen.LockscreenSettings
import lockscreen.PreferenceChangeListener
import lockscreen.ServiceConsumer
import lockscreen.ServiceReceiver
import m6.E_2
import model.AlarmPrayerSettings
import model.LanguageOption
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import prayertimes.PrayerTimesProvider
import settings.SettingsRepository
import time.TimeProvider
import ui.PrayerUiUtils

/**
 * Runs as a started, unbound service. Implementing KoinComponent lets the property initializers
 * below resolve their dependencies with get().
 */
class LockscreenNotificationService : Service(), KoinComponent {
    /**
     * Each of these five dependencies is resolved from Koin while the service object is
     * constructed, before onCreate runs, so each must be declared in the Koin modules or
     * construction fails.
     */
    private val prayerTimesCalculator: PrayerTimesProvider = get()
    private val displayOptions: PrayerTimeFormatter = get()
    private val appearanceSettings: SettingsRepository = get()
    private val dateTimeProvider: TimeProvider = get()
    private val foregroundController: LockscreenSettings = get()
    /**
     * Assigned in onCreate. The register and unregister helpers wrap their access in try, which
     * also catches the UninitializedPropertyAccessException thrown if either runs before that
     * assignment.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Read in onDestroy to decide whether the lock-screen setting is switched off when the service
     * goes away.
     */
    var isForeground = false
    /**
     * Both subscriptions start as empty disposables, so dispose() can be called on them before
     * anything has been subscribed, as onCreate, updateNotification and onDestroy do.
     */
    private var settingsSubscription: Disposable = Disposable.empty()
    private var tickerSubscription: Disposable = Disposable.empty()
    /**
     * Two instances of the same receiver type, told apart by the integer passed with the service:
     * 1 for the screen on/off receiver and 0 for the dismiss receiver.
     */
    private val screenStateReceiver = ServiceReceiver(this, 1)
    private val dismissReceiver = ServiceReceiver(this, 0)
    /**
     * Held in a field for the service's lifetime, because SharedPreferences keeps change listeners
     * only through weak references and would let an inline listener be collected.
     */
    private val preferenceListener = PreferenceChangeListener(this)

    /**
     * Id used for every startForeground call. onCreate replaces it with the app's version code,
     * and 103 remains only when that lookup fails.
     */
    private var notificationId: Int = 103

    /**
     * Returning null makes the service start-only, so clients cannot bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        Log.d("LockscreenNotificationService", "onCreate")

        val notificationManager = NotificationManagerCompat.from(applicationContext)
        // The channel is created only when it is missing. Once a channel exists, the system keeps
        // its settings, so changes to the values below reach only devices where the channel has
        // not been created yet.
        if (notificationManager.getNotificationChannel("LOCKSCREEN_NOTIFICATION_CHANNEL_ID") == null) {
            val channel = NotificationChannel(
                "LOCKSCREEN_NOTIFICATION_CHANNEL_ID",
                getString(R.string.notification_channel_lockscreen),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                // High importance keeps the notification prominent, while no sound, badge or
                // lights keep it quiet. Public visibility shows the full content on a secure lock
                // screen instead of a redacted version.
                setSound(null, null)
                setShowBadge(false)
                enableLights(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(channel)
        }

        // On API 28 and later, toInt() narrows the long version code to its low 32 bits, so any
        // code below 2,147,483,648 becomes the id unchanged.
        notificationId = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                applicationContext.packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                applicationContext.packageManager.getPackageInfo(packageName, 0).versionCode
            }
        } catch (
            e: Exception,
        ) {
            d_2.a().b(e)
            // Fallback id when the package lookup throws, matching the field's initial value.
            103
        }

        // A device-protected storage context gives a preferences file that can be read before the
        // user first unlocks the device after boot.
        preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext.createDeviceProtectedStorageContext())

        // Subscribe to appearance settings changes
        settingsSubscription.dispose()
        // The old subscription is disposed first, so repeated setup never leaves two streams
        // feeding the service. Changes are collected on the io scheduler and delivered on the main
        // thread.
        settingsSubscription = appearanceSettings.changes
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ServiceConsumer(this, 0))

        // Register screen state receiver
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        // ACTION_SCREEN_ON and ACTION_SCREEN_OFF reach only receivers registered at runtime, so
        // this registration must last as long as the service. RECEIVER_NOT_EXPORTED blocks
        // broadcasts from other apps while still letting system broadcasts through.
        ContextCompat.registerReceiver(this, screenStateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Register dismiss receiver
        val dismissFilter = IntentFilter()
        dismissFilter.addAction("ACTION_DISMISS_LOCKSCREEN")
        // Receives the broadcast sent by the notification's delete intent built in
        // updateNotification, whose action string must match this one exactly.
        ContextCompat.registerReceiver(this, dismissReceiver, dismissFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Must come after preferences is assigned above. Registering earlier would touch the
        // uninitialized lateinit property, and the helper's catch would silently swallow the
        // error.
        registerPreferenceListener()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A stop request removes the notification and ends the service without rebuilding it.
        // Every other start, including a null intent on a sticky restart, rebuilds and reposts the
        // notification.
        if (intent?.action == "ACTION_STOP_LOCKSCREEN_NOTIFICATION") {
            stopForegroundService()
            // START_STICKY asks the system to recreate the service after it is killed, calling
            // onStartCommand again with a null intent.
            return START_STICKY
        }
        updateNotification()
        return START_STICKY
    }

    fun stopForegroundService() {
        // STOP_FOREGROUND_REMOVE takes the notification down together with foreground status.
        // stopSelf then ends the service, which leads to onDestroy.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        super.onDestroy()
        settingsSubscription.dispose()
        tickerSubscription.dispose()
        unregisterPreferenceListener()
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Each call therefore has its own try, so a failure on the first still lets
        // the second run.
        try {
            unregisterReceiver(screenStateReceiver)
        } catch (e: Exception) {
            d_2.a().b(e)
        }

        try {
            unregisterReceiver(dismissReceiver)
        } catch (e: Exception) {
            d_2.a().b(e)
        }

        // The lock-screen feature is switched off through the settings object only when the
        // service is flagged as foreground.
        if (isForeground) {
            foregroundController.setEnabled(false)
        }
    }

    /**
     * Rebuilds the whole notification on every call. Both layouts are filled from scratch and
     * posted under notificationId, so anything not set in this call falls back to the layout
     * defaults.
     */
    fun updateNotification() {
        val now = (dateTimeProvider.now())
        val today = now.dateTime
        val dayOfWeek = today.dayOfWeek
        // Every prayer name, time, enabled flag, current and next entry, and the countdown, comes
        // from this one snapshot for today's date.
        val displayData = (prayerTimesCalculator.getPrayerDay(today))

        val language = appearanceSettings.getLanguage()
        val localizedContext: Context =
            if (language != LanguageOption.DEFAULT) {
                val requestedTag = language.languageTag
                val currentTag = ConfigurationCompat.getLocales(resources.configuration).get(0)?.toLanguageTag()
                if (requestedTag != currentTag) {
                    Log.d("BaseWidgetProvider", "Creating wrapped context for locale")
                    PrayerUiUtils.wrapContextForLocale(this, language.languageTag)
                } else {
                    this
                }
            } else {
                this
            }

        val use24HourFormat = appearanceSettings.is24HourFormat()
        val colors = appearanceSettings.getColors()
        val subtitle =
            displayOptions.getSubtitle(
                if (displayOptions.usesMaghribTime()) {
                    // The Maghrib time goes to getSubtitle only when usesMaghribTime() is true;
                    // otherwise 0 is passed.
                    val maghrib = displayData.getEntry(AlarmPrayerSettings.MAGHRIB).time
                    maghrib
                } else {
                    0
                },
            )

        // Layout direction follows the possibly wrapped locale, so a right-to-left app language
        // flips both layouts even on a left-to-right device.
        val locale = localizedContext.resources.configuration.locales[0]
        val direction = TextUtils.getLayoutDirectionFromLocale(locale)

        // Icon of the current prayer, else of the next one, else the default icon
        val icon =
            if (displayData.current !=
                null
            ) {
                // Drawables come from the service's own resources; the localized context is used
                // only for text and direction.
                ResourcesCompat.getDrawable(
                    resources,
                    PrayerUiUtils.getPrayerIcon(displayData.current?.prayer),
                    null,
                )
            } else if (displayData.next != null) {
                ResourcesCompat.getDrawable(
                    resources,
                    PrayerUiUtils.getPrayerIcon(displayData.next?.prayer),
                    null,
                )
            } else {
                ResourcesCompat.getDrawable(resources, R.drawable.salat, null)
            }

        // for compact notification set prayer icon as applogo
        val applogo = E_2.l(icon!!, a_2.q(28), a_2.q(28))
        // The same tinted bitmap goes into both the compact and the expanded layout, tinted with
        // colors[2], which is also the next-prayer color.
        PrayerUiUtils.tintBitmap(applogo, colors[2], 255)

        // Compact custom view shown when the notification is collapsed.
        val compactNotificationViews = RemoteViews(packageName, R.layout.notification).apply {
            // Set RTL support
            setInt(R.id.wrapper, "setLayoutDirection", direction)

            // Row one shows the current prayer in the layout's default colors, and row two shows
            // the next prayer in colors[2]. A null current or next entry is passed through to
            // getPrayerName and formatTime as it is.
            val name1 =
                PrayerUiUtils.getPrayerName(
                    localizedContext,
                    displayData.current?.prayer,
                    dayOfWeek,
                )
            val time1 = DateFormatter.formatTime(displayData.current?.time, use24HourFormat)
            setTextViewText(R.id.header1, name1)
            setTextViewText(R.id.icon1, time1)

            val name2 =
                PrayerUiUtils.getPrayerName(
                    localizedContext,
                    displayData.next?.prayer,
                    dayOfWeek,
                )
            val time2 =
                DateFormatter.formatTime(displayData.next?.time, use24HourFormat)
            setTextViewText(R.id.header2, name2)
            setTextViewText(R.id.icon2, time2)
            setTextColor(R.id.header2, colors[2])
            setTextColor(
                R.id.icon2,
                colors[2],
            )
            setImageViewBitmap(R.id.icon, applogo)

            // The countdown starts only for a positive remainder. Its base is the elapsed time
            // plus that remainder, with counting down on, so 90,000 ms left shows 1:30 and ticks
            // to zero with no further updates.
            if (displayData.millisUntilNext > 0) {
                setChronometer(
                    R.id.counter,
                    SystemClock.elapsedRealtime() + displayData.millisUntilNext,
                    null,
                    true,
                )

                val remaining = displayData.millisUntilNext
                // Schedule a callback for when the countdown to the next prayer ends
                tickerSubscription.dispose()
                // Disposing the old ticker first means at most one end-of-countdown callback is
                // pending. It fires after the remaining milliseconds and is delivered on the main
                // thread. The qualified this is needed because inside apply, this is the
                // RemoteViews.
                tickerSubscription = Observable.timer(
                    remaining.coerceAtLeast(0),
                    TimeUnit.MILLISECONDS,
                    Schedulers.io(),
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ServiceConsumer(this@LockscreenNotificationService, 1))
            }
        }

        // Expanded custom view shown when the notification is expanded.
        val expandedNotificationViews = RemoteViews(packageName, R.layout.notification_expanded).apply {
            // Set RTL support
            setInt(R.id.wrapper_expanded, "setLayoutDirection", direction)

            // Each of the ten rows below follows one pattern: it is filled and shown when the
            // day's entry is enabled, and set to GONE otherwise so the remaining rows close up.
            setImageViewBitmap(R.id.icon_expanded, applogo)

            // Fajr
            val fajrInfo = displayData.getEntry(AlarmPrayerSettings.FAJR).takeIf { it.isEnabled }
            // takeIf turns a disabled Fajr entry into null, which gives the same result as the
            // isEnabled checks on the other rows.
            if (fajrInfo != null) {
                setTextViewText(
                    R.id.first_block_header,
                    PrayerUiUtils.getPrayerName(localizedContext, AlarmPrayerSettings.FAJR, DayOfWeek.MONDAY),
                )
                setTextViewText(
                    R.id.first_block_body,
                    DateFormatter.formatTime(fajrInfo.time, use24HourFormat),
                )
                setViewVisibility(R.id.first_block_header, View.VISIBLE)
                setViewVisibility(R.id.first_block_body, View.VISIBLE)
            } else {
                setViewVisibility(R.id.first_block_header, View.GONE)
                setViewVisibility(R.id.first_block_body, View.GONE)
            }

            // Sunrise
            val sunriseInfo = displayData.getEntry(AlarmPrayerSettings.SUNRISE)
            if (sunriseInfo.isEnabled) {
                setTextViewText(
                    R.id.second_block_header,
                    PrayerUiUtils.getPrayerName(localizedContext, AlarmPrayerSettings.SUNRISE, DayOfWeek.MONDAY),
                )
                setTextViewText(
                    R.id.second_block_body,
                    DateFormatter.formatTime(sunriseInfo.time, use24HourFormat),
                )
                setViewVisibility(R.id.second_block_header, View.VISIBLE)
                setViewVisibility(R.id.second_block_body, View.VISIBLE)
            } else {
                setViewVisibility(R.id.second_block_header, View.GONE)
                setViewVisibility(R.id.second_block_body, View.GONE)
            }

            // Dhuhr
            val dhuhrInfo = displayData.getEntry(AlarmPrayerSettings.ZUHR)
            // In the expanded view, only this row passes the real day of the week to
            // getPrayerName; every other row passes a fixed MONDAY.
            if (dhuhrInfo.isEnabled) {
                setTextViewText(
                    R.id.third_block_header,
                    PrayerUiUtils.getPrayerName(localizedContext, AlarmPrayerSettings.ZUHR, dayOfWeek),
                )
                setTextViewText(
                    R.id.third_block_body,
                    DateFormatter.formatTime(dhuhrInfo.time, use24HourFormat),
                )
                setViewVisibility(R.id.third_block_header, View.VISIBLE)
                setViewVisibility(R.id.third_block_body, View.VISIBLE)
            } else {
                setViewVisibility(R.id.third_block_header, View.GONE)
                setViewVisibility(R.id.third_block_body, View.GONE)
            }

            // Asr
            val asrInfo = displayData.getEntry(AlarmPrayerSettings.ASR)
            if (asrInfo.isEnabled) {
                setTextViewText(
                    R.id.fourth_block_header,
                    PrayerUiUtils.getPrayerName(localizedContext, AlarmPrayerSettings.ASR, DayOfWeek.MONDAY),
                )
                setTextViewText(
                    R.id.fourth_block_body,
                    DateFormatter.formatTime(asrInfo.time, use24HourFormat),
                )
                setViewVisibility(R.id.fourth_block_header, View.VISIBLE)
                setViewVisibility(R.id.fourth_block_body, View.VISIBLE)
            } else {
                setViewVisibility(R.id.fourth_block_header, View.GONE)
                setViewVisibility(R.id.fourth_block_body, View.GONE)
            }

            // Sunset
            val sunsetInfo = displayData.getEntry(AlarmPrayerSettings.SUNSET)
            if (sunsetInfo.isEnabled) {
                setTextViewText(
                    R.id.fifth_block_header,
                    PrayerUiUtils.getPrayerName(localizedContext, AlarmPrayerSettings.SUNSET, DayOfWeek.MONDAY),
                )
                setTextViewText(
                    R.id.fifth_block_body,
                    DateFormatter.formatTime(sunsetInfo.time, use24HourFormat),
                )
                setViewVisibility(R.id.fifth_block_header, View.VISIBLE)
                setViewVisibility(R.id.fifth_block_body, View.VISIBLE)
            } else {
                setViewVisibility(R.id.fifth_block_header, View.GONE)
                setViewVisibility(R.id.fifth_block_body, View.GONE)
            }

            // Maghrib
            val maghribInfo = displayData.getEntry(AlarmPrayerSettings.MAGHRIB)
            if (maghribInfo.isEnabled) {
                setTextViewText(
                    R.id.sixth_block_header,
                    PrayerUiUtils.getPrayerName(localizedContext, AlarmPrayerSettings.MAGHRIB, DayOfWeek.MONDAY),
                )
                setTextViewText(
                    R.id.sixth_block_body,
                    DateFormatter.formatTime(maghribInfo.time, use24HourFormat),
                )
                setViewVisibility(R.id.sixth_block_header, View.VISIBLE)
                setViewVisibility(R.id.sixth_block_body, View.VISIBLE)
            } else {
                setViewVisibility(R.id.sixth_block_header, View.GONE)
                setViewVisibility(R.id.sixth_block_body, View.GONE)
            }

            // Isha
            val ishaInfo = displayData.getEntry(AlarmPrayerSettings.ISHA)
            if (ishaInfo.isEnabled) {
                setTextViewText(
                    R.id.seventh_block_header,
                    PrayerUiUtils.getPrayerName(localizedContext, AlarmPrayerSettings.ISHA, DayOfWeek.MONDAY),
                )
                setTextViewText(
                    R.id.seventh_block_body,
                    DateFormatter.formatTime(ishaInfo.time, use24HourFormat),
                )
                setViewVisibility(R.id.seventh_block_header, View.VISIBLE)
                setViewVisibility(R.id.seventh_block_body, View.VISIBLE)
            } else {
                setViewVisibility(R.id.seventh_block_header, View.GONE)
                setViewVisibility(R.id.seventh_block_body, View.GONE)
            }

            // Night Third 1/3
            val ishtibahInfo = displayData.getEntry(AlarmPrayerSettings.FIRST_THIRD)
            if (ishtibahInfo.isEnabled) {
                setTextViewText(
                    R.id.eight_block_header,
                    PrayerUiUtils.getPrayerName(
                        localizedContext,
                        AlarmPrayerSettings.FIRST_THIRD,
                        DayOfWeek.MONDAY,
                    ),
                )
                setTextViewText(
                    R.id.eight_block_body,
                    DateFormatter.formatTime(ishtibahInfo.time, use24HourFormat),
                )
                setViewVisibility(R.id.eight_block_header, View.VISIBLE)
                setViewVisibility(R.id.eight_block_body, View.VISIBLE)
            } else {
                setViewVisibility(R.id.eight_block_header, View.GONE)
                setViewVisibility(R.id.eight_block_body, View.GONE)
            }

            // Night Half.
            val midnightInfo = displayData.getEntry(AlarmPrayerSettings.MIDNIGHT)
            if (midnightInfo.isEnabled) {
                setTextViewText(
                    R.id.ninth_block_header,
                    PrayerUiUtils.getPrayerName(localizedContext, AlarmPrayerSettings.MIDNIGHT, DayOfWeek.MONDAY),
                )
                setTextViewText(
                    R.id.ninth_block_body,
                    DateFormatter.formatTime(midnightInfo.time, use24HourFormat),
                )
                setViewVisibility(R.id.ninth_block_header, View.VISIBLE)
                setViewVisibility(R.id.ninth_block_body, View.VISIBLE)
            } else {
                setViewVisibility(R.id.ninth_block_header, View.GONE)
                setViewVisibility(R.id.ninth_block_body, View.GONE)
            }

            // Qiyam
            val qiyamInfo = displayData.getEntry(AlarmPrayerSettings.QIYAM)
            if (qiyamInfo.isEnabled) {
                setTextViewText(
                    R.id.tenth_block_header,
                    PrayerUiUtils.getPrayerName(localizedContext, AlarmPrayerSettings.QIYAM, DayOfWeek.MONDAY),
                )
                setTextViewText(
                    R.id.tenth_block_body,
                    DateFormatter.formatTime(qiyamInfo.time, use24HourFormat),
                )
                setViewVisibility(R.id.tenth_block_header, View.VISIBLE)
                setViewVisibility(R.id.tenth_block_body, View.VISIBLE)
            } else {
                setViewVisibility(R.id.tenth_block_header, View.GONE)
                setViewVisibility(R.id.tenth_block_body, View.GONE)
            }

            // Highligh Current prayer name and time
            val currentPrayerTextColor = colors[3]
            // The current prayer's row takes colors[3] and the next prayer's row takes colors[2].
            // Rows matched by neither keep the layout's color, since the views are rebuilt on
            // every update.
            val nextPrayerTextColor = colors[2]
            // Both ids stay 0 when the prayer is null, and generated view ids are never 0, so the
            // nameIds > 0 test below skips recoloring in that case.
            var nameIds = 0
            var timeId = 0
            // Each branch maps a prayer to the header and body ids of its row above. A new
            // AlarmPrayerSettings value needs a branch here and in the matching next-prayer block.
            when (displayData.current?.prayer) {
                AlarmPrayerSettings.FAJR -> {
                    nameIds = R.id.first_block_header
                    timeId = R.id.first_block_body
                }

                AlarmPrayerSettings.SUNRISE -> {
                    nameIds = R.id.second_block_header
                    timeId = R.id.second_block_body
                }

                AlarmPrayerSettings.ZUHR -> {
                    nameIds = R.id.third_block_header
                    timeId = R.id.third_block_body
                }

                AlarmPrayerSettings.ASR -> {
                    nameIds = R.id.fourth_block_header
                    timeId = R.id.fourth_block_body
                }

                AlarmPrayerSettings.SUNSET -> {
                    nameIds = R.id.fifth_block_header
                    timeId = R.id.fifth_block_body
                }

                AlarmPrayerSettings.MAGHRIB -> {
                    nameIds = R.id.sixth_block_header
                    timeId = R.id.sixth_block_body
                }

                AlarmPrayerSettings.ISHA -> {
                    nameIds = R.id.seventh_block_header
                    timeId = R.id.seventh_block_body
                }

                AlarmPrayerSettings.FIRST_THIRD -> {
                    nameIds = R.id.eight_block_header
                    timeId = R.id.eight_block_body
                }

                AlarmPrayerSettings.MIDNIGHT -> {
                    nameIds = R.id.ninth_block_header
                    timeId = R.id.ninth_block_body
                }

                AlarmPrayerSettings.QIYAM -> {
                    nameIds = R.id.tenth_block_header
                    timeId = R.id.tenth_block_body
                }

                null -> {}
            }
            if (nameIds > 0) {
                setTextColor(nameIds, currentPrayerTextColor)
                setTextColor(timeId, currentPrayerTextColor)
            }

            // Highlight next prayer name and time
            nameIds = 0
            timeId = 0
            // This runs after the current-prayer colors, so if current and next map to the same
            // row, the next-prayer color wins.
            when (displayData.next?.prayer) {
                AlarmPrayerSettings.FAJR -> {
                    nameIds = R.id.first_block_header
                    timeId = R.id.first_block_body
                }

                AlarmPrayerSettings.SUNRISE -> {
                    nameIds = R.id.second_block_header
                    timeId = R.id.second_block_body
                }

                AlarmPrayerSettings.ZUHR -> {
                    nameIds = R.id.third_block_header
                    timeId = R.id.third_block_body
                }

                AlarmPrayerSettings.ASR -> {
                    nameIds = R.id.fourth_block_header
                    timeId = R.id.fourth_block_body
                }

                AlarmPrayerSettings.SUNSET -> {
                    nameIds = R.id.fifth_block_header
                    timeId = R.id.fifth_block_body
                }

                AlarmPrayerSettings.MAGHRIB -> {
                    nameIds = R.id.sixth_block_header
                    timeId = R.id.sixth_block_body
                }

                AlarmPrayerSettings.ISHA -> {
                    nameIds = R.id.seventh_block_header
                    timeId = R.id.seventh_block_body
                }

                AlarmPrayerSettings.FIRST_THIRD -> {
                    nameIds = R.id.eight_block_header
                    timeId = R.id.eight_block_body
                }

                AlarmPrayerSettings.MIDNIGHT -> {
                    nameIds = R.id.ninth_block_header
                    timeId = R.id.ninth_block_body
                }

                AlarmPrayerSettings.QIYAM -> {
                    nameIds = R.id.tenth_block_header
                    timeId = R.id.tenth_block_body
                }

                null -> {}
            }
            if (nameIds > 0) {
                setTextColor(nameIds, nextPrayerTextColor)
                setTextColor(timeId, nextPrayerTextColor)
            }

            // Set counter to next prayer
            if (displayData.millisUntilNext > 0) {
                // Uses the same base as the compact counter, so both views show the same remaining
                // time. No timer is scheduled here because the compact block already did that.
                setChronometer(
                    R.id.counter_exp,
                    SystemClock.elapsedRealtime() + displayData.millisUntilNext,
                    null,
                    true,
                )
            }
        }

        // Fires when the notification is removed. setPackage limits the broadcast to this app,
        // where dismissReceiver listens for the same action. The fixed request code with
        // FLAG_IMMUTABLE reuses one unmodifiable pending intent across updates.
        val dismissPendingIntent = Intent()
            .apply {
                action = "ACTION_DISMISS_LOCKSCREEN"
                setPackage(packageName)
            }
            .let { dismissIntent ->
                PendingIntent.getBroadcast(
                    applicationContext,
                    1999,
                    dismissIntent,
                    PendingIntent.FLAG_IMMUTABLE,
                )
            }
        // DecoratedCustomViewStyle places the custom layouts inside the standard system header,
        // which carries the small icon, color and subtext. setSilent and setOnlyAlertOnce keep
        // each repost from alerting again. PRIORITY_MAX has effect only before Android 8, where
        // channels do not exist.
        val notificationBuilder =
            NotificationCompat.Builder(this, "LOCKSCREEN_NOTIFICATION_CHANNEL_ID")
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setSmallIcon(R.drawable.ic_lockscreen_timer)
                .setColor(colors[2])
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSilent(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(I_2.h(applicationContext))
                .setOngoing(true)
                .setCustomContentView(compactNotificationViews)
                .setCustomBigContentView(expandedNotificationViews)
                .setDeleteIntent(dismissPendingIntent)
                .setSubText(subtitle.text)

        // From Android 12, the system may delay a foreground service's notification by up to ten
        // seconds. FOREGROUND_SERVICE_IMMEDIATE asks for it to be shown at once.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            notificationBuilder.setForegroundServiceBehavior(
                NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
            )
        }

        val notification = notificationBuilder.build()
        try {
            // From Android 14, startForeground needs a type that is also declared in the manifest,
            // so special use is passed there and 0 on older versions.
            val serviceType =
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                } else {
                    0
                }
            // Calling startForeground again with the same id updates the existing notification
            // instead of adding another. Failures, such as a start refused while the app is in the
            // background on Android 12 and later, are caught so the update does not crash the
            // service.
            ServiceCompat.startForeground(this, notificationId, notification, serviceType)
        } catch (e: Exception) {
            d_2.a().b(e)
        }
    }

    /**
     * Called once from onCreate after preferences is assigned. The try stops a failed registration
     * from aborting onCreate.
     */
    fun registerPreferenceListener() {
        try {
            preferences.registerOnSharedPreferenceChangeListener(
                preferenceListener
            )
        } catch (e: Exception) {
            d_2.a().b(e)
        }
    }

    /**
     * Called from onDestroy. Unregistering a listener that was never registered has no effect, and
     * the try covers the case where preferences was never assigned.
     */
    fun unregisterPreferenceListener() {
        try {
            preferences.unregisterOnSharedPreferenceChangeListener(
                preferenceListener
            )
        } catch (e: Exception) {
            d_2.a().b(e)
        }
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
