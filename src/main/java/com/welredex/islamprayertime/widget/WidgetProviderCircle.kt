/*
 * Draws the circular widget. The background is a bitmap built by CircleBitmap from the theme
 * colour and the schedule's progress() value. Around it sit text for the start and end names and
 * times, plus a live countdown to the end. All values come from BaseWidgetProvider members, and
 * each widget id receives its own RemoteViews before AppWidgetManager applies it.
 */
package com.welredex.islamprayertime.widget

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

class WidgetProviderCircle : BaseWidgetProvider() {
    override fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.d("Widgets", "WidgetProviderCircle onUpdate")

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_circle)
            // The bitmap is rebuilt on every update, so the drawn progress only changes when the
            // widget is redrawn. Each prayerSchedule()!! call throws if the schedule is null.
            views.setImageViewBitmap(R.id.widget_circle_background, CircleBitmap(context, theme().textColor, prayerSchedule()!!.progress(),
                170
            ).bitmap)

            views.setTextViewText(R.id.widget_circle_start_name, startName)
            views.setTextViewText(R.id.widget_circle_start_time, startTime)

            views.setTextViewText(R.id.widget_circle_end_name, endName)

            // Below API 24 the chronometer is hidden. Otherwise its base is remainingMillis ahead
            // on the elapsedRealtime clock. For example, 90000 ms left gives a base 90 s in the
            // future, so the view ticks by itself between updates and reaches zero as the end
            // arrives.
            if (Build.VERSION.SDK_INT < 24) {
                views.setViewVisibility(R.id.chronometer_circle_remaining_time, View.INVISIBLE)
            } else {
                views.setChronometer(R.id.chronometer_circle_remaining_time, SystemClock.elapsedRealtime() + remainingMillis, null, true)
            }

            views.setTextViewText(R.id.widget_circle_end_time, endTime)
            // Only the end time takes the theme colour; the start texts keep the layout's styling.
            views.setTextColor(R.id.widget_circle_end_time, theme().textColor)

            val mainIntent = Intent(context, MainActivity::class.java)
            val pendingMainIntent = PendingIntent.getActivity(context, 0, mainIntent, 0)

            views.setOnClickPendingIntent(R.id.widget_layout_circle, pendingMainIntent)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

}
