/*
 * Runs the foreground service behind a prayer alarm, showing either the full event notification or
 * a shorter reminder notification. A start intent with a new-event action carries a serialized
 * ScheduledAlarm; the service loads that prayer's settings for the day and switches off options
 * whose permission is missing. It then posts the matching notification and starts media playback,
 * either an adhan resource or a custom file. Every notification button sends a package-scoped
 * broadcast to the DispatchReceiver registered in onCreate. That receiver can call
 * updateNotification to rebuild the event notification with a play or pause button. scheduledAlarm
 * and alarmSettings must be assigned before updateNotification or startForegroundNotification run,
 * and onDestroy undoes the player, shake detector, receiver and wake lock.
 */
package com.welredex.prayerlibrary.eventnotification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.media.app.NotificationCompat as MediaNotificationCompat
import com.welredex.islamprayertime.R
import com.welredex.prayerlibrary.ui.event.EventActivity
import com.welredex.utilities.utils.DoNotDisturbUtil
import app.audio.AdhanPlayer
import app.audio.PlaybackState
import files.FileUtils
import app.intents.AlarmIntents
import app.preferences.AppPreferences
import com.squareup.seismic.ShakeDetector
import config.AppConfig
import app.geo.dpToPx
import app.geo.tintBitmap
import gestures.ShakeHandler
import androidx.core.graphics.drawable.toBitmap
import app.model.AlarmSettings
import app.model.AlarmType
import app.model.DoNotDisturbMethod
import app.model.MediaType
import app.model.Prayer
import app.model.ScheduledAlarm
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.core.DispatchReceiver
import reporting.ErrorReporter
import app.prayer.settings.PrayerSettingsRepository
import wakelock.WakeLockUtil

/**
 * Its fields obtained with get() are resolved through Koin when the service instance is
 * constructed.
 */
class EventNotificationService : Service(), KoinComponent {

	/**
	 * Each new event stops the previous detector and replaces it, and onDestroy stops whichever is
	 * current.
	 */
	private var sensorListener: ShakeDetector? = null
	// Read by app.core.DispatchReceiver kind 9, the handler of the notification's actions.
	var doNotDisturbUtil: DoNotDisturbUtil? = null
	/**
	 * Assigned only after a new-event intent passes every check in onStartCommand; reading it
	 * earlier throws, which is why hasAlarmSettings exists.
	 */
	lateinit var alarmSettings: AlarmSettings
	/**
	 * Also supplies the foreground notification id through its hashCode.
	 */
	lateinit var scheduledAlarm: ScheduledAlarm
	private val playbackController: AdhanPlayer = get()
	private val alarmRepository: PrayerSettingsRepository = get()
	/**
	 * Cast to PermissionChecker wherever its DND and full-screen checks are needed.
	 */
	private val permissionChecker: ExactAlarmPermissions = get()
	/**
	 * The third entry of the preference colors, read once at construction, so a later color change
	 * does not reach a running service.
	 */
	private val accentColor = get<AppPreferences>().getColors()[2]
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
	 * the service exists.
	 */
	private val actionReceiver = DispatchReceiver(this, 9)

	override fun onBind(i: Intent?): IBinder? = null

	/** False until a new-event intent has loaded the alarm's settings. */
	fun hasAlarmSettings() = ::alarmSettings.isInitialized

