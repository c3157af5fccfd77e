/*
 * Turns broadcasts into starts and stops of LockscreenNotificationService. Boot, package
 * replacement, time and time-zone changes restart the service only when the stored
 * "prefs_show_lockscreen_notification" flag is true. The two custom actions start or stop it
 * directly. Every start goes through startLockscreenService, which checks the notification
 * permission first.
 */
package com.welredex.prayerlibrary.lockscreennotification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import app.lockscreen.LockscreenNotifier
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import reporting.ErrorReporter

class LockscreenNotificationReceiver : BroadcastReceiver(), KoinComponent {
    // Looked up when a broadcast arrives: the receiver may be built before Koin is started.
    val notifier: LockscreenNotifier by inject()
    val permissions: ExactAlarmPermissions by inject()

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without an action is dropped before any preference is read.
        val receivedAction = intent.action ?: return
        Log.d("LockscreenNotificationUpdateReceiver", receivedAction)

        // Restart the notification after boot, app update or clock changes if it is enabled
        if (intent.action == Intent.ACTION_BOOT_COMPLETED ||
            intent.action == Intent.ACTION_MY_PACKAGE_REPLACED ||
            intent.action == Intent.ACTION_TIME_CHANGED ||
            intent.action == Intent.ACTION_TIMEZONE_CHANGED
        ) {
            // The flag defaults to false, so a missing preference leaves the service stopped after
            // these system events.
            val isLockscreenEnabled =
                notifier.preferences.getBoolean("prefs_show_lockscreen_notification", false)
            if (isLockscreenEnabled) {
                val applicationContext = context.applicationContext!!
                startLockscreenService(applicationContext)
            }
            return
        }

        // Unlike the system events above, the start action does not consult the stored preference.
        when (intent.action) {
            "ACTION_START_LOCKSCREEN_NOTIFICATION" -> {
                val applicationContext = context.applicationContext!!
                startLockscreenService(applicationContext)
            }
            "ACTION_STOP_LOCKSCREEN_NOTIFICATION" -> {
                val applicationContext = context.applicationContext!!
                // Stopping checks neither permission nor preference, and stopping a service that
                // isn't running has no effect.
                applicationContext.applicationContext.stopService(Intent(applicationContext.applicationContext, LockscreenNotificationService::class.java))
            }
            else -> return
        }
    }

    fun startLockscreenService(context: Context) {
        // When notifications are not allowed, notifier.isEnabled is cleared, an exception is
        // reported rather than thrown, and no service is started.
        if (!(permissions as PermissionChecker).areNotificationsAllowed()) {
            notifier.isEnabled = false
            ErrorReporter.instance()
                .report(Exception("Missing notification permission"))
            return
        }

        // Failures from startForegroundService, such as background-start restrictions on newer
        // Android versions, are reported and swallowed so broadcast handling never crashes.
        try {
            ContextCompat.startForegroundService(context.applicationContext, Intent(context.applicationContext, LockscreenNotificationService::class.java))
        } catch (ex: Exception) {
            ErrorReporter.instance().report(ex)
        }
    }
}
