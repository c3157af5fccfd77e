/*
 * Handles prayer-event broadcasts while holding a partial wake lock. Boot, package-replaced, time
 * and time-zone broadcasts only reschedule the next event through NotificationScheduler.
 * NOTIFICATION_ACTION_NEW_EVENT looks up the due alarm by its epoch seconds, passes it to
 * EventNotificationService as a foreground service, and then schedules the next event. The wake
 * lock is stored in WakeLockUtil and released on every path except a successful new-event
 * dispatch.
 */
package com.welredex.prayerlibrary.eventnotification

import app.alarm2.ScheduledAlarmReader
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import config.AppConfig
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import reporting.ErrorReporter
import prayer.notify.NotificationScheduler
import wakelock.WakeLockUtil

class EventNotificationReceiver : BroadcastReceiver(), KoinComponent {

    // Looked up when a broadcast arrives: the receiver may be built before Koin is started.
    private val alarmRepository: ScheduledAlarmReader by inject()
    private val wakeLockUtil: WakeLockUtil by inject()

    override fun getKoin(): Koin = GlobalContext.get()

    override fun onReceive(context: Context, intent: Intent) {
        // Keep the CPU awake while the broadcast is handled
        val powerManager = wakeLockUtil.context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLockUtil:TAG_WAKE_LOCK")
        // Timeout of 420000 ms (7 minutes), so a lock that is never released still ends.
        wakeLock.acquire(420000L)
        // Kept in wakeLockUtil, whose release() is called on each early return below.
        wakeLockUtil.wakeLock = wakeLock
        Log.d("WakeLockUtil", "WakeLock acquired")
        if (intent.action == null) {
            wakeLockUtil.release()
            return
        }

        val action = intent.getAction()
        Log.d("NotificationReceiver", action!!)

        if (
            Intent.ACTION_BOOT_COMPLETED == intent.getAction() ||
            Intent.ACTION_LOCKED_BOOT_COMPLETED == intent.getAction() ||
            Intent.ACTION_MY_PACKAGE_REPLACED == intent.getAction() ||
            Intent.ACTION_TIME_CHANGED == intent.getAction() ||
            Intent.ACTION_TIMEZONE_CHANGED == intent.getAction()
        ) {
            // These system broadcasts only need rescheduling; no alarm is looked up.
            val notificationScheduler: NotificationScheduler = get()
            notificationScheduler.scheduleNextEvent()

            wakeLockUtil.release()
            return
        }

        if ("NOTIFICATION_ACTION_NEW_EVENT" == intent.action) {
            // A missing extra reads as 0L, so the lookup runs with 0, and a null result throws
            // into the catch below.
            val scheduledAlarmEpocSeconds = intent
                .getLongExtra(
                    "EXTRA_SCHEDULED_ALARM_EPOC_SECONDS",
                    0L,
                )

            val areNotificationEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            // Nothing is shown on this path, but the next event is still scheduled so alarms
            // resume once notifications are allowed again.
            if (!areNotificationEnabled) {
                if (AppConfig.isErrorReportingEnabled(context)) {
                    ErrorReporter.getInstance().report(Exception("Missing notification permission"))
                }
                get<NotificationScheduler>().scheduleNextEvent()
                wakeLockUtil.release()
                return
            }

            try {
                // Any failure from the lookup to starting the service still leads to the next
                // event being scheduled in the catch, so one bad alarm does not stop later ones.
                val scheduledAlarm =
                    alarmRepository
                        .getScheduledAlarm(epochSeconds = scheduledAlarmEpocSeconds)
                        ?: throw Exception(
                            "Missing scheduledAlarm: epochSeconds = $scheduledAlarmEpocSeconds",
                        )

                // Named by class name: the service is built with app.core.DispatchReceiver, which
                // the receiver and the scheduler do not need.
                val serviceIntent = Intent().setClassName(
                    /* packageContext = */ context.getApplicationContext(),
                    /* className = */ "com.welredex.prayerlibrary.eventnotification.EventNotificationService",
                )
                serviceIntent.setAction("NOTIFICATION_ACTION_NEW_EVENT")
                serviceIntent.putExtra(
                    "EXTRA_SCHEDULED_ALARM",
                    scheduledAlarm,
                )
                ContextCompat
                    .startForegroundService(
                        /* context = */ context.getApplicationContext(),
                        /* intent = */ serviceIntent,
                    )

                // On success the wake lock is not released here; it stays in wakeLockUtil until it
                // is released through it or the timeout ends it.
                val notificationScheduler: NotificationScheduler = get()
                notificationScheduler.scheduleNextEvent()
            } catch (e: Exception) {
                val notificationScheduler: NotificationScheduler = get()
                notificationScheduler.scheduleNextEvent()
                if (AppConfig.isErrorReportingEnabled(context)) {
                    ErrorReporter.getInstance().report(e)
                }
                wakeLockUtil.release()
            }
            return
        }
        // Reached only for a non-null action that matches none of the branches above.
        wakeLockUtil.release()
    }
}
