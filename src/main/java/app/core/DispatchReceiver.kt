/*
 * Routes broadcasts to one of four kinds of host object: a main activity's time ticks, alarm
 * notification actions for an event notification service, a dismissal for an event activity, and
 * widget added or removed updates for a widget editing fragment. The integer kind chosen at
 * construction picks the branch, and the target is cast to the matching host type only when a
 * broadcast arrives. The notification branch reads and changes the service's alarm settings and
 * scheduled alarm, and saves snooze data through the scheduler's alarm preferences. A companion
 * helper reduces the active network to an integer code.
 */
package app.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.welredex.islamprayertime.activity.MainActivity
import com.welredex.prayerlibrary.eventnotification.EventNotificationService
import com.welredex.prayerlibrary.ui.event.EventActivity
import com.welredex.utilities.utils.DoNotDisturbUtil
import com.welredex.widgets.fragment.FragmentWidgetEdit
import app.model.AlarmType
import app.model.DoNotDisturbMethod
import org.koin.core.context.GlobalContext
import prayer.notify.NotificationScheduler
import settings.AlarmPreferences
import java.time.ZonedDateTime

/**
 * The kind decides how target is cast in onReceive: 8, 9 and 10 each expect one host type, and any
 * other value expects the widget fragment, so a target that does not match its kind throws
 * ClassCastException on the first broadcast.
 */
class DispatchReceiver(val kind: Int, val target: Any) : BroadcastReceiver() {

    /**
     * Same receiver with the arguments in the other order; it simply forwards to the primary
     * constructor.
     */
    constructor(target: Any, kind: Int) : this(kind, target)

