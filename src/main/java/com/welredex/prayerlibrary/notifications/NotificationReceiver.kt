/*
 * Reacts to system broadcasts and to notification actions. After boot, app update, or a clock or
 * time zone change, it schedules the next notification and reschedules reminders if they are on.
 * Other actions are routed to NotificationHelper and NotificationScheduler, but only when
 * notifications are both enabled and allowed in settings. Starting do-not-disturb first hands the
 * current interruption filter to the scheduler, then silences the device. Ending it writes back a
 * filter taken from the intent.
 */
package com.welredex.prayerlibrary.notifications

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import notification.NotificationHelper
import notification.NotificationScheduler
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import preferences.NotificationSettings
import reminder.ReminderScheduler

internal class NotificationReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * The dependencies are resolved through Koin when the receiver instance is constructed, before
     * onReceive runs.
     */
    private val dndController: NotificationScheduler = get()
    private val notificationHelper: NotificationHelper = get()
    private val settings: NotificationSettings = get()
    private val reminderScheduler: ReminderScheduler = get()

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast with no action is ignored entirely.
        intent.action?.let {
            Log.d("NotificationReceiver", it)
            // These four system actions skip the notification settings check, so the schedule is
            // rebuilt even when the user has turned notifications off.
            if (Intent.ACTION_BOOT_COMPLETED == intent.action || Intent.ACTION_MY_PACKAGE_REPLACED == intent.action || Intent.ACTION_TIME_CHANGED == intent.action || Intent.ACTION_TIMEZONE_CHANGED == intent.action) {
                dndController.scheduleNextNotification()

                if (reminderScheduler.isEnabled()) {
                    reminderScheduler.reschedule()
                }
                return
            }

            // The reschedule action sent by the worker returns here before the settings check and
            // triggers no further work in this receiver.
            if ("NOTIFICATION_ACTION_RESCHEDULE" == intent.action) {
                return
            }

            if (!settings.isNotificationsEnabled() || !settings.isNotificationsAllowed()) {
                return
            }

            when (it) {
                "NOTIFICATION_ACTION_PLAY", "NOTIFICATION_ACTION_PAUSE", "NOTIFICATION_ACTION_NEXT", "NOTIFICATION_ACTION_PREVIOUS" -> {

                    notificationHelper.handleMediaAction(it)
                }
                "NOTIFICATION_ACTION_NEW_EVENT" -> {
                    // The current event is read before the next notification is scheduled, and the
                    // event read here is the one passed to showNotification.
                    val playIntent = dndController.getCurrentEvent()
                    dndController.scheduleNextNotification()

                    notificationHelper.showNotification(intent, playIntent)
                }
                "NOTIFICATION_ACTION_DISMISS" -> {

                    notificationHelper.dismissNotification()
                }
                "NOTIFICATION_ACTION_SNOOZE" -> {

                    // A missing extra yields 0, which is passed on to snooze unchanged.
                    val snoozeTime = intent.getIntExtra("NOTIFICATION_EXTRA_SNOOZE_TIME", 0)
                    dndController.snooze(snoozeTime)

                    notificationHelper.dismissNotification()
                }
                "NOTIFICATION_ACTION_START_DO_NOT_DISTURB_MODE" -> {

                    // A missing extra yields 5, which becomes the interruptionFilter argument of
                    // enableDoNotDisturb.
                    enableDoNotDisturb(context, intent.getIntExtra("NOTIFICATION_EXTRA_SILENT_TIME", 5))

                    notificationHelper.dismissNotification()
                }
                "NOTIFICATION_ACTION_END_DO_NOT_DISTURB_MODE" -> {

                    // If the intent carries no saved filter, this falls back to the priority-only
                    // filter.
                    restoreInterruptionFilter(context, intent.getIntExtra("NOTIFICATION_EXTRA_INTERRUPTION_FILTER", NotificationManager.INTERRUPTION_FILTER_PRIORITY))
                }
            }
        }
    }

    /**
     * Does nothing unless do-not-disturb is allowed in settings. The argument and the device's
     * current filter both go to the scheduler.
     */
    private fun enableDoNotDisturb(context: Context, interruptionFilter: Int) {
        if (!settings.isDoNotDisturbAllowed()) {
            return
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The current filter must be read and handed over before it is replaced with NONE on the
        // next line, or it could not be passed on.
        dndController.startDoNotDisturb(interruptionFilter, notificationManager.currentInterruptionFilter)

        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE)
    }

    private fun restoreInterruptionFilter(context: Context, interruptionFilter: Int) {
        // This uses the same gate as enableDoNotDisturb, so if permission is revoked in between,
        // the device stays in its current filter.
        if (!settings.isDoNotDisturbAllowed()) {
            return
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.setInterruptionFilter(interruptionFilter)
    }
}
