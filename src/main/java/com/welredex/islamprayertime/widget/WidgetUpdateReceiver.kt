/*
 * Fans one trigger out to all five widget providers. The trigger is boot, replacement of the app
 * package, or the app's own widgets_ACTION_UPDATE_WIDGETS action. For each provider class it asks
 * AppWidgetManager for the placed ids and sends that provider an explicit ACTION_APPWIDGET_UPDATE
 * broadcast carrying those ids. Provider classes with no placed widgets get no broadcast. If any
 * widget exists at all, it then calls refresh() on the PrayerTimeRepository injected through Koin,
 * so the repository is not refreshed when no widget is placed.
 */
package com.welredex.islamprayertime.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import org.koin.core.KoinComponent
import org.koin.core.get

class WidgetUpdateReceiver : BroadcastReceiver(), KoinComponent {
    /**
     * Resolved from Koin when the receiver instance is created, so a Koin module must provide
     * PrayerTimeRepository before any broadcast reaches this class.
     */
    private val prayerRepository: PrayerTimeRepository = get()

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without an action is ignored. Actions other than the three checked below
        // fall through and do nothing.
        intent.action ?: return
        Log.d("Widgets", "WidgetUpdateReceiver onReceive: ${intent.action}")
        if (intent.action == Intent.ACTION_BOOT_COMPLETED
            || intent.action == Intent.ACTION_MY_PACKAGE_REPLACED
            || intent.action == "widgets_ACTION_UPDATE_WIDGETS"
        ) {
            // Set when at least one widget of any kind exists
            var needRefresh = false

            // Each of the five blocks repeats the same steps for one provider class. It fetches
            // that class's ids and, only if there are any, marks needRefresh and broadcasts them
            // under EXTRA_APPWIDGET_IDS, the standard extra of an app widget update.
            AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, WidgetProviderOne::class.java)).let { appWidgetIds ->
                    if (appWidgetIds.isNotEmpty()) {
                        needRefresh = true
                        // The intent names the provider class directly, so only that provider
                        // receives these ids, not the other four.
                        Intent(context, WidgetProviderOne::class.java).apply {
                            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                        }.also { updateIntent ->
                            context.sendBroadcast(updateIntent)
                        }
                    }
                }

            AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, WidgetProviderSmall::class.java)).let { appWidgetIds ->
                    if (appWidgetIds.isNotEmpty()) {
                        needRefresh = true
                        Intent(context, WidgetProviderSmall::class.java).apply {
                            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                        }.also { updateIntent ->
                            context.sendBroadcast(updateIntent)
                        }
                    }
                }

            AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, WidgetProviderSquare::class.java)).let { appWidgetIds ->
                    if (appWidgetIds.isNotEmpty()) {
                        needRefresh = true
                        Intent(context, WidgetProviderSquare::class.java).apply {
                            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                        }.also { updateIntent ->
                            context.sendBroadcast(updateIntent)
                        }
                    }
                }

            AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, WidgetProviderBar::class.java)).let { appWidgetIds ->
                    if (appWidgetIds.isNotEmpty()) {
                        needRefresh = true
                        Intent(context, WidgetProviderBar::class.java).apply {
                            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                        }.also { updateIntent ->
                            context.sendBroadcast(updateIntent)
                        }
                    }
                }

            AppWidgetManager.getInstance(context)
                .getAppWidgetIds(ComponentName(context, WidgetProviderCircle::class.java)).let { appWidgetIds ->
                    if (appWidgetIds.isNotEmpty()) {
                        needRefresh = true
                        Intent(context, WidgetProviderCircle::class.java).apply {
                            action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                            putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                        }.also { updateIntent ->
                            context.sendBroadcast(updateIntent)
                        }
                    }
                }

            // sendBroadcast only queues the updates, so the providers handle them after this
            // onReceive returns, while refresh() runs here. For example, with two Small widgets
            // and one Circle widget placed, two broadcasts go out and refresh() runs once. With
            // none placed, nothing is sent and refresh() is skipped.
            if(needRefresh) prayerRepository.refresh()
        }
    }

}
