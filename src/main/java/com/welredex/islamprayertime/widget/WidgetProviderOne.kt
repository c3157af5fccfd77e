/*
 * Draws the simplest widget. For each id it shows only the end name on the theme background and
 * the end time in the theme colour, all read from BaseWidgetProvider. The whole layout opens
 * MainActivity when tapped.
 */
package com.welredex.islamprayertime.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.RemoteViews
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity

class WidgetProviderOne : BaseWidgetProvider() {
    override fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.d("Widgets", "WidgetProviderOne onUpdate")

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_one)
            // The background drawable goes on the end-name label itself, not on the root layout.
            views.setInt(R.id.widget_one_end_name, "setBackgroundResource", theme().backgroundRes)

            views.setTextViewText(R.id.widget_one_end_name, endName)
            views.setTextViewText(R.id.widget_one_end_time, endTime)
            views.setTextColor(R.id.widget_one_end_time, theme().textColor)

            val mainIntent = Intent(context, MainActivity::class.java)
            val pendingMainIntent = PendingIntent.getActivity(context, 0, mainIntent, 0)

            views.setOnClickPendingIntent(R.id.widget_layout_one, pendingMainIntent)
            // One RemoteViews is built and applied per id, so an empty id array sends nothing to
            // AppWidgetManager.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

}
