package utils

import android.app.Activity
import android.app.AlarmManager
import android.os.Build

/** Whether exact alarms need the user's grant first: from Android 12 on, while not granted. */
fun Activity.shouldRequestAlarmPermission(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
        !getSystemService(AlarmManager::class.java).canScheduleExactAlarms()