	/**
	 * Each channel is created only if absent, so channel settings the user has changed are kept.
	 * The first keeps default sound and vibration, the second is silent with no vibration, and the
	 * one whose ID ends in _SILENT is silent but vibrates.
	 */
	override fun onCreate() {
		super.onCreate()
		val channels =
			NotificationManagerCompat.from(applicationContext)
		if (channels.getNotificationChannel("NOTIFICATION_CHANNEL_ID_DEFAULT_NO_VIBRATE") == null) {
			val channel = NotificationChannel(
				"NOTIFICATION_CHANNEL_ID_DEFAULT_NO_VIBRATE", getString(R.string.default_value),
				NotificationManager.IMPORTANCE_HIGH
			)
			channel.setShowBadge(false)
			channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
			channels.createNotificationChannel(channel)
		}
		if (channels.getNotificationChannel("NOTIFICATION_CHANNEL_ID_SILENT_NO_VIBRATE") == null) {
			val channel = NotificationChannel(
				"NOTIFICATION_CHANNEL_ID_SILENT_NO_VIBRATE",
				getString(R.string.sound),
				NotificationManager.IMPORTANCE_HIGH
			)
			channel.setSound(null, null)
			channel.setShowBadge(false)
			channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
			channels.createNotificationChannel(channel)
		}
		if (channels.getNotificationChannel("notifications_NOTIFICATION_CHANNEL_ID_SILENT") == null) {
			val channel =
				NotificationChannel(
					"notifications_NOTIFICATION_CHANNEL_ID_SILENT",
					getString(R.string.vibrate),
					NotificationManager.IMPORTANCE_HIGH
				)
			channel.setSound(null, null)
			channel.enableVibration(true)
			channel.setShowBadge(false)
			channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
			channels.createNotificationChannel(channel)
		}
		// These are the actions the notification buttons and other components send.
		// RECEIVER_NOT_EXPORTED limits delivery to this app, which is why every button intent
		// below calls setPackage.
		val intentFilter = IntentFilter()
		intentFilter.addAction("NOTIFICATION_ACTION_DISMISS")
		intentFilter.addAction("ACTION_DND_STARTED")
		intentFilter.addAction("NOTIFICATION_ACTION_SNOOZE")
		intentFilter.addAction("NOTIFICATION_ACTION_START_DO_NOT_DISTURB_MODE")
		intentFilter.addAction("NOTIFICATION_ACTION_PLAY")
		intentFilter.addAction("NOTIFICATION_ACTION_PAUSE")
		ContextCompat.registerReceiver(this, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
	}

	@Suppress("DEPRECATION")
	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// Without an intent there is no alarm to show, so the service stops at once.
		if (intent == null) {
			stopService()
			return START_NOT_STICKY
		}

		// Matched with startsWith, so an action with any suffix after this prefix also dismisses.
		if ((intent.action ?: "").startsWith("NOTIFICATION_ACTION_DISMISS")) {
			stopService()
			return START_NOT_STICKY
		}

		// Any action other than dismiss or new event is reported when error reporting is enabled,
		// and the service stops.
		if (!(intent.action ?: "").startsWith("NOTIFICATION_ACTION_NEW_EVENT")) {
			if (AppConfig.isErrorReportingEnabled(this))
				ErrorReporter.getInstance().report(Exception("Unknown intent: ${intent.action}"))
			stopService()
			return START_NOT_STICKY
		}

		val sdkInt = Build.VERSION.SDK_INT
		try {
			// From Tiramisu the typed overload is used. A missing extra makes the cast of null
			// throw, which lands in the catch, is reported, and stops the service.
			scheduledAlarm = (if (sdkInt >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(
				"EXTRA_SCHEDULED_ALARM", ScheduledAlarm::class.java
			) else intent.getSerializableExtra(
				"EXTRA_SCHEDULED_ALARM"
			)) as ScheduledAlarm
		} catch (e: Exception) {
			if (AppConfig.isErrorReportingEnabled(this))
				ErrorReporter.getInstance().report(e)
			stopService()
			return START_NOT_STICKY
		}

		val day = scheduledAlarm.dayOfWeek
		// Settings are stored per prayer and per day of week.
		var settings = alarmRepository.loadSettings(scheduledAlarm.prayer, day)
		// If DND access was revoked after the user enabled the option, the option is turned off,
		// saved, and announced on the repository's helper stream.
		if (settings.doNotDisturbEnabled && (permissionChecker as PermissionChecker).isDndAccessGranted().not()) {
			settings.doNotDisturbEnabled = false
			alarmRepository.saveSettings(settings)
			alarmRepository.helper.onNext(Unit)
		}
		// The same correction is made for full-screen intents when the app may no longer show
		// them.
		if (settings.fullscreenEnabled && (permissionChecker as PermissionChecker).canShowFullScreenIntent().not()) {
			settings.fullscreenEnabled = false
			alarmRepository.saveSettings(settings)
			alarmRepository.helper.onNext(Unit)
		}
		// Assigned only after both corrections, so the notification below never offers a feature
		// whose permission is missing.
		alarmSettings = settings

		// Created only when DND is enabled; the action receiver reads this field.
		if (alarmSettings.doNotDisturbEnabled) {
			doNotDisturbUtil = DoNotDisturbUtil()
		}
		// DEFAULT alarms get the full event notification; every other type gets the reminder
		// notification.
		if (scheduledAlarm.type == AlarmType.DEFAULT) {
			updateNotification("NOTIFICATION_ACTION_NEW_EVENT")

			// With the SCHEDULE method, DND is scheduled here at once from the stored start time
			// and duration; the MANUAL method instead gets a button in updateNotification.
			if (alarmSettings.doNotDisturbEnabled && alarmSettings.doNotDisturbMethod == DoNotDisturbMethod.SCHEDULE) {
				doNotDisturbUtil?.scheduleDoNotDisturb(
					applicationContext,
					alarmSettings.doNotDisturbStartTime,
					alarmSettings.doNotDisturbDuration
				)
			}
		} else {
			val color = accentColor

			val collapsedContentView =
				RemoteViews(packageName, R.layout.notification_reminder_collapsed)
			collapsedContentView.setTextViewText(
				R.id.textview_notification_reminder_title, scheduledAlarm.displayName
			)
			collapsedContentView.setTextViewText(
				R.id.textview_notification_reminder_time, scheduledAlarm.displayTime
			)
			// The chronometer base lies reminderDuration minutes ahead of now. For example, 10
			// gives elapsedRealtime() + 600,000 ms, so the shown time is measured against that
			// moment.
			collapsedContentView.setChronometer(
				R.id.chronometer_notification_reminder,
				SystemClock.elapsedRealtime() + 60 * 1000 * alarmSettings.reminderDuration, null, true
			)
			collapsedContentView.setTextColor(R.id.textview_notification_reminder_title, color)

			val headsUpContentView =
				RemoteViews(packageName, R.layout.notification_reminder_heads_up)
			headsUpContentView.setTextViewText(
				R.id.textview_notification_reminder_title, scheduledAlarm.displayName
			)
			headsUpContentView.setTextViewText(
				R.id.textview_notification_reminder_time, scheduledAlarm.displayTime
			)
			headsUpContentView.setChronometer(
				R.id.chronometer_notification_reminder,
				SystemClock.elapsedRealtime() + 60 * 1000 * alarmSettings.reminderDuration, null, true
			)
			headsUpContentView.setTextColor(R.id.textview_notification_reminder_title, color)

			// The checks run in order: default sound wins over vibration, and only when both are
			// off is the silent, non-vibrating channel used.
			val builder =
				when {
					alarmSettings.reminderUseDefault -> NotificationCompat.Builder(
						applicationContext,
						"NOTIFICATION_CHANNEL_ID_DEFAULT_NO_VIBRATE"
					)

					alarmSettings.reminderVibrateEnabled -> NotificationCompat.Builder(
						applicationContext, "notifications_NOTIFICATION_CHANNEL_ID_SILENT"
					)

					else -> NotificationCompat.Builder(
						applicationContext, "NOTIFICATION_CHANNEL_ID_SILENT_NO_VIBRATE"
					)
				}.setSubText(getString(R.string.reminder)).setSmallIcon(R.drawable.ic_moon_circle)
					.setPriority(NotificationCompat.PRIORITY_MAX).setCategory(Notification.CATEGORY_CALL)
					.setWhen(0).setShowWhen(false).setOnlyAlertOnce(true)
					.setAllowSystemGeneratedContextualActions(false).setColor(color)
					.setContentIntent(
						AlarmIntents.createShowIntent(
							applicationContext
						)
					).setCustomContentView(collapsedContentView).setDefaults(-1)
			// The custom heads-up layout is set only on Android 11 and earlier.
			if (sdkInt <= Build.VERSION_CODES.R) {
				builder.setCustomHeadsUpContentView(headsUpContentView)
			}

			// The broadcast is the same as the event notification's dismiss, request code 222. It
			// is used both as the button and as the delete intent, so swiping the notification
			// away has the same effect as tapping the button.
			val dismissIntent = Intent()
			dismissIntent.action = "NOTIFICATION_ACTION_DISMISS"
			dismissIntent.setPackage(this.packageName)
			val dismissPendingIntent = PendingIntent.getBroadcast(
				applicationContext, 222, dismissIntent, PendingIntent.FLAG_IMMUTABLE
			)
			builder.addAction(R.drawable.ic_cancel, "", dismissPendingIntent)
			builder.setDeleteIntent(dismissPendingIntent)

			// Index 0 is the dismiss button, the only action this notification has.
			val mediaStyle = MediaNotificationCompat.MediaStyle().setShowActionsInCompactView(0)
			builder.setStyle(mediaStyle)

			// Android 12 and later may delay showing a foreground service notification; IMMEDIATE
			// asks for it to appear right away.
			if (sdkInt >= Build.VERSION_CODES.S) {
				builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
			}

			val reminderNotification = builder.build()
			startForegroundNotification(reminderNotification)

			// When the default channel sound is used, the channel alerts by itself and no media is
			// started; with the reminder sound switched off nothing is played either.
			if (alarmSettings.reminderUseDefault.not() && alarmSettings.reminderMediaEnabled) {
				val audioController = playbackController
				// CUSTOM plays the stored file's URI and ADHAN plays a raw resource; a null volume
				// means the default volume. Any other media type loads nothing before
				// startPlayback.
				if (alarmSettings.reminderMediaType == MediaType.CUSTOM) {
					audioController.playUri(
						FileUtils.getUri(
							applicationContext, alarmSettings.reminderMediaFileName
						), if (alarmSettings.reminderUseDefaultVolume) null else alarmSettings.reminderVolume
					)
				} else if (alarmSettings.reminderMediaType == MediaType.ADHAN) {
					audioController.playRawResource(
						alarmSettings.reminderAdhan.resId,
						if (alarmSettings.reminderUseDefaultVolume) null else alarmSettings.reminderVolume
					)
				}
				audioController.startPlayback()
			}
		}

		// The shake detector is set up for both alarm kinds; a failure here is only reported and
		// the notification stays up.
		try {
			// If the device has no accelerometer, the detector is still kept but listens to
			// nothing, and stopping it in onDestroy does nothing.
			sensorListener?.stop()
			val detector = ShakeDetector(ShakeHandler(this))
			val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
			// Listen to the accelerometer
			detector.start(sensorManager, SensorManager.SENSOR_DELAY_GAME)
			sensorListener = detector
		} catch (e: Exception) {
			if (AppConfig.isErrorReportingEnabled(this))
				ErrorReporter.getInstance().report(e)
		}
		// The service is not recreated if the system kills it.
		return START_NOT_STICKY
	}

	/**
	 * Builds the event notification and posts it under the same id, so a repeated call replaces
	 * the shown one. onStartCommand calls it with NEW_EVENT; PAUSE and PLAY swap the play/pause
	 * button and act on the player. Any other string leaves out that button, so dismiss becomes
	 * action 0.
	 */
	fun updateNotification(action: String) {
		val color = accentColor
		// Any Prayer value not listed here falls back to the midnight icon.
		val icon = when (scheduledAlarm.prayer) {
			Prayer.FAJR -> R.drawable.ic_night
			Prayer.SUNRISE -> R.drawable.ic_twilight
			Prayer.ZUHR -> R.drawable.ic_sunny
			Prayer.ASR -> R.drawable.ic_cloudy
			Prayer.MAGHRIB, Prayer.SUNSET -> R.drawable.ic_twilight
			Prayer.ISHA -> R.drawable.ic_night
			else -> R.drawable.ic_midnight
		}
		val largeIcon = ResourcesCompat.getDrawable(resources, icon, null)
		var coloredBitmap: Bitmap? = null
		// The icon is rendered at 48 dp square and tinted with the accent at alpha 255. If the
		// drawable is missing, the image view gets a null bitmap.
		val baseBitmap = largeIcon?.toBitmap(
			dpToPx(48), dpToPx(48)
		)
		if (baseBitmap != null) {
			tintBitmap(baseBitmap, color, 255)
			coloredBitmap = baseBitmap
		}

		val collapsedView = RemoteViews(packageName, R.layout.notification_event)
		collapsedView.setTextViewText(R.id.textview_notification_event_title, scheduledAlarm.displayName)
		collapsedView.setTextViewText(R.id.textview_notification_event_time, scheduledAlarm.displayTime)
		collapsedView.setImageViewBitmap(R.id.imageview_notification_event_icon, coloredBitmap)
		collapsedView.setTextColor(R.id.textview_notification_event_title, color)

		// Only the vibration choice picks the channel, and both choices are silent because sound
		// comes from the player and not the channel.
		val builder2 =
			when {
				alarmSettings.vibrateEnabled -> NotificationCompat.Builder(
					applicationContext, "notifications_NOTIFICATION_CHANNEL_ID_SILENT"
				)

				else -> NotificationCompat.Builder(
					applicationContext, "NOTIFICATION_CHANNEL_ID_SILENT_NO_VIBRATE"
				)
			}.setSmallIcon(R.drawable.ic_moon_circle).setPriority(NotificationCompat.PRIORITY_MAX)
				.setCategory(Notification.CATEGORY_CALL).setWhen(0).setShowWhen(false)
				.setOnlyAlertOnce(true).setAllowSystemGeneratedContextualActions(false).setColor(color)
				.setCustomContentView(collapsedView).setDefaults(-1)

		// Tapping the notification opens the app.
		val contentIntent = PendingIntent.getActivity(
			applicationContext, 111, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE
		)
		builder2.setContentIntent(contentIntent)

		// Request code 88 with FLAG_UPDATE_CURRENT makes the latest alarm's extra replace any
		// older one in the pending intent.
		if (alarmSettings.fullscreenEnabled) {
			val fullscreenIntent =
				Intent(applicationContext, EventActivity::class.java).apply {
					setPackage(packageName)
					putExtra("EXTRA_SCHEDULED_ALARM", scheduledAlarm)
					addFlags(
						Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or Intent.FLAG_ACTIVITY_NO_USER_ACTION or Intent.FLAG_ACTIVITY_CLEAR_TASK
					)
				}
			val fullscreenPendingIntent = PendingIntent.getActivity(
				applicationContext, 88, fullscreenIntent,
				PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
			)
			builder2.setFullScreenIntent(fullscreenPendingIntent, true)
		}

		val playbackController = playbackController
		when (action) {
			"NOTIFICATION_ACTION_NEW_EVENT" -> {
				// Media is loaded even when mediaEnabled is off. In that case only a play button
				// is added, so pressing it starts the already loaded media.
				if (alarmSettings.mediaType == MediaType.CUSTOM) {
					playbackController.playUri(
						FileUtils.getUri(
							applicationContext, alarmSettings.mediaFileName
						), if (alarmSettings.useDefaultVolume) null else alarmSettings.volume
					)
				} else if (alarmSettings.mediaType == MediaType.ADHAN) {
					playbackController.playRawResource(
						alarmSettings.adhan.resId,
						if (alarmSettings.useDefaultVolume) null else alarmSettings.volume
					)
				}

				// Play and pause share request code 555 but differ in action, so they are separate
				// pending intents. Being added first, the play/pause button is index 0 in the
				// compact view.
				if (alarmSettings.mediaEnabled) {
					val pauseIntent = Intent()
					pauseIntent.action = "NOTIFICATION_ACTION_PAUSE"
					pauseIntent.setPackage(this.packageName)
					val pausePendingIntent = PendingIntent.getBroadcast(
						applicationContext, 555, pauseIntent, PendingIntent.FLAG_IMMUTABLE
					)

					builder2.addAction(R.drawable.ic_pause, "", pausePendingIntent)
					playbackController.startPlayback()
				} else {
					val playIntent = Intent()
					playIntent.action = "NOTIFICATION_ACTION_PLAY"
					playIntent.setPackage(this.packageName)
					val playPendingIntent = PendingIntent.getBroadcast(
						applicationContext, 555, playIntent, PendingIntent.FLAG_IMMUTABLE
					)

					builder2.addAction(R.drawable.ic_play, "", playPendingIntent)
				}
			}

			"NOTIFICATION_ACTION_PAUSE" -> {
				val playIntent = Intent()
				playIntent.action = "NOTIFICATION_ACTION_PLAY"
				playIntent.setPackage(this.packageName)
				val playPendingIntent = PendingIntent.getBroadcast(
					applicationContext, 555, playIntent, PendingIntent.FLAG_IMMUTABLE
				)

				builder2.addAction(R.drawable.ic_play, "", playPendingIntent)
				// The underlying MediaPlayer is paused directly and the paused state is published.
				// If there is no player, only the button changes.
				val mediaPlayer: MediaPlayer? = playbackController.mediaPlayer
				if (mediaPlayer != null) {
					mediaPlayer.pause()
					playbackController.playbackState.onNext(PlaybackState.STATE_PAUSED)
				}
			}

			"NOTIFICATION_ACTION_PLAY" -> {
				val pauseIntent = Intent()
				pauseIntent.action = "NOTIFICATION_ACTION_PAUSE"
				pauseIntent.setPackage(this.packageName)
				val pausePendingIntent = PendingIntent.getBroadcast(
					applicationContext, 555, pauseIntent, PendingIntent.FLAG_IMMUTABLE
				)

				builder2.addAction(R.drawable.ic_pause, "", pausePendingIntent)
				// Resumes the media that NEW_EVENT loaded.
				playbackController.startPlayback()
			}
		}

		val dismissIntent = Intent()
		dismissIntent.action = "NOTIFICATION_ACTION_DISMISS"
		dismissIntent.setPackage(this.packageName)
		val dismissPendingIntent = PendingIntent.getBroadcast(
			applicationContext, 222, dismissIntent, PendingIntent.FLAG_IMMUTABLE
		)
		builder2.addAction(R.drawable.ic_cancel, "", dismissPendingIntent)
		builder2.setDeleteIntent(dismissPendingIntent)

		// Snooze uses request code 333 and DND uses 444. Their order after dismiss decides which
		// of them, if any, the compact view shows.
		if (alarmSettings.snoozeEnabled) {
			val snoozeIntent = Intent()
			snoozeIntent.action = "NOTIFICATION_ACTION_SNOOZE"
			snoozeIntent.setPackage(this.packageName)
			val snoozePendingIntent = PendingIntent.getBroadcast(
				applicationContext,
				333,
				snoozeIntent,
				PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
			)

			builder2.addAction(R.drawable.ic_snooze, "", snoozePendingIntent)
		}
		// The manual DND button is offered only for the MANUAL method; SCHEDULE was handled in
		// onStartCommand.
		if (alarmSettings.doNotDisturbEnabled && alarmSettings.doNotDisturbMethod == DoNotDisturbMethod.MANUAL) {
			val dndIntent = Intent("NOTIFICATION_ACTION_START_DO_NOT_DISTURB_MODE")
			dndIntent.setPackage(this.packageName)
			val dndPendingIntent = PendingIntent.getBroadcast(
				applicationContext,
				444,
				dndIntent,
				PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
			)

			builder2.addAction(R.drawable.ic_do_not_disturb, "", dndPendingIntent)
		}

		// Shows actions 0 and 1. On a new event these are play/pause and dismiss; for an unmatched
		// action they are dismiss and then snooze or DND, whichever was added first.
		val mediaStyle = MediaNotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1)
		builder2.setStyle(mediaStyle)

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			builder2.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
		}

