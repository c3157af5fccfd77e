/*
 * Runs a foreground service that puts up a full-width custom notification when a scheduled prayer
 * alarm or prayer event fires, and optionally plays a sound, schedules Do Not Disturb and listens
 * for a shake. A NEW_EVENT start command reads the ScheduledAlarm extra, fills the lateinit name,
 * time and settings fields, and then builds one of two notification shapes before calling
 * startForeground. For AlarmType.EVENT, handleNotificationAction builds the layouts; for other
 * types, onStartCommand builds them inline. Button taps come back as broadcasts to the receiver
 * registered in onCreate, and the service stops itself on dismiss, on playback completion or on
 * bad input.
 */
package com.welredex.notifications.eventnotification

import alarmsettings.AlarmSettingsRepository
import binder.LocalBinder
import binder.ShakeCallback
import com.welredex.notifications.R
import com.welredex.notifications.utils.DoNotDisturbUtil
import com.google.android.gms.internal.play_billing.I_2
import com.squareup.seismic.ShakeDetector
import extensions.getPrayerName
import extensions.wrapContextWithLocale
import formatter.PrayerTimeFormatter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import model.AlarmSettings
import model.AlarmType
import model.AlertMode
import model.DndMode
import model.LanguageOption
import model.Prayer
import model.ScheduledAlarm
import model.SoundSource
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import permission.NotificationPermissionChecker
import prayertimes.PrayerTimesProvider
import receiver.ActionReceiver
import reporting.ErrorReporter
import settings.SettingsRepository
import sound.SettingsViewCustomSoundFile
import sound.SoundUriResolver
import timeformat.DateFormatter
import wakelock.WakeLockUtil
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.hardware.SensorManager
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
import java.time.ZonedDateTime

/**
 * Dependencies come from Koin in property initializers, so they exist once the constructor has
 * run. attachBaseContext and the theme-colour fields below rely on that order.
 */
class EventNotificationService : Service(), KoinComponent {
    /**
     * Source of the day's prayer times; only the Maghrib entry is read, to fill maghribTime.
     */
    private val prayerTimesProvider: PrayerTimesProvider = get()
    /**
     * Plays the alarm sound, exposes playbackCompletion, and is stopped before a new alarm starts
     * and again in onDestroy.
     */
    private val alarmPlayer: SettingsViewCustomSoundFile = get()
    private val prayerTimeFormatter: PrayerTimeFormatter = get()
    /**
     * Supplies language, time format and theme colours. It must be ready before attachBaseContext,
     * which the framework calls after construction.
     */
    private val settingsRepository: SettingsRepository = get()
    /**
     * Loads per-prayer, per-category AlarmSettings, and is written back when DND is forced off.
     */
    private val alarmSettingsRepository: AlarmSettingsRepository = get()
    /**
     * Its isGranted() result decides whether a stored dndEnabled flag is honoured or cleared for
     * this alarm.
     */
    private val premiumManager: NotificationPermissionChecker = get()

    companion object {
        // Picks the icon for the event notification by the prayer's enum ordinal. Ordinals 0 to 6
        // map to dedicated drawables, and any other ordinal falls back to the generic prayer-time
        // icon.
        private fun getPrayerIconRes(prayer: Prayer): Int {
            return when (prayer.ordinal) {
                0 -> R.drawable.isha
                1 -> R.drawable.sunrise
                2 -> R.drawable.sunset
                3 -> R.drawable.dhuhr
                4 -> R.drawable.maghrib
                5 -> R.drawable.asr
                6 -> R.drawable.fajr
                else -> R.drawable.ic_prayer_time
            }
        }
    }

    /**
     * Swaps the base context for one carrying the user's chosen locale, so getString and layout
     * direction in this service follow the app language.
     */
    override fun attachBaseContext(baseContext: Context) {
        // settingsRepository is already set here because property initializers ran in the
        // constructor, before the framework attaches the context.
        val languageOption = settingsRepository.getLanguage()
        val languageCode = languageOption.code
        val currentLocale = baseContext.resources.configuration.locales[0]
        // Compares the stored code with the full tag of the first configured locale. For example,
        // code "ar" against tag "en-US" counts as changed, and "en" against "en-US" also counts as
        // changed because the strings differ.
        val languageChanged = languageCode != currentLocale?.toLanguageTag()
        // DEFAULT keeps the system locale even if the tags differ. A wrapped context is built only
        // when a specific language is chosen and differs from the current one.
        val context = when {
            languageOption == LanguageOption.DEFAULT -> baseContext
            languageChanged -> {
                Log.d("EventNotificationService", "Creating wrapped context for locale")
                baseContext.wrapContextWithLocale(languageCode)
            }

            else -> baseContext
        }
        // The chosen context becomes the service's base for the rest of its life.
        super.attachBaseContext(context)
    }

