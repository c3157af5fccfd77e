/*
 * Rebroadcasts a widget refresh to eight widget provider classes when it receives a system clock,
 * date, timezone or package-replaced broadcast, or the app's own update action string. For each
 * provider it asks AppWidgetManager which widget IDs are placed and sends that provider an
 * explicit update broadcast carrying those IDs and a source tag. Two flags collect the results as
 * it walks the providers. After all eight checks, at most one reschedule call and one sync call
 * follow, so repeated broadcasts never queue more than one of each per intent.
 */
package com.welredex.widgets.utilities

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import com.welredex.widgets.providers.WidgetProviderEight
import com.welredex.widgets.providers.WidgetProviderFive
import com.welredex.widgets.providers.WidgetProviderFour
import com.welredex.widgets.providers.WidgetProviderOne
import com.welredex.widgets.providers.WidgetProviderSeven
import com.welredex.widgets.providers.WidgetProviderSix
import com.welredex.widgets.providers.WidgetProviderThree
import com.welredex.widgets.providers.WidgetProviderTwo
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.widget.scheduler.UpdateSource
import app.widget.scheduler.WidgetUpdateScheduler

/**
 * BroadcastReceiver that refreshes all widget providers.
 *
 * Handles these actions:
 * - App updates
 * - Time changes
 * - Date changes
 * - Timezone changes
 * - The app's own update-widgets action
 *
 * When a relevant action is received, this receiver:
 * 1. Broadcasts an update intent to every widget provider that has widgets
 * 2. Schedules the next widget update if any provider was updated
 * 3. Triggers a sync if WidgetProviderFour or WidgetProviderFive was updated
 */
class WidgetUpdateReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Resolved from Koin on the first broadcast, so a WidgetUpdateScheduler definition must be
     * registered before any broadcast arrives (the receiver itself may be built earlier).
     */
    private val widgetRefresher: WidgetUpdateScheduler by inject()

    /**
     * Resolved lazily through Koin on first access, which happens only in a broadcast where
     * WidgetProviderFour or WidgetProviderFive has at least one placed widget, so a missing
     * definition shows up only then.
     */
    private val syncScheduler: WidgetWorkManager by inject()

    /**
     * Handles incoming broadcasts related to widget updates.
     *
     * Tags the source as [UpdateSource.SYSTEM_UPDATE] when broadcasting
     * to providers.
     *
     * @param context Receiver context
     * @param intent Broadcast intent containing the action
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Only handle relevant actions
        val shouldHandle = intent.action != null && (
                Intent.ACTION_MY_PACKAGE_REPLACED == intent.action ||
                        Intent.ACTION_TIME_CHANGED == intent.action ||
                        Intent.ACTION_DATE_CHANGED == intent.action ||
                        Intent.ACTION_TIMEZONE_CHANGED == intent.action ||
                        "widgets_ACTION_UPDATE_WIDGETS" == intent.action
                )

        // A null action also ends here because the null check short-circuits; returning this early
        // means neither injected dependency is touched for unrelated broadcasts.
        if (!shouldHandle) return

        Log.d("WidgetUpdateReceiver", "onReceive action = ${intent.action}")

        // One manager instance serves all eight ID lookups below.
        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Becomes true as soon as any provider has at least one placed widget; if no widgets exist
        // at all, no next update is scheduled.
        var shouldReschedule = false
        // Only the provider four and five blocks set this, so a device with widgets from other
        // providers alone never triggers the sync.
        var shouldSync = false

        // Update provider 1
        val componentName1 = ComponentName(context, WidgetProviderOne::class.java)
        // An empty array means no widget of this provider is placed, and the whole block is
        // skipped; with two instances on the home screen the array holds both IDs and one
        // broadcast covers them.
        val appWidgetIDs1 = appWidgetManager.getAppWidgetIds(componentName1)
        if (appWidgetIDs1.isNotEmpty()) {
            // An explicit component intent, so only this provider class receives it rather than
            // every receiver listening for the update action.
            val updateIntent1 = Intent(context, WidgetProviderOne::class.java).apply {
                // AppWidgetProvider dispatches this action plus EXTRA_APPWIDGET_IDS to its
                // onUpdate with exactly these IDs.
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIDs1)
                // Stored as the enum ordinal, so the receiving side must map the int back by
                // position; reordering UpdateSource constants would change what existing senders
                // mean.
                putExtra("widgets_WIDGET_UPDATE_SOURCE", UpdateSource.SYSTEM_UPDATE.ordinal)
            }
            // sendBroadcast returns before the provider runs its onUpdate, so the scheduling calls
            // at the end do not wait for any widget to finish redrawing.
            context.sendBroadcast(updateIntent1)
            shouldReschedule = true
        }

        // Update provider 2
        val componentName2 = ComponentName(context, WidgetProviderTwo::class.java)
        // Each following block repeats the provider one steps for its own provider class; only the
        // flags it sets differ.
        val appWidgetIDs2 = appWidgetManager.getAppWidgetIds(componentName2)
        if (appWidgetIDs2.isNotEmpty()) {
            val updateIntent2 = Intent(context, WidgetProviderTwo::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIDs2)
                putExtra("widgets_WIDGET_UPDATE_SOURCE", UpdateSource.SYSTEM_UPDATE.ordinal)
            }
            context.sendBroadcast(updateIntent2)
            shouldReschedule = true
        }

        // Update provider 3
        val componentName3 = ComponentName(context, WidgetProviderThree::class.java)
        val appWidgetIDs3 = appWidgetManager.getAppWidgetIds(componentName3)
        if (appWidgetIDs3.isNotEmpty()) {
            val updateIntent3 = Intent(context, WidgetProviderThree::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIDs3)
                putExtra("widgets_WIDGET_UPDATE_SOURCE", UpdateSource.SYSTEM_UPDATE.ordinal)
            }
            context.sendBroadcast(updateIntent3)
            shouldReschedule = true
        }

        // Update provider 4
        val componentName4 = ComponentName(context, WidgetProviderFour::class.java)
        val appWidgetIDs4 = appWidgetManager.getAppWidgetIds(componentName4)
        if (appWidgetIDs4.isNotEmpty()) {
            val updateIntent4 = Intent(context, WidgetProviderFour::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIDs4)
                putExtra("widgets_WIDGET_UPDATE_SOURCE", UpdateSource.SYSTEM_UPDATE.ordinal)
            }
            context.sendBroadcast(updateIntent4)
            shouldReschedule = true
            // Provider four is one of the two whose presence also requests the sync below.
            shouldSync = true
        }

        // Update provider 5
        val componentName5 = ComponentName(context, WidgetProviderFive::class.java)
        val appWidgetIDs5 = appWidgetManager.getAppWidgetIds(componentName5)
        if (appWidgetIDs5.isNotEmpty()) {
            val updateIntent5 = Intent(context, WidgetProviderFive::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIDs5)
                putExtra("widgets_WIDGET_UPDATE_SOURCE", UpdateSource.SYSTEM_UPDATE.ordinal)
            }
            context.sendBroadcast(updateIntent5)
            shouldReschedule = true
            // Same sync trigger as provider four; if both have widgets the flag is simply set
            // twice and the sync still runs once.
            shouldSync = true
        }

        // Update provider 6
        val componentName6 = ComponentName(context, WidgetProviderSix::class.java)
        val appWidgetIDs6 = appWidgetManager.getAppWidgetIds(componentName6)
        if (appWidgetIDs6.isNotEmpty()) {
            val updateIntent6 = Intent(context, WidgetProviderSix::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIDs6)
                putExtra("widgets_WIDGET_UPDATE_SOURCE", UpdateSource.SYSTEM_UPDATE.ordinal)
            }
            context.sendBroadcast(updateIntent6)
            shouldReschedule = true
        }

        // Update provider 7
        val componentName7 = ComponentName(context, WidgetProviderSeven::class.java)
        val appWidgetIDs7 = appWidgetManager.getAppWidgetIds(componentName7)
        if (appWidgetIDs7.isNotEmpty()) {
            val updateIntent7 = Intent(context, WidgetProviderSeven::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIDs7)
                putExtra("widgets_WIDGET_UPDATE_SOURCE", UpdateSource.SYSTEM_UPDATE.ordinal)
            }
            context.sendBroadcast(updateIntent7)
            shouldReschedule = true
        }

        // Update provider 8
        val componentName8 = ComponentName(context, WidgetProviderEight::class.java)
        val appWidgetIDs8 = appWidgetManager.getAppWidgetIds(componentName8)
        if (appWidgetIDs8.isNotEmpty()) {
            val updateIntent8 = Intent(context, WidgetProviderEight::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIDs8)
                putExtra("widgets_WIDGET_UPDATE_SOURCE", UpdateSource.SYSTEM_UPDATE.ordinal)
            }
            context.sendBroadcast(updateIntent8)
            shouldReschedule = true
        }

        // Schedule the next update only if widgets were updated
        if (shouldReschedule) {
            // Runs after all broadcasts are sent, whatever number of providers had widgets, so one
            // intent yields one scheduling call.
            widgetRefresher.scheduleNextUpdate()
        }

        // Trigger a sync if widgets of provider 4 or 5 were updated
        if (shouldSync) {
            // Independent of the reschedule step: both calls run when provider four or five has
            // widgets, since those blocks set both flags.
            syncScheduler.scheduleWidgetUpdates()
        }
    }
}
