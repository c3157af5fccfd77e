/*
 * Runs a foreground service that keeps an ongoing notification showing the current and next
 * prayer, their times, a chronometer toward the next prayer and the Hijri date as sub text.
 * onCreate creates the notification channel, opens preferences in device-protected storage, and
 * wires up a color-change subscription, two non-exported broadcast receivers and a preference
 * listener. onDestroy tears all of these down. updateNotification rebuilds both RemoteViews
 * layouts from a fresh PrayerTimes2, re-posts them through startForeground under id 103, and
 * schedules a one-shot timer for the moment the next prayer starts. onStartCommand calls it for
 * every start except the stop action, which removes the notification and stops the service.
 */
package com.welredex.prayerlibrary.lockscreennotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.preference.PreferenceManager
import com.google.android.gms.internal.ads.PrayerTimeViews
import com.google.android.gms.internal.measurement.PrayerHelpers
import com.welredex.islamprayertime.R
import app.hijri.HijriCalendarProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.intents.AlarmIntents
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.lockscreen.LockscreenNotifier
import app.lockscreen.LockscreenPrefsListener
import app.lockscreen.LockscreenReceiver
import app.lockscreen.LockscreenUpdateCallback
import app.model.Prayer
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.prayer.PrayerTimes2
import reporting.ErrorReporter
import app.preferences.AppPreferences
import app.geo.dpToPx
import app.geo.tintBitmap
import java.util.concurrent.TimeUnit

class LockscreenNotificationService : Service(), KoinComponent {
    /**
     * Read only in onDestroy: when true, destroying the service also switches
     * lockscreenStore.isEnabled off.
     */
    @JvmField
    var wasStarted = false
    /**
     * Assigned in onCreate from device-protected storage; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Unlike the receiver's lazy inject, these get() calls resolve from Koin while the service
     * object is constructed, so Koin must already be started by then.
     */
    val prayerSettings: HijriCalendarProvider = get()
    val colorPalette: AppPreferences = get()
    val prayerTimeProvider: LocationProvider = get()
    val lockscreenStore: LockscreenNotifier = get()
    /**
     * Color-change subscription made in onCreate. It starts as an empty Disposable, so the
     * dispose() before the first assignment has nothing to cancel.
     */
    var pendingUpdate = Disposable.empty()
    @JvmField
    var tickSubscription = Disposable.empty()

    /**
     * Registered in onCreate for ACTION_SCREEN_ON and ACTION_SCREEN_OFF, and unregistered in
     * onDestroy.
     */
    val screenReceiver = LockscreenReceiver(this, 1)
    /**
     * Listens for the ACTION_DISMISS_LOCKSCREEN broadcast that the notification's delete intent
     * sends.
     */
    val dismissReceiver = LockscreenReceiver(this, 0)
    @JvmField
    val preferenceListener = LockscreenPrefsListener(this)

