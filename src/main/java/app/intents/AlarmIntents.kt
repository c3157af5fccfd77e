/*
 * Builds one shared app-launch PendingIntent for every caller.
 */
package app.intents

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

/**
 * The PendingIntent that opens the app at its launcher screen: shown for the alarm clock, the DnD
 * alarms and the notifications' tap target (also written alarmShowIntent, AppIntents.openApp and
 * AppUtils.launchPendingIntent in other files).
 */
object AlarmIntents {
    @JvmStatic
    fun createShowIntent(context: Context): PendingIntent {
        // Falls back to a bare ACTION_MAIN for the package when the package manager returns no
        // launch intent.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with UPDATE_CURRENT makes every caller share one PendingIntent; recent
        // Android requires a mutability flag such as FLAG_IMMUTABLE.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
