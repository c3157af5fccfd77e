/*
 * Gates error reporting on whether the device user is unlocked. That check is false during direct
 * boot.
 */
package config

import android.content.Context
import androidx.core.os.UserManagerCompat

/**
 * The one "may an error be reported" gate (also written t7.g_2.y, AppUtils.isErrorReportingEnabled,
 * CrashReportingSettings.isEnabled in other files). Reports are kept only once the user has unlocked
 * the device: before that (direct boot, e.g. an alarm after a reboot) the reporter's storage is
 * not available.
 */
object AppConfig {
    @JvmStatic
    fun isErrorReportingEnabled(context: Context): Boolean = UserManagerCompat.isUserUnlocked(context)
}