		val eventNotification = builder2.build()
		startForegroundNotification(eventNotification)
	}

	/**
	 * The id is the alarm's hashCode, so posting for the same alarm replaces the notification.
	 * From Android 10 the media-playback service type is passed.
	 */
	private fun startForegroundNotification(notification: Notification) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ServiceCompat.startForeground(
				this, scheduledAlarm.hashCode(), notification,
				ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
			)
		} else {
			startForeground(scheduledAlarm.hashCode(), notification)
		}
	}

	/**
	 * Runs after stopService or a system stop. It releases the player, stops the shake detector,
	 * unregisters the receiver, broadcasts NOTIFICATION_ACTION_DISMISSED within the package, and
	 * finally releases the WakeLockUtil from Koin.
	 */
	override fun onDestroy() {
		super.onDestroy()
		playbackController.releasePlayer()
		// Stop listening to the accelerometer
		sensorListener?.stop()
		try {
			// Any exception from unregistering is swallowed so the remaining cleanup still runs.
			unregisterReceiver(actionReceiver)
		} catch (_: Exception) {
		}
		val intent = Intent()
		intent.action = "NOTIFICATION_ACTION_DISMISSED"
		intent.setPackage(this.packageName)
		this.sendBroadcast(intent)
		get<WakeLockUtil>().release()
	}

	/**
	 * Removes the notification first, then stops the service, which leads to onDestroy and its
	 * cleanup.
	 */
	fun stopService() {
		stopForeground(STOP_FOREGROUND_REMOVE)
		stopSelf()
	}

	companion object {
		const val NO_FLAGS: Int = 0
	}
}
