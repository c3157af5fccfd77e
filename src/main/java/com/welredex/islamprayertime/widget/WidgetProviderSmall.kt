/*
 * Draws the small widget. For each id it shows the start name and time, the end name and time, and
 * a chronometer counting toward the end, then hands the RemoteViews to AppWidgetManager. The end
 * time is drawn in the theme colour. All values come from BaseWidgetProvider, and a tap opens
 * MainActivity.
 */
package com.welredex.islamprayertime.widget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity

class WidgetProviderSmall : BaseWidgetProvider() {
    @SuppressLint("NewApi")
    override fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.d("Widgets", "WidgetProviderSmall onUpdate")

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_small)
            // The theme's smallBackgroundRes goes on the chronometer view, not on a label. It is
            // still applied below API 24, where that view is then made invisible.
            views.setInt(R.id.chronometer_small_remaining_time, "setBackgroundResource",
                theme().smallBackgroundRes
            )

            views.setTextViewText(R.id.widget_small_start_name, startName)
            views.setTextViewText(R.id.widget_small_start_time, startTime)

            views.setTextViewText(R.id.widget_small_end_name, endName)
            views.setTextViewText(R.id.widget_small_end_time, endTime)
            views.setTextColor(R.id.widget_small_end_time, theme().textColor)

            // Under API 24 the countdown is hidden. From 24 up, the base sits remainingMillis
            // ahead on the elapsedRealtime clock. With 30 minutes left, the base is 1,800,000 ms
            // ahead and the view counts on its own without further updates.
            if (Build.VERSION.SDK_INT < 24) {
                views.setViewVisibility(R.id.chronometer_small_remaining_time, View.INVISIBLE)
            } else {
                views.setChronometer(R.id.chronometer_small_remaining_time, SystemClock.elapsedRealtime() + remainingMillis, null, true)
            }

            val mainIntent = Intent(context, MainActivity::class.java)
            val pendingMainIntent = PendingIntent.getActivity(context, 0, mainIntent, 0)

            views.setOnClickPendingIntent(R.id.widget_layout_small, pendingMainIntent)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

}