    /**
     * prayerName, prayerTime, alarmSettings and scheduledAlarm are set in the NEW_EVENT branch of
     * onStartCommand. Reading them earlier, for example through handleNotificationAction, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var prayerName: String
    private lateinit var prayerTime: String
    /**
     * currentDate and maghribTime are filled on every NEW_EVENT from the current time and the
     * day's prayer times.
     */
    private var currentDate: String = ""
    private var maghribTime: String = ""
    /**
     * The settings in effect for the current alarm, possibly with dndEnabled cleared for this run.
     */
    private lateinit var alarmSettings: AlarmSettings
    /**
     * Holds the running shake listener so it can be stopped when a new event arrives or the
     * service is destroyed. It stays null if starting one failed.
     */
    private var shakeDetector: ShakeDetector? = null
    /**
     * The alarm being shown; its hashCode also serves as the foreground notification id.
     */
    lateinit var scheduledAlarm: ScheduledAlarm
    /**
     * Created only when DND is enabled for an EVENT alarm.
     */
    private var doNotDisturbUtil: DoNotDisturbUtil? = null

    /**
     * Starts as an empty disposable so dispose() can be called before any subscription exists. It
     * is replaced in startAlarm.
     */
    private var pendingSubscription: Disposable = Disposable.empty()
    /**
     * Theme colours are read once at construction: index 2 tints the accent and dismiss icons, and
     * index 0 tints the prayer icon.
     */
    private val accentColor = settingsRepository.getThemeColors()[2]
    private val iconTint = settingsRepository.getThemeColors()[0]
    /**
     * Returned from onBind so bound clients receive this service instance through LocalBinder.
     */
    private val binder = LocalBinder(this)

    /**
     * Registered in onCreate for the notification button actions and unregistered in onDestroy.
     */
    private val actionReceiver = ActionReceiver(this, 10)

