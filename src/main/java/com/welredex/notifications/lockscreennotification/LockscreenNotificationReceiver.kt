/*
 * Starts or stops LockscreenNotificationService in response to broadcasts. Boot, package-replace,
 * time, time-zone and locale broadcasts start it only when the prefs_show_lockscreen_notification
 * preference is true, while the explicit start and stop actions act regardless of that preference.
 * Every start goes through startLockscreenService, which checks notification permission first.
 */
package com.welredex.notifications.lockscreennotification

import permissions.NotificationPermissionChecker
import preferences.LockscreenSettings
import reporting.ErrorReporter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.content.ContextCompat

import org.koin.core.component.KoinComponent

class LockscreenNotificationReceiver : BroadcastReceiver(), KoinComponent {
    private val settings: LockscreenSettings = getKoin().get()
    private val permissionChecker: NotificationPermissionChecker = getKoin().get()

    override fun onReceive(context: Context, intent: Intent) {

        // A null action returns here, and an action matching no branch of the when does nothing.
        val action = intent.action ?: return
        Log.d(LockscreenNotificationReceiver::class.java.simpleName, "onReceive action: $action")

        when (action) {
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_MY_PACKAGE_REPLACED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_LOCALE_CHANGED -> {
                // The preference defaults to false, so nothing restarts until it has been stored
                // as true.
                if (settings.preferences.getBoolean("prefs_show_lockscreen_notification", false)) {
                    startLockscreenService(context.applicationContext)
                }
            }

            "ACTION_START_LOCKSCREEN_NOTIFICATION" -> {
                startLockscreenService(context.applicationContext)
            }

            "ACTION_STOP_LOCKSCREEN_NOTIFICATION" -> {
                context.applicationContext.applicationContext.stopService(
                    Intent(context.applicationContext.applicationContext, LockscreenNotificationService::class.java)
                )
            }
        }
    }

    fun startLockscreenService(context: Context) {

        // Ensure there is notification channel permission
        if (!permissionChecker.isNotificationPermissionGranted()) {

            // Without permission the setting is turned off and the failure is recorded; no service
            // is started.
            settings.setNotificationsEnabled(false)
            ErrorReporter.getInstance().recordException(
                Exception("LockscreenNotificationReceiver: Missing notification permission")
            )
            return
        }

        try {
            ContextCompat.startForegroundService(
                context.applicationContext,
                Intent(context.applicationContext, LockscreenNotificationService::class.java)
            )

        } catch (e: Exception) {

            // A failed start is only reported; the settings are left unchanged, so a later system
            // broadcast retries it if the preference is still true.
            ErrorReporter.getInstance().recordException(e)
        }
    }
}
