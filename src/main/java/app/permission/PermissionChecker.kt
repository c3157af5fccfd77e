/*
 * Answers yes-or-no questions about what the app may do: post notifications, schedule exact
 * alarms, use location, reach do-not-disturb policy and show full-screen intents. Each method
 * queries the platform afresh on every call and keeps no state of its own. Several of them return
 * true on API levels where the check does not apply. The permission dialog casts its injected
 * ExactAlarmPermissions to this class to reach these checks.
 */
package app.permission

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.location.LocationManager
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.Q
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import org.koin.core.component.KoinComponent

class PermissionChecker(
    val context: Context
): KoinComponent, ExactAlarmPermissions {

    fun areNotificationsAllowed() = NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun canScheduleAlarms(): Boolean {
        // Only API 31 and 32 ask AlarmManager.canScheduleExactAlarms. Below 31, and from 33 on,
        // the method returns true without asking.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && Build.VERSION.SDK_INT < 33) {
            val mAlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            mAlarmManager.canScheduleExactAlarms()
        } else true
    }

    fun isLocationEnabled2(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
        } else {
            // Before API 28, location counts as on when the secure LOCATION_MODE setting is
            // anything but off. A missing setting defaults to off, so the method returns false.
            Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    /**
     * Below Q, background location is not a separate permission, so this reports true there.
     */
    fun hasBackgroundLocation() = SDK_INT < Q || ContextCompat.checkSelfPermission(
        context, ACCESS_BACKGROUND_LOCATION) == PERMISSION_GRANTED

    /**
     * Either the coarse or the fine grant is enough for true.
     */
    fun hasLocationPermission() = ContextCompat.checkSelfPermission(
        context, ACCESS_COARSE_LOCATION) == PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
        context, ACCESS_FINE_LOCATION) == PERMISSION_GRANTED

    fun isDndAccessGranted(): Boolean {
        val notificationService = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        return notificationService.isNotificationPolicyAccessGranted
    }

    /**
     * The full-screen intent check exists only from API 34; on older levels the method returns
     * true.
     */
    fun canShowFullScreenIntent() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).canUseFullScreenIntent()
    } else true

}