    /**
     * Builds the three RemoteViews for an EVENT alarm and wires their buttons, then posts them
     * through startForeground. It must run after onStartCommand has set scheduledAlarm,
     * prayerName, prayerTime and alarmSettings. NEW_EVENT, PLAY and PAUSE build the notification;
     * any other action throws.
     */
    private fun handleNotificationAction(action: String) {
        // Cache resources to avoid repeated lookups
        val layoutDirection = resources.configuration.layoutDirection

        // Get common resources
        val prayerNameValue = getPrayerName()
        // The icon is chosen from the prayer's ordinal through the companion's mapping.
        val prayerIconRes = getPrayerIconRes(scheduledAlarm.prayer)
        val dismissText = getString(R.string.dismiss)
        val prayerTimeValue = getPrayerTime()

        // Create RemoteViews with RTL support
        val prayerEventNotificationContractedLayout =
            RemoteViews(packageName, R.layout.prayer_event_notification).apply {
                // Passing the configuration's layout direction to the root view mirrors the layout
                // for right-to-left languages.
                setInt(R.id.rootViewPrayerEventNotContracted, "setLayoutDirection", layoutDirection)

                setTextViewText(R.id.caption, "$prayerNameValue")
                setTextViewText(R.id.time, prayerTimeValue)
                setImageViewResource(R.id.prayerTimeIcon, prayerIconRes)
                setInt(R.id.prayerTimeIcon, "setColorFilter", iconTint)
                setTextViewText(R.id.dismissButton, dismissText)
                setInt(R.id.accentIcon, "setColorFilter", accentColor)
            }

        // The compact layout, later used as the collapsed content view. Unlike the other two, it
        // has no snooze or DND buttons.
        val prayerEventNotificationActualLayout =
            RemoteViews(packageName, R.layout.notification_layout).apply {
                setInt(R.id.root, "setLayoutDirection", layoutDirection)

                setTextViewText(R.id.captionSmall, "$prayerNameValue")
                setTextViewText(R.id.timeSmall, prayerTimeValue)
                setInt(R.id.dismissIcon, "setColorFilter", accentColor)
            }

        // The expanded layout, used as the big content view when the notification is opened.
        val prayerEventNotificationExpandedLayout =
            RemoteViews(packageName, R.layout.prayer_event_extanded).apply {
                setInt(R.id.rootViewPrayerEventExt, "setLayoutDirection", layoutDirection)

                setTextViewText(R.id.caption2, "$prayerNameValue")
                setTextViewText(R.id.time2, prayerTimeValue)
                setImageViewResource(R.id.prayerTimeIcon2, prayerIconRes)
                setTextViewText(R.id.dismissButton2, dismissText)
                setInt(R.id.prayerTimeIcon2, "setColorFilter", iconTint)
                setInt(R.id.accentIcon2, "setColorFilter", accentColor)
            }


        // The dismiss broadcast is limited to this package so it reaches the not-exported receiver
        // registered in onCreate.
        val dismissBroadcast = Intent().apply {
            this.action = "NOTIFICATION_ACTION_DISMISS"
            `package` = packageName
        }
        // The same dismiss PendingIntent serves all three dismiss buttons and the delete intent,
        // so swiping the notification away acts like tapping dismiss.
        val dismissIntent = PendingIntent.getBroadcast(
            applicationContext,
            222,
            dismissBroadcast,
            PendingIntent.FLAG_IMMUTABLE
        )
        // A dismiss tap leads to onStartCommand's DISMISS handling or to the receiver, which stop
        // the foreground notification and the service.
        prayerEventNotificationContractedLayout.setOnClickPendingIntent(
            R.id.dismissButton,
            dismissIntent
        )
        prayerEventNotificationExpandedLayout.setOnClickPendingIntent(
            R.id.dismissButton2,
            dismissIntent
        )
        prayerEventNotificationActualLayout.setOnClickPendingIntent(
            R.id.dismissButtonSmall,
            dismissIntent
        )

        // All three accepted actions rebuild the whole notification; they differ only in which
        // play/pause state the button shows.
        when (action) {

            "NOTIFICATION_ACTION_NEW_EVENT", "NOTIFICATION_ACTION_PLAY", "NOTIFICATION_ACTION_PAUSE" -> {
                // While the sound plays, the button offers pause; otherwise it offers play
                val showPause = when (action) {
                    "NOTIFICATION_ACTION_PLAY" -> true
                    "NOTIFICATION_ACTION_PAUSE" -> false
                    else -> getAlarmSettings().eventIsPlaying
                }
                // The button sends the opposite action of the state it shows. For example, PLAY
                // sets showPause true, so the icon is pause and a tap sends PAUSE. NEW_EVENT reads
                // the state from eventIsPlaying.
                val playPauseAction =
                    if (showPause) "NOTIFICATION_ACTION_PAUSE" else "NOTIFICATION_ACTION_PLAY"
                val playPauseIcon =
                    if (showPause) R.drawable.baseline_pause_circle_24 else R.drawable.ic_play

                // The play/pause control appears only in CUSTOM alert mode, where this service
                // plays the sound itself. In other modes it is hidden in all three layouts.
                if (getAlarmSettings().eventAlertMode == AlertMode.CUSTOM) {
                    val newBroadcast = Intent().apply {
                        this.action = playPauseAction
                        `package` = packageName
                    }
                    val newIntent = PendingIntent.getBroadcast(
                        applicationContext, 555, newBroadcast, PendingIntent.FLAG_IMMUTABLE
                    )

                    prayerEventNotificationContractedLayout.setOnClickPendingIntent(
                        R.id.playCustomAlertSound,
                        newIntent
                    )
                    prayerEventNotificationContractedLayout.setImageViewResource(
                        R.id.playCustomAlertSound,
                        playPauseIcon
                    )
                    prayerEventNotificationExpandedLayout.setOnClickPendingIntent(
                        R.id.playCustomAlertSound2, newIntent
                    )

                    prayerEventNotificationExpandedLayout.setImageViewResource(
                        R.id.playCustomAlertSound2,
                        playPauseIcon
                    )
                    prayerEventNotificationActualLayout.setOnClickPendingIntent(
                        R.id.playCustomAlertSoundSmall,
                        newIntent
                    )
                    prayerEventNotificationActualLayout.setImageViewResource(
                        R.id.playCustomAlertSoundSmall,
                        playPauseIcon
                    )
                } else {
                    // View.GONE also removes the space the button would take, so the remaining
                    // buttons close up.
                    prayerEventNotificationContractedLayout.setViewVisibility(
                        R.id.playCustomAlertSound,
                        View.GONE
                    )
                    prayerEventNotificationExpandedLayout.setViewVisibility(
                        R.id.playCustomAlertSound2,
                        View.GONE
                    )
                    prayerEventNotificationActualLayout.setViewVisibility(
                        R.id.playCustomAlertSoundSmall,
                        View.GONE
                    )
                }

                // Snooze buttons exist only in the collapsed and expanded layouts, so the small
                // layout is left untouched.
                if (getAlarmSettings().snoozeEnabled) {
                    val snoozeBroadcast = Intent().apply {
                        this.action = "NOTIFICATION_ACTION_SNOOZE"
                        `package` = packageName
                    }
                    // FLAG_UPDATE_CURRENT refreshes extras on an existing PendingIntent with the
                    // same request code and intent, while FLAG_IMMUTABLE stops the receiver side
                    // from changing it.
                    val snoozeIntent = PendingIntent.getBroadcast(
                        applicationContext,
                        333,
                        snoozeBroadcast,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    prayerEventNotificationContractedLayout.setOnClickPendingIntent(
                        R.id.snoozeButton,
                        snoozeIntent
                    )
                    prayerEventNotificationExpandedLayout.setOnClickPendingIntent(
                        R.id.snoozeButton2,
                        snoozeIntent
                    )
                } else {
                    prayerEventNotificationContractedLayout.setViewVisibility(
                        R.id.snoozeButton,
                        View.GONE
                    )
                    prayerEventNotificationExpandedLayout.setViewVisibility(
                        R.id.snoozeButton2,
                        View.GONE
                    )
                }

                // The DND button is shown only when DND is enabled and its mode is MANUAL.
                // SCHEDULE mode is handled in onStartCommand by scheduling DND, so there the
                // button is hidden just as when DND is disabled.
                if (getAlarmSettings().dndEnabled) {
                    if (getAlarmSettings().dndMode == DndMode.MANUAL) {
                        // Tapping sends the START_DO_NOT_DISTURB_MODE action, which is one of
                        // those listed in onCreate's intent filter.
                        val dndBroadcast =
                            Intent("NOTIFICATION_ACTION_START_DO_NOT_DISTURB_MODE")
                        val dndIntent = PendingIntent.getBroadcast(
                            applicationContext,
                            444,
                            dndBroadcast,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )

                        prayerEventNotificationContractedLayout.setOnClickPendingIntent(
                            R.id.dndButton,
                            dndIntent
                        )
                        prayerEventNotificationExpandedLayout.setOnClickPendingIntent(
                            R.id.dndButton2,
                            dndIntent
                        )
                    } else {
                        prayerEventNotificationContractedLayout.setViewVisibility(
                            R.id.dndButton,
                            View.GONE
                        )
                        prayerEventNotificationExpandedLayout.setViewVisibility(
                            R.id.dndButton2,
                            View.GONE
                        )
                    }
                } else {
                    prayerEventNotificationContractedLayout.setViewVisibility(
                        R.id.dndButton,
                        View.GONE
                    )
                    prayerEventNotificationExpandedLayout.setViewVisibility(
                        R.id.dndButton2,
                        View.GONE
                    )
                }


                // The channel fixes sound and vibration. DEFAULT mode uses the channel with the
                // default sound. Otherwise eventSilent picks the silent channel with vibration,
                // and the rest use the silent, non-vibrating channel. These channels must exist,
                // which onCreate ensures.
                val notificationBuilder = when (getAlarmSettings().eventAlertMode) {
                    AlertMode.DEFAULT -> NotificationCompat.Builder(
                        applicationContext, "NOTIFICATION_CHANNEL_ID_DEFAULT_NO_VIBRATE"
                    )

                    else -> {
                        if (getAlarmSettings().eventSilent) {
                            NotificationCompat.Builder(
                                applicationContext, "notifications_NOTIFICATION_CHANNEL_ID_SILENT"
                            )
                        } else {
                            NotificationCompat.Builder(
                                applicationContext, "NOTIFICATION_CHANNEL_ID_SILENT_NO_VIBRATE"
                            )
                        }
                    }
                }


                // CATEGORY_CALL with PRIORITY_MAX favours a heads-up display. setOnlyAlertOnce
                // stops rebuilds, such as play/pause toggles under the same id, from alerting
                // again. setWhen(0) with setShowWhen(false) hides the timestamp.
                notificationBuilder
                    .setSmallIcon(R.drawable.ic_notfication_logo)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setCategory(NotificationCompat.CATEGORY_CALL).setWhen(0).setShowWhen(false)
                    .setOnlyAlertOnce(true).setAllowSystemGeneratedContextualActions(false)
                    .setColor(accentColor).setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                    .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(prayerEventNotificationActualLayout)
                    .setCustomBigContentView(prayerEventNotificationExpandedLayout)
                    .setCustomHeadsUpContentView(prayerEventNotificationContractedLayout)
                    .setDefaults(NotificationCompat.DEFAULT_ALL).setDeleteIntent(dismissIntent)


                // Gives the notification body a content intent; the intent carries no component or
                // action.
                val clickIntent = PendingIntent.getActivity(
                    applicationContext,
                    111,
                    Intent(),
                    PendingIntent.FLAG_IMMUTABLE
                )
                notificationBuilder.setContentIntent(clickIntent)


                // With full screen enabled, EventActivity is offered as the full-screen intent.
                // The flags start it in a fresh task that keeps no history and stays out of
                // recents.
                if (getAlarmSettings().fullScreenEnabled) {
                    val fullScreenIntent =
                        Intent(applicationContext, EventActivity::class.java).apply {
                            `package` = packageName
                            addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                    Intent.FLAG_ACTIVITY_NO_USER_ACTION or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                        }

                    // Request code 88 keeps this activity PendingIntent apart from the one with
                    // code 111 above.
                    val fullScreenPendingIntent = PendingIntent.getActivity(
                        applicationContext, 88, fullScreenIntent, PendingIntent.FLAG_MUTABLE or
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    notificationBuilder.setFullScreenIntent(fullScreenPendingIntent, true)
                }
                // On Android 12 and later this asks the system to show the foreground notification
                // at once rather than after its usual display delay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                }

                val notification = notificationBuilder.build()

                // System-exempted type applies from API 34. Earlier versions pass 0, meaning no
                // type is declared.
                val foregroundServiceType =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED
                    } else 0

                // Using the alarm's hashCode as the id means a rebuild for the same alarm replaces
                // the existing notification instead of adding a second one.
                ServiceCompat.startForeground(
                    this,
                    scheduledAlarm.hashCode(),
                    notification,
                    foregroundServiceType
                )
            }

            else -> {
                // Reached for actions other than the three above. The exception propagates to the
                // caller.
                throw Exception("Unknown action $action")
            }
        }
    }

    private fun getAlarmSettings(): AlarmSettings {
        return alarmSettings
    }

    private fun getPrayerName(): String {
        return prayerName
    }

    private fun getPrayerTime(): String {
        return prayerTime
    }

    /**
     * Starts sound playback for the current alarm and arranges for the service to shut down when
     * playback completes.
     */
    private fun startAlarm() {
        // Disposing the previous subscription first keeps repeated calls from leaving several
        // completion observers, each of which would call shutdownService.
        pendingSubscription.dispose()
        // The completion signal is subscribed on the io scheduler and observed on the main thread,
        // so stopForeground and stopSelf run on the main thread.
        pendingSubscription = alarmPlayer.playbackCompletion.subscribeOn(
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                shutdownService()
            }

        // EVENT alarms read the event-prefixed settings; every other alarm type reads the general
        // ones.
        when (scheduledAlarm.type) {
            AlarmType.EVENT -> {
                // PATH resolves a stored path to a Uri; RESOURCE passes the prayer's configured
                // sound Uri directly.
                when (getAlarmSettings().eventSoundSource) {
                    SoundSource.PATH -> {
                        // The volume is passed only when system volume is off, otherwise null. For
                        // example, eventVolume 70 with eventUseSystemVolume true passes null.
                        alarmPlayer.playUri(
                            SoundUriResolver.resolve(
                                applicationContext,
                                getAlarmSettings().eventSoundPath
                            ),
                            getAlarmSettings().eventVolume.takeIf {
                                !getAlarmSettings().eventUseSystemVolume
                            }, getAlarmSettings().eventIsPlaying
                        )
                    }

                    SoundSource.RESOURCE -> {
                        alarmPlayer.playSound(
                            getAlarmSettings().eventPrayerSettings.soundUri,
                            getAlarmSettings().eventVolume.takeIf {
                                !getAlarmSettings().eventUseSystemVolume
                            },
                            getAlarmSettings().eventIsPlaying
                        )
                    }
                }
            }

            else -> {
                // Same selection as the EVENT branch, using soundSource, soundPath, volume,
                // useSystemVolume and isPlaying.
                when (getAlarmSettings().soundSource) {

                    SoundSource.PATH -> {
                        alarmPlayer.playUri(
                            SoundUriResolver.resolve(
                                applicationContext,
                                getAlarmSettings().soundPath
                            ),
                            getAlarmSettings().volume.takeIf { !getAlarmSettings().useSystemVolume },
                            getAlarmSettings().isPlaying
                        )
                    }

                    SoundSource.RESOURCE -> {
                        alarmPlayer.playSound(
                            getAlarmSettings().prayerSettings.soundUri,
                            getAlarmSettings().volume.takeIf { !getAlarmSettings().useSystemVolume },
                            getAlarmSettings().isPlaying
                        )
                    }
                }
            }
        }
    }

    /**
     * Removes the foreground notification, then asks the system to stop the service. onDestroy
     * then stops sound, sensors and the receiver.
     */
    private fun shutdownService() {
        // STOP_FOREGROUND_REMOVE also cancels the notification instead of leaving it detached.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Binding returns the LocalBinder created at construction.
     */
    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * Creates the three notification channels used by the builders and registers the button
     * receiver before any start command is handled.
     */
    override fun onCreate() {
        super.onCreate()
        // Each channel is created only if its id is missing, so a channel the user has already
        // configured is not rebuilt.
        val notificationManager = NotificationManagerCompat.from(applicationContext)

        // Create NOTIFICATION_CHANNEL_ID_DEFAULT_NO_VIBRATE if it does not exist
        if (notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID_DEFAULT_NO_VIBRATE") == null) {
            // The DEFAULT alert-mode channel keeps the default channel sound because setSound is
            // not called on it.
            val silentChannel = NotificationChannel(
                "NOTIFICATION_CHANNEL_ID_DEFAULT_NO_VIBRATE",
                getString(R.string.event_channel),
                NotificationChannel.IMPORTANCE_HIGH
            ).apply {
                // Disable badges for this notification channel
                setShowBadge(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(silentChannel)
        }

        // Create Silent NO_VIBRATE channel if it does not exist
        if (notificationManager.getNotificationChannel("NOTIFICATION_CHANNEL_ID_SILENT_NO_VIBRATE") == null) {
            // The silent channel without vibration, used for non-DEFAULT modes when the silent
            // flag is off.
            val silentChannel = NotificationChannel(
                "NOTIFICATION_CHANNEL_ID_SILENT_NO_VIBRATE",
                getString(R.string.silent_no_vibrate),
                NotificationChannel.IMPORTANCE_HIGH
            ).apply {
                // No sound for this notification channel
                setSound(null, null)
                setShowBadge(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(silentChannel)
        }
        if (notificationManager.getNotificationChannel("notifications_NOTIFICATION_CHANNEL_ID_SILENT") == null) {
            // The silent channel with vibration, used for non-DEFAULT modes when the silent flag
            // is on.
            val silentChannel = NotificationChannel(
                "notifications_NOTIFICATION_CHANNEL_ID_SILENT",
                getString(R.string.silent),
                NotificationChannel.IMPORTANCE_HIGH
            ).apply {
                // No sound for this notification channel
                setSound(null, null)
                enableVibration(true)
                setShowBadge(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(silentChannel)
        }
        // The actions the receiver handles, including those sent by the notification's buttons.
        val intentFilter = IntentFilter().apply {
            addAction("NOTIFICATION_ACTION_DISMISS")
            addAction("ACTION_DND_STARTED")
            addAction("NOTIFICATION_ACTION_SNOOZE")
            addAction("NOTIFICATION_ACTION_START_DO_NOT_DISTURB_MODE")
            addAction("NOTIFICATION_ACTION_PLAY")
            addAction("NOTIFICATION_ACTION_PAUSE")
        }

        // RECEIVER_NOT_EXPORTED delivers only broadcasts from this app, which is why the button
        // intents set package to packageName.
        ContextCompat.registerReceiver(
            this, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Releases everything a NEW_EVENT may have started: sound, shake listener, receiver,
     * completion subscription and wake lock.
     */
    override fun onDestroy() {

        alarmPlayer.stop()
        shakeDetector?.stop()
        // unregisterReceiver throws if the receiver is not registered, so a failure is swallowed
        // to let the rest of cleanup run.
        try {
            unregisterReceiver(actionReceiver)
        } catch (e: Exception) {
            // The receiver may already be unregistered
        }
        pendingSubscription.dispose()
        // The wake lock helper is fetched from Koin at this point rather than held in a field.
        get<WakeLockUtil>().release()
        super.onDestroy()
    }


    /**
     * Dispatches on the start intent's action. Every path returns START_NOT_STICKY, so the system
     * does not recreate the service with a null intent after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent) {
            // A null intent means there is no alarm to show, so the service stops at once.
            null -> {
                shutdownService()
                return START_NOT_STICKY
            }

            else -> {
                when {

                    // equals on a nullable String returns false for a null action, so an intent
                    // without an action falls through to the final branch.
                    intent.action.equals("NOTIFICATION_ACTION_DISMISS", false) -> {
                        shutdownService()
                        return START_NOT_STICKY
                    }

                    // Handles a new alarm by loading its data and settings, starting sound and DND
                    // as configured, posting the notification, and attaching a shake listener.
                    intent.action.equals("NOTIFICATION_ACTION_NEW_EVENT", false) -> {
                        try {

                            // The API 33+ typed getter and the older cast both yield null for a
                            // missing or wrong extra. The !! then throws inside the try, so that
                            // case is handled by the catch.
                            scheduledAlarm = when {
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                                    intent.getSerializableExtra(
                                        "EXTRA_SCHEDULED_ALARM",
                                        ScheduledAlarm::class.java
                                    )

                                else -> {
                                    @Suppress("DEPRECATION") intent.getSerializableExtra(
                                        "EXTRA_SCHEDULED_ALARM"
                                    ) as? ScheduledAlarm
                                }
                            }!!
                        } catch (e: Exception) {
                            // The error is reported only when I_2.s(this) returns true. The
                            // service stops either way.
                            if (I_2.s(this)) {
                                ErrorReporter.getInstance().report(e)
                            }
                            shutdownService()
                            return START_NOT_STICKY
                        }
                        val now = ZonedDateTime.now()
                        // Calls the two-argument getPrayerName extension with the prayer and
                        // weekday, not the private no-argument getter below it.
                        prayerName =
                            this@EventNotificationService.getPrayerName(scheduledAlarm.prayer,
                                now.dayOfWeek)
                        // The alarm's time is formatted with the user's time format setting.
                        prayerTime =
                            DateFormatter.formatTime(scheduledAlarm.time, settingsRepository.getTimeFormat())
                        currentDate = DateFormatter.formatDate(now)

                        val prayerTimes = prayerTimesProvider.getPrayerTimes(now)
                        // When the formatter does not use Maghrib, 0 minutes is formatted instead
                        // of the day's Maghrib time.
                        maghribTime = prayerTimeFormatter.format(
                            if (prayerTimeFormatter.usesMaghrib()) {
                                prayerTimes.get(Prayer.MAGHRIB).minutes
                            } else 0
                        ).text

                        // DND is cleared when isGranted() is false, both in memory and in the
                        // repository. Every later check of dndEnabled in this run therefore sees
                        // false.
                        alarmSettings = alarmSettingsRepository.getSettings(
                            scheduledAlarm.prayer, scheduledAlarm.category
                        ).also {
                            if (it.dndEnabled && !premiumManager.isGranted()) {
                                it.dndEnabled = false
                                alarmSettingsRepository.updateDndEnabled(it.id, it.label, false)
                            }
                        }
                        // Stops any sound left from a previous alarm before the new one may start
                        // playing.
                        alarmPlayer.stop()
                        // Sound plays here only in CUSTOM mode; in other modes the notification
                        // channel supplies the sound.
                        if (scheduledAlarm.type == AlarmType.EVENT) {
                            if (getAlarmSettings().eventAlertMode == AlertMode.CUSTOM) {
                                startAlarm()
                            }
                            // A DoNotDisturbUtil is created when DND is enabled, but scheduling
                            // runs only in SCHEDULE mode. MANUAL mode relies on the notification's
                            // DND button.
                            if (getAlarmSettings().dndEnabled) {
                                doNotDisturbUtil = DoNotDisturbUtil()
                                if (getAlarmSettings().dndMode == DndMode.SCHEDULE) {
                                    doNotDisturbUtil!!.scheduleDndMode(
                                        applicationContext,
                                        getAlarmSettings().dndStartOffset,
                                        getAlarmSettings().dndEndOffset
                                    )
                                }
                            }
                            // The action here is NEW_EVENT, so the play/pause button state comes
                            // from eventIsPlaying.
                            handleNotificationAction(intent.action!!)
                        } else {
                            // Non-EVENT alarms build their notification inline. It has a
                            // chronometer and a single dismiss action, with no snooze, play/pause
                            // or DND buttons.
                            if (getAlarmSettings().alertMode == AlertMode.CUSTOM) {
                                startAlarm()
                            }


                            // Cache resources
                            val layoutDirection = resources.configuration.layoutDirection

                            // Get common resources
                            val prayerNameValue = getPrayerName()
                            // These strings are resolved through the locale-wrapped context set in
                            // attachBaseContext.
                            val dismissText = getString(R.string.dismiss)
                            val durationText = getString(R.string.do_not_disturb_mode)


                            // Create notification text once
                            val notificationText =
                                getString(R.string.notification_text, prayerNameValue, prayerTime)

                            // Create RemoteViews with RTL support
                            val prayerTimeNotificationContractedLayout =
                                RemoteViews(packageName, R.layout.prayer_time_notification).apply {
                                    setInt(
                                        R.id.rootViewPrayerNotContracted,
                                        "setLayoutDirection",
                                        layoutDirection
                                    )

                                    // Configure DND text and chronometer
                                    val duration = getAlarmSettings().durationMinutes * 60000L
                                    // The chronometer base is set durationMinutes ahead of now and
                                    // starts running. For example, 15 minutes gives 15 × 60000 =
                                    // 900,000 ms past elapsedRealtime().
                                    setChronometer(
                                        R.id.chronometer,
                                        SystemClock.elapsedRealtime() + duration,
                                        null,
                                        true
                                    )

                                    setTextViewText(R.id.textView, durationText)
                                    setTextViewText(R.id.textView2, notificationText)
                                    setInt(R.id.doNotDisturbIcon, "setColorFilter", accentColor)
                                }

                            // This layout is used as the heads-up view below, while the layout
                            // above is the collapsed content view.
                            val prayerTimeNotificationActualLayout =
                                RemoteViews(packageName, R.layout.notification_layout3).apply {
                                    setInt(R.id.root3, "setLayoutDirection", layoutDirection)
                                    // Configure do not disturb text and chronometer
                                    val duration =
                                        SystemClock.elapsedRealtime() + getAlarmSettings().durationMinutes * 60000L
                                    // Each layout computes its own base from elapsedRealtime(), so
                                    // the three bases can differ by the few milliseconds between
                                    // calls.
                                    setChronometer(
                                        R.id.chronometer3,
                                        duration,
                                        null, // format
                                        true   // started
                                    )
                                    // Configure dismiss and text
                                    setTextViewText(R.id.dismissButton3, dismissText)
                                    setTextViewText(R.id.textView13, durationText)

                                    setTextViewText(R.id.time3, notificationText)
                                    setInt(R.id.doNotDisturbIcon3, "setColorFilter", accentColor)
                                }

                            // Create RTL-aware expanded layout
                            val prayerTimeNotificationExpandedLayout =
                                RemoteViews(packageName, R.layout.prayer_time_extanded).apply {
                                    // The expanded view's button with id snoozeButton3 shows the
                                    // dismiss text and is wired to dismiss below.
                                    setInt(
                                        R.id.rootViewPrayerTimeExt,
                                        "setLayoutDirection",
                                        layoutDirection
                                    )
                                    // Configure do not disturb text and chronometer
                                    val duration =
                                        SystemClock.elapsedRealtime() + getAlarmSettings().durationMinutes * 60000L
                                    setChronometer(
                                        R.id.chronometer2,
                                        duration,
                                        null, // format
                                        true   // started
                                    )
                                    // Configure dismiss and text
                                    setTextViewText(R.id.textView3, durationText)
                                    setTextViewText(R.id.snoozeButton3, dismissText)

                                    setTextViewText(R.id.time4, notificationText)
                                    setInt(R.id.doNotDisturbIcon2, "setColorFilter", accentColor)
                                }


                            // Create notification builder
                            val notificationBuilder = when (getAlarmSettings().alertMode) {
                                // Same channel choice as the EVENT path, but driven by alertMode
                                // and silent instead of the event-prefixed fields.
                                AlertMode.DEFAULT -> NotificationCompat.Builder(
                                    applicationContext,
                                    "NOTIFICATION_CHANNEL_ID_DEFAULT_NO_VIBRATE"
                                )

                                else -> {
                                    if (getAlarmSettings().silent) {
                                        NotificationCompat.Builder(
                                            applicationContext,
                                            "notifications_NOTIFICATION_CHANNEL_ID_SILENT"
                                        )
                                    } else {
                                        NotificationCompat.Builder(
                                            applicationContext,
                                            "NOTIFICATION_CHANNEL_ID_SILENT_NO_VIBRATE"
                                        )
                                    }
                                }
                            }

                            // The content intent comes from I_2.h(applicationContext) instead of
                            // the empty activity intent used for events.
                            notificationBuilder.setSmallIcon(R.drawable.ic_notfication_logo)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setCategory(NotificationCompat.CATEGORY_CALL)
                                .setWhen(0)
                                .setShowWhen(false)
                                .setOnlyAlertOnce(true)
                                .setAllowSystemGeneratedContextualActions(false)
                                .setColor(accentColor)
                                .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                                .setContentIntent(I_2.h(applicationContext))
                                .setCustomContentView(prayerTimeNotificationContractedLayout)
                                .setCustomBigContentView(prayerTimeNotificationExpandedLayout)
                                .setCustomHeadsUpContentView(prayerTimeNotificationActualLayout)
                                .setDefaults(NotificationCompat.DEFAULT_ALL)

                            // The same action and request code 222 as the EVENT dismiss, so both
                            // paths describe the same PendingIntent.
                            val dismissBroadcast = Intent().apply {
                                action = "NOTIFICATION_ACTION_DISMISS"
                                `package` = packageName
                            }
                            val dismissIntent = PendingIntent.getBroadcast(
                                applicationContext,
                                222,
                                dismissBroadcast,
                                PendingIntent.FLAG_IMMUTABLE
                            )

                            prayerTimeNotificationActualLayout.setOnClickPendingIntent(
                                R.id.dismissButton3,
                                dismissIntent
                            )
                            prayerTimeNotificationExpandedLayout.setOnClickPendingIntent(
                                R.id.snoozeButton3,
                                dismissIntent
                            )
                            // In the collapsed layout, the view with id doNotDisturbButton also
                            // sends dismiss.
                            prayerTimeNotificationContractedLayout.setOnClickPendingIntent(
                                R.id.doNotDisturbButton,
                                dismissIntent
                            )
                            // Swiping the notification away sends the same dismiss broadcast.
                            notificationBuilder.setDeleteIntent(dismissIntent)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                            }

                            // Same foreground type choice and same id scheme as the EVENT path.
                            val foregroundServiceType =
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED
                                } else 0

                            ServiceCompat.startForeground(
                                this,
                                scheduledAlarm.hashCode(),
                                notificationBuilder.build(),
                                foregroundServiceType
                            )


                        }
                        // The previous detector is stopped and cleared first, so a second
                        // NEW_EVENT does not leave two sensor listeners running.
                        shakeDetector?.stop()
                        shakeDetector = null
                        try {
                            // ShakeCallback receives this service; what a shake does is decided
                            // there.
                            val detector = ShakeDetector(ShakeCallback(this))
                            val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
                            // The field is assigned only after start succeeds, so a failed start
                            // leaves shakeDetector null and onDestroy has nothing to stop.
                            detector.start(sensorManager, SensorManager.SENSOR_DELAY_GAME)
                            shakeDetector = detector
                        } catch (e: Exception) {
                            // A failure to start shake detection is reported when I_2.s(this)
                            // returns true, but the alarm and notification stay up.
                            if (I_2.s(this)) {
                                ErrorReporter.getInstance().report(e)
                            }
                        }


                        // The notification is already in the foreground at this point, and the
                        // service keeps running until it is dismissed, playback completes or it is
                        // destroyed.
                        return START_NOT_STICKY
                    }

                    else -> {
                        // Unknown or null actions are reported when I_2.s(this) returns true, and
                        // the service stops without posting anything.
                        if (I_2.s(this)) {
                            ErrorReporter.getInstance()
                                .report(Exception("Unknown intent: ${intent.action}"))
                        }
                        shutdownService()
                        return START_NOT_STICKY
                    }
                }
            }
        }
    }
}
