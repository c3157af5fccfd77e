/*
 * Schedules and applies a timed Do Not Disturb window using system alarm clocks and the
 * notification interruption filter. scheduleDndMode requests an end alarm and either enters
 * priority-only mode at once or requests a start alarm. Both alarms are broadcasts back to this
 * receiver, and onReceive routes them by action string. Scheduling is skipped when exact alarms
 * are not allowed, and failures go to ErrorReporter instead of being thrown.
 */
package com.welredex.notifications.utils

import A2.GlobalKoin
import M4.NotificationPermissionChecker
import N6.Koin
import O6.KoinComponent
import C3.ErrorReporter

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.internal.play_billing.I_2

import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit

class DoNotDisturbUtil : BroadcastReceiver(), KoinComponent {

    /**
     * Resolved from the global Koin root scope when the receiver is constructed, so Koin must
     * already be started by then.
     */
    val permissions: NotificationPermissionChecker =
        GlobalKoin.get().scopeRegistry.rootScope.get(NotificationPermissionChecker::class)

    fun scheduleDndMode(context: Context, startDelayInMinutes: Int, durationMinutes: Int) {
        val now = ZonedDateTime.now()
        // The end counts from now across both the delay and the duration: a delay of 10 and a
        // duration of 30 give an alarm 40 minutes out.
        val endTime = now.plusMinutes(startDelayInMinutes + durationMinutes.toLong())

        val endIntent = Intent(context, DoNotDisturbUtil::class.java).apply {
            setPackage(context.packageName)
            action = "ACTION_END_DO_NOT_DISTURB_MODE"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // FLAG_CANCEL_CURRENT drops any earlier end intent with request code 99, so a repeat call
        // replaces the previous end alarm.
        val endPendingIntent = PendingIntent.getBroadcast(
            context,
            99, // Use a unique request code
            endIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )!!
        scheduleAlarmClock(context, endTime.toEpochSecond(), endPendingIntent)

        // With no delay, any pending start alarm is cancelled so it cannot switch DND on again
        // later.
        if (startDelayInMinutes == 0) {
            cancelStartAlarm(context)
            enterDndMode(context)
        } else {
            val startTime = ZonedDateTime.now().plusMinutes(startDelayInMinutes.toLong())
            val startIntent = Intent(context, DoNotDisturbUtil::class.java).apply {
                setPackage(context.packageName)
                action = "ACTION_START_DO_NOT_DISTURB_MODE"
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            val startPendingIntent = PendingIntent.getBroadcast(
                context,
                98, // Use a unique request code
                startIntent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )!!
            scheduleAlarmClock(context, startTime.toEpochSecond(), startPendingIntent)
        }
    }

    /**
     * The action and code 98 must match the start intent built in scheduleDndMode. FLAG_NO_CREATE
     * yields null when no such intent exists, and then nothing is cancelled.
     */
    private fun cancelStartAlarm(context: Context) {
        val startIntent = Intent(context, DoNotDisturbUtil::class.java).apply {
            setPackage(context.packageName)
            action = "ACTION_START_DO_NOT_DISTURB_MODE"
        }
        val pending = PendingIntent.getBroadcast(
            context, 98, startIntent, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        ) ?: return
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pending)
        pending.cancel()
    }

    /**
     * Takes an epoch time in seconds and converts it to milliseconds for the alarm clock.
     */
    fun scheduleAlarmClock(context: Context, time: Long, pendingIntent: PendingIntent) {
        if(!permissions.canScheduleExactAlarms()){
            if(I_2.s(context)){
                ErrorReporter.getInstance().recordException(Exception("Missing alarm permission"))
            }
            return
        }
        try {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.setAlarmClock(
                AlarmManager.AlarmClockInfo(TimeUnit.SECONDS.toMillis(time), I_2.h(context)), pendingIntent
            )
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
        }
    }

    override fun getKoin(): Koin = GlobalKoin.get()

    override fun onReceive(context: Context, intent: Intent) {
        intent.action ?: return

        when (intent.action) {
            "ACTION_START_DO_NOT_DISTURB_MODE" -> {
                enterDndMode(context)
            }

            "ACTION_END_DO_NOT_DISTURB_MODE" -> {
                // Restores the unrestricted filter when the end alarm fires. Errors, such as a
                // SecurityException without DND policy access, are recorded rather than thrown.
                try {
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
                } catch (e: Exception) {
                    ErrorReporter.getInstance().recordException(e)
                }
            }
        }
    }

    fun enterDndMode(context: Context){
        if(!permissions.hasDoNotDisturbAccess()){
            ErrorReporter.getInstance().recordException(Exception("missing do not disturb permission"))
        }
        try {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY)

            // Announces the switch within this package. This is only reached if setting the filter
            // did not throw.
            val broadcastIntent = Intent().apply {
                action = "ACTION_DND_STARTED"
                setPackage(context.packageName)
            }
            context.applicationContext.sendBroadcast(broadcastIntent)
        } catch (e: Exception) {
            ErrorReporter.getInstance().recordException(e)
        }
    }
}
