package com.welredex.utilities.utils

import app.intents.AlarmIntents
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import reporting.ErrorReporter
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker

class DoNotDisturbUtil : BroadcastReceiver(), KoinComponent {
    /**
     * The end alarm is set before the start, so both exist even when DND starts at once. Example:
     * delay 10 and duration 30 give a start at now+10 min and an end at now+40 min.
     */
    fun scheduleDoNotDisturb(context: Context, delayMinutes: Int, durationMinutes: Int) {
        // Calculate the Unix epoch timestamp for when DND should end
        val endUnixEpoch = ZonedDateTime.now()
            .plusMinutes(delayMinutes.toLong() + durationMinutes.toLong())
            .toEpochSecond()

        // Create and schedule an intent to end the DND mode
        val intentEnd =
                Intent(context, DoNotDisturbUtil::class.java).apply {
                    `package` = context.packageName
                    action = "ACTION_END_DO_NOT_DISTURB_MODE"
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

        // Request codes 99 (end) and 98 (start) keep the two PendingIntents apart.
        // FLAG_CANCEL_CURRENT makes a new call replace the previous schedule that used the same
        // code.
        val pendingIntentEnd =
                PendingIntent.getBroadcast(
                        context,
                        99,
                        intentEnd,
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )!!

        scheduleAlarm(context, endUnixEpoch, pendingIntentEnd)

        // If no delay, activate DND immediately and drop a start alarm left from an earlier call,
        // which would switch DND on again after the end alarm.
        if (delayMinutes == 0) {
            PendingIntent.getBroadcast(
                    context,
                    98,
                    Intent(context, DoNotDisturbUtil::class.java).setAction("ACTION_START_DO_NOT_DISTURB_MODE").setPackage(context.packageName),
                    PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )?.let { (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(it) }
            startDoNotDisturb(context)
        } else {
            // Calculate the Unix epoch timestamp for when DND should start
            val startUnixEpoch = ZonedDateTime.now().plusMinutes(delayMinutes.toLong()).toEpochSecond()
            // Create and schedule an intent to start the DND mode
            val intentStart =
                    Intent(context, DoNotDisturbUtil::class.java).apply {
                        `package` = context.packageName
                        action = "ACTION_START_DO_NOT_DISTURB_MODE"
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
            val pendingIntentStart =
                    PendingIntent.getBroadcast(
                            context,
                            98,
                            intentStart,
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )!!
            scheduleAlarm(context, startUnixEpoch, pendingIntentStart)
        }
    }

    // Looked up on first use: the receiver may be built before Koin is started.
    val permissionChecker: ExactAlarmPermissions by inject()

    /**
     * time is in epoch seconds and is converted to milliseconds here. Any exception goes to
     * the error reporter and is swallowed, so scheduling can fail without the caller knowing.
     */
    fun scheduleAlarm(context: Context, time: Long, pendingIntent: PendingIntent) {
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val clockInfo =
                    AlarmManager.AlarmClockInfo(TimeUnit.SECONDS.toMillis(time), AlarmIntents.createShowIntent(context))
            alarmManager.setAlarmClock(clockInfo, pendingIntent)
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
        }
    }

    fun startDoNotDisturb(context: Context) {
        // A missing permission is only reported. The filter change below is still attempted and
        // caught on failure.
        if (!(permissionChecker as PermissionChecker).isDndAccessGranted()) {
            ErrorReporter.getInstance().report(Exception("missing do not disturb permission"))
        }
        try {
            val manager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)
            // Sent only if setInterruptionFilter did not throw, and limited to this app's package.
            val intent =
                    Intent().apply {
                        action = "ACTION_DND_STARTED"
                        `package` = context.packageName
                    }
            context.applicationContext.sendBroadcast(intent)
        } catch (e: Exception) {
            ErrorReporter.getInstance().report(e)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A null action is ignored, and unknown actions match no branch.
        if (intent.action == null) return
        when (intent.action) {
            "ACTION_END_DO_NOT_DISTURB_MODE" -> {
                try {
                    val manager =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as
                                    NotificationManager
                    // Restores ALL without regard to the filter that was active before DND began.
                    manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                } catch (e: Exception) {
                    ErrorReporter.getInstance().report(e)
                }
            }
            "ACTION_START_DO_NOT_DISTURB_MODE" -> {
                startDoNotDisturb(context)
            }
        }
    }
}
