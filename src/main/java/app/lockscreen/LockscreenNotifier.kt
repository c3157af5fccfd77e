/*
 * Keeps the lockscreen notification in line with a boolean switch stored in device-protected
 * default preferences. setNotificationEnabled writes the switch and then calls
 * updateNotificationState. That method sends a start or stop broadcast to
 * LockscreenNotificationReceiver, chosen from the stored value and from isServiceRunning. Writing
 * isEnabled only stores the value, so the caller must call updateNotificationState afterward for
 * the receiver to act.
 */
package app.lockscreen

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.welredex.prayerlibrary.lockscreennotification.LockscreenNotificationReceiver
import com.welredex.prayerlibrary.lockscreennotification.LockscreenNotificationService
import androidx.preference.PreferenceManager
import org.koin.core.component.KoinComponent

class LockscreenNotifier(private val context: Context): KoinComponent {

    /**
     * Device-protected storage can be read before the user first unlocks after boot, so the switch
     * is available in direct-boot state too.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(context.createDeviceProtectedStorageContext())

    /** The preferences holding the switch, read by the lockscreen receiver. */
    val preferences get() = prefs

    /** The stored switch alone; setting it sends nothing (see setNotificationEnabled). */
    var isEnabled: Boolean
        get() = prefs.getBoolean("prefs_show_lockscreen_notification", false)
        set(value) {
            prefs.edit().putBoolean("prefs_show_lockscreen_notification", value).apply()
        }

    fun updateNotificationState() {
        if (prefs.getBoolean("prefs_show_lockscreen_notification", false)) {
            context.applicationContext.sendBroadcast(Intent(context.applicationContext, LockscreenNotificationReceiver::class.java).apply {
                action = "ACTION_START_LOCKSCREEN_NOTIFICATION"
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }
        else if (isServiceRunning())
            // The stop broadcast goes out only when a LockscreenNotificationService is found
            // running; with the switch off and no service running, nothing is sent.
            context.applicationContext.sendBroadcast(Intent(context.applicationContext, LockscreenNotificationReceiver::class.java).apply {
                action = "ACTION_STOP_LOCKSCREEN_NOTIFICATION"
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
    }

    fun isServiceRunning(): Boolean {
        try {
            val manager = context.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Int.MAX_VALUE asks for every running service the platform will report; any exception
            // thrown while querying is swallowed and the method returns false.
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (LockscreenNotificationService::class.java.name == service.service.className) {
                    return true
                }
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    fun setNotificationEnabled(enabled: Boolean) {
        // commit writes synchronously, so the value is stored before updateNotificationState reads
        // it and picks the broadcast.
        prefs.edit().putBoolean("prefs_show_lockscreen_notification", enabled).commit()
        updateNotificationState()
    }

}