    /**
     * Rebuilds the whole notification from scratch on every call. It reads the colors and the
     * zone's current time, derives the current and next prayer from a new PrayerTimes2, fills the
     * collapsed and expanded layouts, and hands the result to startForeground. A repeated call
     * replaces the posted notification because the id stays 103.
     */
    fun updateNotification() {
        // Entry 2 colors the next prayer, entry 3 the current one
        val colors = colorPalette.getColors()

        // One resolved zone supplies both the instant used for prayer times and the zone id used
        // for the countdown, so the two values agree.
        val timeZone = (prayerTimeProvider as AutoLocationManager).resolveTimeZone()
        val now = timeZone.now

        val prayerTimes = PrayerTimes2(this, now)
        // Milliseconds until the next prayer. Only values above 0 drive the chronometers and the
        // refresh timer below.
        val timeUntilNextPrayer = PrayerHelpers.millisUntilNextPrayer(this, timeZone.zoneId)

        val nextPrayer = prayerTimes.nextPrayer
        val currentPrayer = prayerTimes.currentPrayer
        val maghribOffset = if (prayerSettings.isMaghribDayChangeEnabled()) prayerTimes.getPrayerTime(Prayer.MAGHRIB) else null
        // This is the offset passed to getHijriNow: the Maghrib time with the Maghrib day change
        // on (getHijriNow moves the date on by 1440 minus it), otherwise 0.
        val adjustment = maghribOffset ?: 0

        val hijriDate = prayerSettings.getHijriNow(adjustment)

        // Missing prayers fall back to placeholders, "--:--" for times and "----" for names, so
        // the layouts always receive some text.
        val nextPrayerTime = nextPrayer?.let { prayerTimes.formatTime(prayerTimes.getPrayerTime(it)) }
            ?: "--:--"

        val currentPrayerTime = currentPrayer?.let { prayerTimes.formatTime(prayerTimes.getPrayerTime(it)) }
            ?: "--:--"

        val nextPrayerName = nextPrayer?.let { prayerTimes.getPrayerName(it) }
            ?: "----"

        val currentPrayerName = currentPrayer?.let { prayerTimes.getPrayerName(it) }
            ?: "----"

        // The icon is the current prayer's icon, else the next prayer's, else ic_midnight when
        // neither exists. Each getDrawable result is asserted non-null.
        val icon = if (currentPrayer != null) {
            val iconId = PrayerHelpers.iconOf(currentPrayer)
            ResourcesCompat.getDrawable(resources, iconId, null)!!
        } else if (nextPrayer != null) {
            val iconId = PrayerHelpers.iconOf(nextPrayer)
            ResourcesCompat.getDrawable(resources, iconId, null)!!
        } else {
            ResourcesCompat.getDrawable(resources, R.drawable.ic_midnight, null)!!
        }

        // The drawable is rasterized to a square bitmap iconSize pixels on each side, then tinted
        // with the next-prayer color colors[2] at full alpha 255.
        val iconSize = 28.dpToPx()
        val bitmapIcon = icon.toBitmap(iconSize, iconSize)
        tintBitmap(bitmapIcon, colors[2], 255)

        // Collapsed view holds the current prayer name and time, the next prayer name and time in
        // colors[2], the icon and a chronometer.
        val smallLayout =
            RemoteViews(packageName, R.layout.notification_lockscreen_collapsed).apply {
                setTextViewText(
                    R.id.textview_notification_lockscreen_current_title,
                    currentPrayerName
                )
                setTextViewText(R.id.textview_notification_lockscreen_current_time, currentPrayerTime)
                setTextViewText(R.id.textview_notification_lockscreen_next_title, nextPrayerName)
                setTextViewText(R.id.textview_notification_lockscreen_next_time, nextPrayerTime)

                setTextColor(R.id.textview_notification_lockscreen_next_title, colors[2])
                setTextColor(R.id.textview_notification_lockscreen_next_time, colors[2])

                setImageViewBitmap(
                    R.id.imageview_notification_lockscreen_icon_collapsed,
                    bitmapIcon
                )

                // With time left, the chronometer base is set on the elapsedRealtime clock. For
                // example, an elapsedRealtime of 5 000 000 ms with 90 000 ms to go gives a base of
                // 5 090 000, the moment the next prayer starts. At 0 or less, neither the
                // chronometer nor the timer is touched, and an earlier timer stays as it was.
                if (timeUntilNextPrayer > 0) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val timeBase = elapsedRealtime + timeUntilNextPrayer

                    // With a null format and started set to true, the view ticks on its own, so
                    // the notification needn't be rebuilt every second.
                    setChronometer(
                        R.id.chronometer_notification_lockscreen_collapsed,
                        timeBase,
                        null,
                        true
                    )

                    // The previous timer is disposed first, so at most one refresh is pending. The
                    // new timer fires once after the same delay and delivers on the main thread to
                    // LockscreenUpdateCallback.
                    tickSubscription.dispose()
                    tickSubscription = Observable
                        .timer(timeUntilNextPrayer, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(LockscreenUpdateCallback(this@LockscreenNotificationService, 1))
                }
            }

        // Expanded view holds the icon, one row per prayer time that PrayerTimes2 marks visible,
        // highlighted current and next rows, and a second chronometer.
        val largeLayout =
            RemoteViews(packageName, R.layout.notification_lockscreen_expanded).apply {
                setImageViewBitmap(
                    R.id.textview_expanded_notification_icon_expanded,
                    bitmapIcon
                )

                // Each optional row shows or hides its title and time together, so the pair never
                // shows half a row. Zuhr fills its title and time inline, while the other rows go
                // through PrayerTimeViews.setPrayerTime.
                if (prayerTimes.fajrVisible) {
                    PrayerTimeViews.setPrayerTime(
                        prayerTimes,
                        Prayer.FAJR,
                        this,
                        R.id.textview_expanded_notification_row_fajr_time
                    )
                    setViewVisibility(R.id.textview_expanded_notification_row_fajr_title, View.VISIBLE)
                    setViewVisibility(R.id.textview_expanded_notification_row_fajr_time, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.textview_expanded_notification_row_fajr_title, View.GONE)
                    setViewVisibility(R.id.textview_expanded_notification_row_fajr_time, View.GONE)
                }
                if (prayerTimes.sunriseVisible) {
                    PrayerTimeViews.setPrayerTime(
                        prayerTimes,
                        Prayer.SUNRISE,
                        this,
                        R.id.textview_expanded_notification_row_sunrise_time
                    )
                    setViewVisibility(R.id.textview_expanded_notification_row_sunrise_title, View.VISIBLE)
                    setViewVisibility(R.id.textview_expanded_notification_row_sunrise_time, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.textview_expanded_notification_row_sunrise_title, View.GONE)
                    setViewVisibility(R.id.textview_expanded_notification_row_sunrise_time, View.GONE)
                }
                if (prayerTimes.zuhrVisible) {
                    setTextViewText(
                        R.id.textview_expanded_notification_row_dhuhr_title,
                        prayerTimes.getPrayerName(Prayer.ZUHR)
                    )
                    setTextViewText(
                        R.id.textview_expanded_notification_row_dhuhr_time,
                        prayerTimes.formatTime(prayerTimes.getPrayerTime(Prayer.ZUHR))
                    )
                    setViewVisibility(R.id.textview_expanded_notification_row_dhuhr_title, View.VISIBLE)
                    setViewVisibility(R.id.textview_expanded_notification_row_dhuhr_time, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.textview_expanded_notification_row_dhuhr_title, View.GONE)
                    setViewVisibility(R.id.textview_expanded_notification_row_dhuhr_time, View.GONE)
                }
                if (prayerTimes.asrVisible) {
                    PrayerTimeViews.setPrayerTime(
                        prayerTimes,
                        Prayer.ASR,
                        this,
                        R.id.textview_expanded_notification_row_asr_time
                    )
                    setViewVisibility(R.id.textview_expanded_notification_row_asr_title, View.VISIBLE)
                    setViewVisibility(R.id.textview_expanded_notification_row_asr_time, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.textview_expanded_notification_row_asr_title, View.GONE)
                    setViewVisibility(R.id.textview_expanded_notification_row_asr_time, View.GONE)
                }
                if (prayerTimes.sunsetVisible) {
                    PrayerTimeViews.setPrayerTime(
                        prayerTimes,
                        Prayer.SUNSET,
                        this,
                        R.id.textview_expanded_notification_row_sunset_time
                    )
                    setViewVisibility(R.id.textview_expanded_notification_row_sunset_title, View.VISIBLE)
                    setViewVisibility(R.id.textview_expanded_notification_row_sunset_time, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.textview_expanded_notification_row_sunset_title, View.GONE)
                    setViewVisibility(R.id.textview_expanded_notification_row_sunset_time, View.GONE)
                }
                if (prayerTimes.maghribVisible) {
                    PrayerTimeViews.setPrayerTime(
                        prayerTimes,
                        Prayer.MAGHRIB,
                        this,
                        R.id.textview_expanded_notification_row_maghrib_time
                    )
                    setViewVisibility(R.id.textview_expanded_notification_row_maghrib_title, View.VISIBLE)
                    setViewVisibility(R.id.textview_expanded_notification_row_maghrib_time, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.textview_expanded_notification_row_maghrib_title, View.GONE)
                    setViewVisibility(R.id.textview_expanded_notification_row_maghrib_time, View.GONE)
                }
                if (prayerTimes.ishaVisible) {
                    PrayerTimeViews.setPrayerTime(
                        prayerTimes,
                        Prayer.ISHA,
                        this,
                        R.id.textview_expanded_notification_row_isha_time
                    )
                    setViewVisibility(R.id.textview_expanded_notification_row_isha_title, View.VISIBLE)
                    setViewVisibility(R.id.textview_expanded_notification_row_isha_time, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.textview_expanded_notification_row_isha_title, View.GONE)
                    setViewVisibility(R.id.textview_expanded_notification_row_isha_time, View.GONE)
                }
                if (prayerTimes.firstThirdVisible) {
                    PrayerTimeViews.setPrayerTime(
                        prayerTimes,
                        Prayer.FIRST_THIRD,
                        this,
                        R.id.textview_expanded_notification_row_first_third_time
                    )
                    setViewVisibility(R.id.textview_expanded_notification_row_first_third_title, View.VISIBLE)
                    setViewVisibility(R.id.textview_expanded_notification_row_first_third_time, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.textview_expanded_notification_row_first_third_title, View.GONE)
                    setViewVisibility(R.id.textview_expanded_notification_row_first_third_time, View.GONE)
                }
                if (prayerTimes.midnightVisible) {
                    PrayerTimeViews.setPrayerTime(
                        prayerTimes,
                        Prayer.MIDNIGHT,
                        this,
                        R.id.textview_expanded_notification_row_midnight_time
                    )
                    setViewVisibility(R.id.textview_expanded_notification_row_midnight_title, View.VISIBLE)
                    setViewVisibility(R.id.textview_expanded_notification_row_midnight_time, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.textview_expanded_notification_row_midnight_title, View.GONE)
                    setViewVisibility(R.id.textview_expanded_notification_row_midnight_time, View.GONE)
                }
                if (prayerTimes.lastThirdVisible) {
                    PrayerTimeViews.setPrayerTime(
                        prayerTimes,
                        Prayer.QIYAM,
                        this,
                        R.id.textview_expanded_notification_row_qiyam_time
                    )
                    setViewVisibility(R.id.textview_expanded_notification_row_qiyam_title, View.VISIBLE)
                    setViewVisibility(R.id.textview_expanded_notification_row_qiyam_time, View.VISIBLE)
                } else {
                    setViewVisibility(R.id.textview_expanded_notification_row_qiyam_title, View.GONE)
                    setViewVisibility(R.id.textview_expanded_notification_row_qiyam_time, View.GONE)
                }

                // Maps the current prayer to its row's title and time ids. Both stay 0 when the
                // prayer has no row here (the else branch), and the > 0 check then skips coloring,
                // since resource ids are positive.
                var currentPrayerTitleViewId = 0
                var currentPrayerTimeViewId = 0
                if (currentPrayer != null) when (currentPrayer) {
                    Prayer.FAJR -> {
                        currentPrayerTitleViewId =
                            R.id.textview_expanded_notification_row_fajr_title
                        currentPrayerTimeViewId = R.id.textview_expanded_notification_row_fajr_time
                    }
                    Prayer.SUNRISE -> {
                        currentPrayerTitleViewId =
                            R.id.textview_expanded_notification_row_sunrise_title
                        currentPrayerTimeViewId =
                            R.id.textview_expanded_notification_row_sunrise_time
                    }
                    Prayer.ZUHR -> {
                        currentPrayerTitleViewId =
                            R.id.textview_expanded_notification_row_dhuhr_title
                        currentPrayerTimeViewId = R.id.textview_expanded_notification_row_dhuhr_time
                    }
                    Prayer.ASR -> {
                        currentPrayerTitleViewId = R.id.textview_expanded_notification_row_asr_title
                        currentPrayerTimeViewId = R.id.textview_expanded_notification_row_asr_time
                    }
                    Prayer.SUNSET -> {
                        currentPrayerTitleViewId =
                            R.id.textview_expanded_notification_row_sunset_title
                        currentPrayerTimeViewId = R.id.textview_expanded_notification_row_sunset_time
                    }
                    Prayer.MAGHRIB -> {
                        currentPrayerTitleViewId =
                            R.id.textview_expanded_notification_row_maghrib_title
                        currentPrayerTimeViewId = R.id.textview_expanded_notification_row_maghrib_time
                    }
                    Prayer.ISHA -> {
                        currentPrayerTitleViewId = R.id.textview_expanded_notification_row_isha_title
                        currentPrayerTimeViewId = R.id.textview_expanded_notification_row_isha_time
                    }
                    Prayer.FIRST_THIRD -> {
                        currentPrayerTitleViewId =
                            R.id.textview_expanded_notification_row_first_third_title
                        currentPrayerTimeViewId =
                            R.id.textview_expanded_notification_row_first_third_time
                    }
                    Prayer.MIDNIGHT -> {
                        currentPrayerTitleViewId =
                            R.id.textview_expanded_notification_row_midnight_title
                        currentPrayerTimeViewId =
                            R.id.textview_expanded_notification_row_midnight_time
                    }
                    Prayer.QIYAM -> {
                        currentPrayerTitleViewId =
                            R.id.textview_expanded_notification_row_qiyam_title
                        currentPrayerTimeViewId = R.id.textview_expanded_notification_row_qiyam_time
                    }
                    else -> {}
                }
                // The current row gets colors[3]. This runs before the next-prayer block, so if
                // both pointed at the same row, colors[2] would win.
                if (currentPrayerTitleViewId > 0) {
                    setTextColor(currentPrayerTitleViewId, colors[3])
                    setTextColor(currentPrayerTimeViewId, colors[3])
                }

                // Same mapping for the next prayer, colored with colors[2] to match the collapsed
                // view and the icon tint.
                var nextPrayerTitleViewId = 0
                var nextPrayerTimeViewId = 0
                if (nextPrayer != null) when (nextPrayer) {
                    Prayer.FAJR -> {
                        nextPrayerTitleViewId = R.id.textview_expanded_notification_row_fajr_title
                        nextPrayerTimeViewId = R.id.textview_expanded_notification_row_fajr_time
                    }
                    Prayer.SUNRISE -> {
                        nextPrayerTitleViewId = R.id.textview_expanded_notification_row_sunrise_title
                        nextPrayerTimeViewId = R.id.textview_expanded_notification_row_sunrise_time
                    }
                    Prayer.ZUHR -> {
                        nextPrayerTitleViewId = R.id.textview_expanded_notification_row_dhuhr_title
                        nextPrayerTimeViewId = R.id.textview_expanded_notification_row_dhuhr_time
                    }
                    Prayer.ASR -> {
                        nextPrayerTitleViewId = R.id.textview_expanded_notification_row_asr_title
                        nextPrayerTimeViewId = R.id.textview_expanded_notification_row_asr_time
                    }
                    Prayer.SUNSET -> {
                        nextPrayerTitleViewId = R.id.textview_expanded_notification_row_sunset_title
                        nextPrayerTimeViewId = R.id.textview_expanded_notification_row_sunset_time
                    }
                    Prayer.MAGHRIB -> {
                        nextPrayerTitleViewId = R.id.textview_expanded_notification_row_maghrib_title
                        nextPrayerTimeViewId = R.id.textview_expanded_notification_row_maghrib_time
                    }
                    Prayer.ISHA -> {
                        nextPrayerTitleViewId = R.id.textview_expanded_notification_row_isha_title
                        nextPrayerTimeViewId = R.id.textview_expanded_notification_row_isha_time
                    }
                    Prayer.FIRST_THIRD -> {
                        nextPrayerTitleViewId =
                            R.id.textview_expanded_notification_row_first_third_title
                        nextPrayerTimeViewId = R.id.textview_expanded_notification_row_first_third_time
                    }
                    Prayer.MIDNIGHT -> {
                        nextPrayerTitleViewId = R.id.textview_expanded_notification_row_midnight_title
                        nextPrayerTimeViewId = R.id.textview_expanded_notification_row_midnight_time
                    }
                    Prayer.QIYAM -> {
                        nextPrayerTitleViewId = R.id.textview_expanded_notification_row_qiyam_title
                        nextPrayerTimeViewId = R.id.textview_expanded_notification_row_qiyam_time
                    }
                    else -> {}
                }
                if (nextPrayerTitleViewId > 0) {
                    setTextColor(nextPrayerTitleViewId, colors[2])
                    setTextColor(nextPrayerTimeViewId, colors[2])
                }

                // Same base formula as the collapsed chronometer, but elapsedRealtime is read
                // again, so the two bases can differ by the few milliseconds between the calls.
                if (timeUntilNextPrayer > 0) {
                    val timeBase =
                        SystemClock.elapsedRealtime() + timeUntilNextPrayer
                    setChronometer(
                        R.id.chronometer_notification_lockscreen_expanded,
                        timeBase,
                        null,
                        true
                    )
                }
            }

        // When the notification is dismissed, the delete intent broadcasts
        // ACTION_DISMISS_LOCKSCREEN limited to this package. dismissReceiver, registered as not
        // exported in onCreate, picks it up.
        val intentAction = Intent().apply {
            action = "ACTION_DISMISS_LOCKSCREEN"
            setPackage(packageName)
        }
        // Android 12 and later require an explicit mutability flag. With the same request code and
        // an equal intent, each rebuild gets the same PendingIntent back.
        val notificationIntent = PendingIntent.getBroadcast(
            applicationContext,
            1999,
            intentAction,
            PendingIntent.FLAG_IMMUTABLE
        )

        // The channel id must match the one created in onCreate. setSilent and setOnlyAlertOnce
        // keep the frequent rebuilds from sounding or alerting again. setOngoing keeps the
        // notification persistent, and the Hijri date's displayName appears as sub text.
        val builder = NotificationCompat.Builder(this, "LOCKSCREEN_NOTIFICATION_CHANNEL_ID")
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setSmallIcon(R.drawable.ic_moon_circle)
            .setColor(colors[2])
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSilent(true)
            .setShowWhen(false)
            .setOnlyAlertOnce(true)
            .setContentIntent(AlarmIntents.createShowIntent(applicationContext))
            .setOngoing(true)
            .setCustomContentView(smallLayout)
            .setCustomBigContentView(largeLayout)
            .setDeleteIntent(notificationIntent)
            .setSubText(hijriDate.displayName)

        // On Android 12 and later, FOREGROUND_SERVICE_IMMEDIATE shows the notification at once
        // instead of letting the system defer it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setForegroundServiceBehavior(
                NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
            )
        }
        val notification = builder.build()

        // From Android 10, startForeground gets the MEDIA_PLAYBACK service type, which must also
        // be declared for the service in the manifest. Any exception is reported instead of
        // crashing the service. Older versions use the untyped call with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                ServiceCompat.startForeground(
                    this,
                    103,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
                )
            } catch (ex: Exception) {
                ErrorReporter.instance().report(ex)
            }
        } else
            startForeground(103, notification)
    }

    /**
     * Start-only service: binding returns null, so clients cannot bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Runs once per service instance before any onStartCommand, so everything that
     * updateNotification and the listeners need is set up here.
     */
    override fun onCreate() {
        super.onCreate()
        Log.d("LockscreenNotificationService", "onCreate")

        val manager = NotificationManagerCompat.from(applicationContext)
        // The channel is created only when missing. An existing channel keeps its importance and
        // sound, because an app cannot change those after creation.
        if (manager.getNotificationChannel("LOCKSCREEN_NOTIFICATION_CHANNEL_ID") == null) {
            val notificationChannel = NotificationChannel(
                "LOCKSCREEN_NOTIFICATION_CHANNEL_ID",
                getString(R.string.prayer_times),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                // No sound, badge or lights, and the full content stays visible on the lock
                // screen.
                setSound(null, null)
                setShowBadge(false)
                enableLights(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            manager.createNotificationChannel(notificationChannel)
        }

        // Device-protected storage is readable before the user first unlocks after a reboot
        // (direct boot).
        val deCtx = applicationContext.createDeviceProtectedStorageContext()
        preferences = PreferenceManager.getDefaultSharedPreferences(deCtx)

        // Any earlier subscription is disposed first. Each color change then emits the current
        // colors, which LockscreenUpdateCallback receives on the main thread.
        pendingUpdate.dispose()
        pendingUpdate = colorPalette
            .getChanges().map { colorPalette.getColors() }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LockscreenUpdateCallback(this, 0))

        val screenFilter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, while system broadcasts such as
        // screen on and off still arrive.
        ContextCompat.registerReceiver(
            this,
            screenReceiver,
            screenFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        val dismissFilter = IntentFilter()
        dismissFilter.addAction("ACTION_DISMISS_LOCKSCREEN")
        ContextCompat.registerReceiver(
            this,
            dismissReceiver,
            dismissFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // A failure while registering the listener is reported, not thrown, so it doesn't abort
        // onCreate.
        try {
            preferences.registerOnSharedPreferenceChangeListener(preferenceListener)
        } catch (ex: Exception) {
            ErrorReporter.instance().report(ex)
        }
    }

    /**
     * Each teardown step sits in its own try, so one failure doesn't skip the rest. For example,
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Disposing both subscriptions keeps the timer and color updates from reaching their
        // callbacks after the service is gone.
        pendingUpdate.dispose()
        tickSubscription.dispose()

        try {
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        } catch (ex: Exception) {
            ErrorReporter.instance().report(ex)
        }

        try {
            unregisterReceiver(screenReceiver)
        } catch (ex: Exception) {
            ErrorReporter.instance().report(ex)
        }

        try {
            unregisterReceiver(dismissReceiver)
        } catch (ex: Exception) {
            ErrorReporter.instance().report(ex)
        }

        if (wasStarted) lockscreenStore.isEnabled = false
    }

    /**
     * The system passes a null intent when it restarts a START_STICKY service after killing it.
     * That case, and any action other than the stop action, rebuilds the notification, which also
     * makes the startForeground call that startForegroundService requires.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null || intent.action == null) {
            updateNotification()
        } else {
            val action = intent.action
            when (action) {
                "ACTION_STOP_LOCKSCREEN_NOTIFICATION" -> {
                    // STOP_FOREGROUND_REMOVE drops the notification as the service leaves the
                    // foreground, and stopSelf then leads to onDestroy.
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelf()
                    return START_STICKY
                }
                else -> updateNotification()
            }
        }

        return START_STICKY
    }

    /**
     * ID equals the 103 passed to startForeground in updateNotification.
     */
    companion object {
        /** The notification id of this service. */
        const val ID = 103
    }
}
