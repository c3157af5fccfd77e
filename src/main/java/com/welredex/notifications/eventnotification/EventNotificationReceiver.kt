/*
 * Handles system and app broadcasts while holding a partial wake lock that is stored in the shared
 * WakeLockUtil. Boot, package-replace, time and date broadcasts only reschedule the next alarm
 * through AlarmScheduler. The new-event action looks up the scheduled alarm in AlarmRepository by
 * its epoch-seconds key, passes it to EventNotificationService as a foreground service, and then
 * schedules the following alarm.
 */
package com.welredex.notifications.eventnotification

import repository.AlarmRepository
import scheduling.AlarmScheduler
import wakelock.WakeLockUtil
import reporting.ErrorReporter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.internal.play_billing.I_2

import org.koin.core.component.KoinComponent

class EventNotificationReceiver : BroadcastReceiver(), KoinComponent {
    private val alarmRepository: AlarmRepository = getKoin().get()
    private val wakeLockHelper: WakeLockUtil = getKoin().get()

    override fun onReceive(context: Context, intent: Intent) {

        // A wake-lock prevents the device from going back to sleep while this receiver is running
        val powerManager = wakeLockHelper.context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLockUtil:TAG_WAKE_LOCK")
        // The 420000 ms (seven minute) timeout caps how long the lock is held; a successful
        // service start returns without calling release(), so the lock stays in wakeLockHelper.
        wakeLock.acquire(420000L)
        // Storing the lock in the helper lets each release() call below free this same lock.
        wakeLockHelper.wakeLock = wakeLock
        Log.d("WakeLockUtil", "WakeLock acquired")

        // Nothing to do without an action
        val action = intent.action
        if (action == null) {
            wakeLockHelper.release()
            return
        }

        Log.d(EventNotificationReceiver::class.java.simpleName, "onReceive action: $action")

        if (action == Intent.ACTION_BOOT_COMPLETED ||
            action == Intent.ACTION_LOCKED_BOOT_COMPLETED ||
            action == Intent.ACTION_MY_PACKAGE_REPLACED ||
            action == Intent.ACTION_TIME_CHANGED ||
            action == Intent.ACTION_DATE_CHANGED ||
            action == Intent.ACTION_TIMEZONE_CHANGED
        ) {

            // Ensure that the next alarm is scheduled
            getKoin().get<AlarmScheduler>().setupNextAlarm()
            wakeLockHelper.release()

        } else if (action == "NOTIFICATION_ACTION_NEW_EVENT") {

            // Getting the event data
            val epochSeconds = intent.getLongExtra("EXTRA_SCHEDULED_ALARM_EPOC_SECONDS", 0L)

            // Ensure there is notification channel permission
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {

                // The exception is recorded only when I_2.s(context) returns true; the lock is
                // released either way.
                if (I_2.s(context)) {
                    ErrorReporter.getInstance().recordException(
                        Exception("Missing notification permission")
                    )

                }

                wakeLockHelper.release()
                return
            }

            // Displaying the notification
            try {

                // A null lookup becomes an exception so it takes the catch path: reschedule,
                // optional report, release.
                val scheduledAlarm = alarmRepository.getScheduledAlarm(epochSeconds)
                    ?: throw Exception("Missing scheduledAlarm: epochSeconds = $epochSeconds")

                // The service receives the whole alarm object, not just its key.
                ContextCompat.startForegroundService(
                    context.applicationContext,
                    Intent(context.applicationContext, EventNotificationService::class.java).apply {
                        this.action = "NOTIFICATION_ACTION_NEW_EVENT"
                        putExtra("EXTRA_SCHEDULED_ALARM", scheduledAlarm)
                    }
                )

                // Strategy: Set up the next alarm as soon as the current one is queued to be displayed
                getKoin().get<AlarmScheduler>().setupNextAlarm()

            } catch (e: Exception) {
                // Rescheduling also runs on failure, so one missing alarm does not stop later
                // alarms from being set.
                getKoin().get<AlarmScheduler>().setupNextAlarm()
                if (I_2.s(context)) {
                    ErrorReporter.getInstance().recordException(e)
                }
                wakeLockHelper.release()
            }

        } else {
            wakeLockHelper.release()
        }
    }
}
