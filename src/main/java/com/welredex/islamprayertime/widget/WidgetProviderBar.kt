/*
 * Draws the horizontal bar widget. For every widget id it builds a RemoteViews from the widget_bar
 * layout and fills in the Hijri date and six rows of prayer titles and times. The rows come from
 * the inherited prayerSchedule(), and the result is pushed through AppWidgetManager. The inherited
 * currentPrayerIndex picks which time is tinted with the theme colour, and a tap on any instance
 * opens MainActivity. theme(), hijriDate and the schedule all come from BaseWidgetProvider, so
 * they must be ready before updateWidgets runs.
 */
package com.welredex.islamprayertime.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.widget.RemoteViews
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity

class WidgetProviderBar : BaseWidgetProvider() {
    /**
     * Called with the ids to redraw, and an empty array does nothing. Each id gets its own freshly
     * built RemoteViews, so every field must be set again on every pass.
     */
    override fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.d("Widgets", "WidgetProviderBar onUpdate")

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_bar)
            // RemoteViews.setInt calls the named setter on the real view when the host applies the
            // update. Here that setter gives the date label the theme's background drawable.
            views.setInt(R.id.widget_bar_hijri_date, "setBackgroundResource", theme().backgroundRes)
            views.setTextViewText(R.id.widget_bar_hijri_date, hijriDate)

            // The current prayer's time is shown in the theme colour, the others in white
            views.setTextViewText(R.id.widget_bar_fajr_title, prayerSchedule()!!.getTitle(0))
            views.setTextViewText(R.id.widget_bar_fajr, prayerSchedule()!!.getTime(0))
            // currentPrayerIndex is one ahead of the schedule index. Schedule entry 0 is
            // highlighted when currentPrayerIndex is 1, entry 1 when it is 2, and so on.
            if (currentPrayerIndex == 1) {
                views.setTextColor(R.id.widget_bar_fajr, theme().textColor)
            } else {
                views.setTextColor(R.id.widget_bar_fajr, Color.WHITE)
            }

            views.setTextViewText(R.id.widget_bar_sunrise_title, prayerSchedule()!!.getTitle(1))
            views.setTextViewText(R.id.widget_bar_sunrise, prayerSchedule()!!.getTime(1))
            if (currentPrayerIndex == 2) {
                views.setTextColor(R.id.widget_bar_sunrise, theme().textColor)
            } else {
                views.setTextColor(R.id.widget_bar_sunrise, Color.WHITE)
            }

            views.setTextViewText(R.id.widget_bar_dhuhr_title, prayerSchedule()!!.getTitle(2))
            views.setTextViewText(R.id.widget_bar_dhuhr, prayerSchedule()!!.getTime(2))
            if (currentPrayerIndex == 3) {
                views.setTextColor(R.id.widget_bar_dhuhr, theme().textColor)
            } else {
                views.setTextColor(R.id.widget_bar_dhuhr, Color.WHITE)
            }

            views.setTextViewText(R.id.widget_bar_asr_title, prayerSchedule()!!.getTitle(3))
            views.setTextViewText(R.id.widget_bar_asr, prayerSchedule()!!.getTime(3))
            if (currentPrayerIndex == 4) {
                views.setTextColor(R.id.widget_bar_asr, theme().textColor)
            } else {
                views.setTextColor(R.id.widget_bar_asr, Color.WHITE)
            }

            // Schedule entry 4 is not shown in this layout. Maghrib uses entry 5 and is
            // highlighted at currentPrayerIndex 6, and isha uses entry 6 at 7. A
            // currentPrayerIndex of 5, or any value outside 1–4, 6 and 7, leaves all six times
            // white.
            views.setTextViewText(R.id.widget_bar_maghrib, prayerSchedule()!!.getTime(5))
            views.setTextViewText(R.id.widget_bar_maghrib_title, prayerSchedule()!!.getTitle(5))
            if (currentPrayerIndex == 6) {
                views.setTextColor(R.id.widget_bar_maghrib, theme().textColor)
            } else {
                views.setTextColor(R.id.widget_bar_maghrib, Color.WHITE)
            }

            views.setTextViewText(R.id.widget_bar_isha, prayerSchedule()!!.getTime(6))
            views.setTextViewText(R.id.widget_bar_isha_title, prayerSchedule()!!.getTitle(6))
            if (currentPrayerIndex == 7) {
                views.setTextColor(R.id.widget_bar_isha, theme().textColor)
            } else {
                views.setTextColor(R.id.widget_bar_isha, Color.WHITE)
            }

            // NEW_TASK lets the activity start from outside an activity context. SINGLE_TOP reuses
            // MainActivity if it is already on top instead of stacking another copy.
            val mainIntent = Intent(context, MainActivity::class.java).apply {
                flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            val pendingMainIntent = PendingIntent.getActivity(context, 0, mainIntent, 0)

            views.setOnClickPendingIntent(R.id.widget_layout_bar, pendingMainIntent)
            // Replaces the widget's content for this id with the RemoteViews just built. Any field
            // not set above is left to the layout's defaults.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

}