    /**
     * Every branch dereferences intent with !!, so a null intent throws NullPointerException
     * whatever the kind.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            8 -> { // MainActivity (TIME_TICK)
                // Broadcasts with any other action are ignored, so only minute ticks reach the
                // view model.
                if (intent!!.action == Intent.ACTION_TIME_TICK) {
                    val activity = target as MainActivity
                    activity.getViewModel().onTimeTick()
                }
            }
            9 -> { // EventNotificationService
                val service = target as EventNotificationService
                val action = intent!!.action
                // This returns before the settings check, so a null or empty action leaves the
                // service running.
                if (action.isNullOrEmpty()) return

                // Without alarm settings, any non-empty action stops the service instead of being
                // handled.
                if (!service.hasAlarmSettings()) {
                    service.stopService()
                    return
                }

                // An action matching none of these branches does nothing and leaves the service
                // running.
                when (intent.action) {
                    "NOTIFICATION_ACTION_START_DO_NOT_DISTURB_MODE" -> {
                        // The safe call skips scheduling when the utility is null; 0 is passed
                        // together with the configured duration.
                        service.doNotDisturbUtil?.scheduleDoNotDisturb(
                            service.applicationContext,
                            0,
                            service.alarmSettings!!.doNotDisturbDuration
                        )
                        return
                    }
                    "ACTION_DND_STARTED" -> {
                        service.stopService()
                        return
                    }
                    "NOTIFICATION_ACTION_PAUSE" -> {
                        service.updateNotification(intent.action!!)
                        return
                    }
                    "NOTIFICATION_ACTION_PLAY" -> {
                        service.updateNotification(intent.action!!)
                        return
                    }
                    "NOTIFICATION_ACTION_SNOOZE" -> {
                        val notificationScheduler = GlobalContext.get().get<NotificationScheduler>()
                        // The service's own alarm is moved before it is stored: a snooze of 10
                        // minutes at 12:00:00 sets epochSeconds to the epoch second of 12:10:00 in
                        // the device zone.
                        service.scheduledAlarm!!.epochSeconds = ZonedDateTime.now().plusMinutes(service.alarmSettings!!.snoozeDuration.toLong()).toEpochSecond()

                        // Store the snoozed alarm
                        val scheduledAlarm = service.scheduledAlarm!!
                        val alarmPreferences = notificationScheduler.alarmStore.alarmPreferences as AlarmPreferences
                        // Each field is written with its own edit and apply; apply updates the
                        // in-memory preferences at once and writes to disk later.
                        alarmPreferences.prefs.edit().putLong("SNOOZE_ALARM_EPOCH_SECONDS", scheduledAlarm.epochSeconds).apply()
                        val sharedPreferences = alarmPreferences.prefs
                        sharedPreferences.edit().putString("SNOOZE_ALARM_PRAYER", scheduledAlarm.prayer.name).apply()
                        sharedPreferences.edit().putString("SNOOZE_ALARM_DAY_OF_WEEK", scheduledAlarm.dayOfWeek.name).apply()
                        sharedPreferences.edit().putString("SNOOZE_ALARM_DISPLAY_NAME", scheduledAlarm.displayName).apply()
                        sharedPreferences.edit().putString("SNOOZE_ALARM_DISPLAY_TIME", scheduledAlarm.displayTime).apply()
                        // This runs after the SNOOZE_ALARM_ values are written, so the scheduler
                        // can see the snoozed alarm when it picks the next event.
                        notificationScheduler.scheduleNextEvent()

                        // Only the SCHEDULE method with a non-null utility gets its pending start
                        // and end broadcasts removed; other settings leave them in place.
                        if (service.alarmSettings!!.doNotDisturbEnabled &&
                            service.alarmSettings!!.doNotDisturbMethod == DoNotDisturbMethod.SCHEDULE &&
                            service.doNotDisturbUtil != null
                        ) {
                            // Cancel the pending start and end of the scheduled do-not-disturb mode
                            val applicationContext = service.applicationContext
                            val startIntent = Intent(applicationContext, DoNotDisturbUtil::class.java)
                            startIntent.action = "ACTION_START_DO_NOT_DISTURB_MODE"
                            startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // FLAG_NO_CREATE returns an existing PendingIntent or null, and the
                            // lookup matches only when request code 98 and the action equal those
                            // used when the broadcast was scheduled.
                            val startBroadcast = PendingIntent.getBroadcast(
                                applicationContext,
                                98,
                                startIntent,
                                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                            )
                            // When no start broadcast is pending, nothing is cancelled.
                            if (startBroadcast != null) {
                                (applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(startBroadcast)
                                // Cancelling the PendingIntent as well as the alarm means a later
                                // FLAG_NO_CREATE lookup returns null.
                                startBroadcast.cancel()
                            }
                            val endIntent = Intent(applicationContext, DoNotDisturbUtil::class.java)
                            endIntent.action = "ACTION_END_DO_NOT_DISTURB_MODE"
                            endIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            // Same lookup for the end broadcast, with request code 99.
                            val endBroadcast = PendingIntent.getBroadcast(
                                applicationContext,
                                99,
                                endIntent,
                                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                            )
                            if (endBroadcast != null) {
                                (applicationContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(endBroadcast)
                                endBroadcast.cancel()
                            }
                        }
                        service.stopService()
                        return
                    }
                    "NOTIFICATION_ACTION_DISMISS" -> {
                        // AUTO do-not-disturb starts on dismissal only for DEFAULT alarms;
                        // scheduledAlarm is dereferenced only after the first two conditions hold.
                        if (service.alarmSettings!!.doNotDisturbEnabled &&
                            service.alarmSettings!!.doNotDisturbMethod == DoNotDisturbMethod.AUTO &&
                            service.scheduledAlarm!!.type == AlarmType.DEFAULT) {
                            service.doNotDisturbUtil?.scheduleDoNotDisturb(
                                service.applicationContext,
                                0,
                                service.alarmSettings!!.doNotDisturbDuration
                            )
                        }
                        service.stopService()
                        return
                    }
                }
            }
            10 -> { // EventActivity
                val action = intent!!.action
                // Only this exact action closes the activity; null, empty or other actions are
                // ignored.
                if (action != null && action.isNotEmpty() && action == "NOTIFICATION_ACTION_DISMISSED") {
                    (target as EventActivity).finishAndRemoveTask()
                }
            }
            else -> { // FragmentWidgetEdit
                // A missing extra reads as 0, which both widget branches treat as no widget and
                // skip.
                val appWidgetId = intent!!.getIntExtra("widgets_EXTRA_APP_WIDGET_ID", 0)
                when (intent.action) {
                    "widgets_ACTION_WIDGET_UPDATED" -> {
                        val frag = target as FragmentWidgetEdit
                        val vm = frag.viewModel
                        if (appWidgetId != 0) {
                            // An id already in the list is not added a second time.
                            if (vm.widgets.find { it.first == appWidgetId } == null) {
                                val appWidgetInfo = vm.appWidgetManager.getAppWidgetInfo(appWidgetId)
                                if (appWidgetInfo != null) {
                                    // newList is the view model's own list, so add changes
                                    // vm.widgets directly before the list is published through
                                    // widgetUpdates.
                                    val newList = vm.widgets
                                    newList.add(Pair(appWidgetId, appWidgetInfo.initialLayout))
                                    vm.widgetUpdates.value = newList
                                }
                            }
                        }
                    }
                    "widgets_ACTION_WIDGET_DELETED" -> {
                        val frag = target as FragmentWidgetEdit
                        val vm = frag.viewModel
                        if (appWidgetId != 0) {
                            val newList = vm.widgets
                            val widget = newList.find { it.first == appWidgetId }
                            if (widget != null) {
                                newList.remove(widget)
                            }
                            // The list is published even when the id was not found and nothing was
                            // removed.
                            vm.widgetUpdates.value = newList
                        }
                    }
                    else -> {
                        // Any other action makes onReceive throw.
                        throw Exception("Unknown action ${intent.action}")
                    }
                }
            }
        }
    }

    companion object {
        // Maps the active connection to a network type code.
        private fun connectionKind(context: Context): Int {
            // A missing connectivity service gives code 0.
            val systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return 0

            // Reading the active network can throw SecurityException, which also gives 0.
            val activeNetworkInfo = try {
                systemService.activeNetworkInfo
            } catch (e: SecurityException) {
                return 0
            }

            // No active network, or one that is not connected, gives 1.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                return 1
            }

            val type: Int = activeNetworkInfo.type
            // Types 0, 4 and 5 fall through to the subtype mapping; otherwise type 1 gives 2, 6
            // gives 5, 9 gives 7, and any other type, for example 7, gives 8.
            if (type != 0) {
                if (type == 1) return 2
                if (type != 4 && type != 5) {
                    if (type == 6) return 5
                    if (type != 9) return 8
                    return 7
                }
            }

            val subtype: Int = activeNetworkInfo.subtype
            // Subtypes map as listed, for example 13 gives 5 and 20 gives 9 on SDK 29 or later but
            // 0 below it; an unlisted subtype such as 0 gives 6.
            when (subtype) {
                1, 2 -> return 3
                3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> return 4
                13 -> return 5
                18 -> return 2
                20 -> {
                    return if (android.os.Build.VERSION.SDK_INT >= 29) 9 else 0
                }
            }
            return 6
        }
    }
}
