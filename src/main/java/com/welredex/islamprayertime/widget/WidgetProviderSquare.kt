/*
 * Draws the square widget, a fuller list than the bar widget. For every id it fills the Hijri date
 * and up to eight prayer rows from the inherited prayerSchedule(), and tints the current one with
 * the theme colour. Rows for schedule entries 1, 3, 4, 6 and 8 are hidden when
 * getPrayer(i).isEnabled() is false, while entries 0, 2 and 5 are always shown. Each id gets a
 * fresh RemoteViews with every optional row's visibility set on both branches. AppWidgetManager
 * then applies it, and a tap opens MainActivity.
 */
package com.welredex.islamprayertime.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity

class WidgetProviderSquare : BaseWidgetProvider() {
    /**
     * Every prayerSchedule()!! call throws if the schedule is null, so the schedule must be loaded
     * before this runs.
     */
    override fun updateWidgets(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        Log.d("Widgets", "WidgetProviderSquare onUpdate")

        for (appWidgetId in appWidgetIds) {
            val views = RemoteViews(context.packageName, R.layout.widget_square)
            views.setInt(R.id.widget_square_hijri_date, "setBackgroundResource", theme().backgroundRes)
            views.setTextViewText(R.id.widget_square_hijri_date, hijriDate)

            // The current prayer's time is shown in the theme colour, the others in white
            views.setTextViewText(R.id.widget_square_fajr_title, prayerSchedule()!!.getTitle(0))
            views.setTextViewText(R.id.widget_square_fajr, prayerSchedule()!!.getTime(0))
            // Highlighting uses the schedule index plus one: entry 0 matches currentPrayerIndex 1,
            // and entry 8 matches 9. When nothing matches, every time stays white.
            if (currentPrayerIndex == 1) {
                views.setTextColor(R.id.widget_square_fajr, theme().textColor)
            } else {
                views.setTextColor(R.id.widget_square_fajr, Color.WHITE)
            }

            // Optional rows are hidden when disabled
            if (prayerSchedule()!!.getPrayer(1).isEnabled()) {
                views.setTextViewText(R.id.widget_square_sunrise, prayerSchedule()!!.getTime(1))
                views.setTextViewText(R.id.widget_square_sunrise_title, prayerSchedule()!!.getTitle(1))
                // Setting VISIBLE explicitly brings back a row that an earlier update hid, once
                // that prayer is enabled again.
                views.setViewVisibility(R.id.widget_square_sunrise_layout, View.VISIBLE)
                if (currentPrayerIndex == 2) {
                    views.setTextColor(R.id.widget_square_sunrise, theme().textColor)
                } else {
                    views.setTextColor(R.id.widget_square_sunrise, Color.WHITE)
                }
            } else {
                // GONE rather than INVISIBLE, so the hidden row takes no space and the rows below
                // it move up.
                views.setViewVisibility(R.id.widget_square_sunrise_layout, View.GONE)
            }

            views.setTextViewText(R.id.widget_square_dhuhr_title, prayerSchedule()!!.getTitle(2))
            views.setTextViewText(R.id.widget_square_dhuhr, prayerSchedule()!!.getTime(2))
            if (currentPrayerIndex == 3) {
                views.setTextColor(R.id.widget_square_dhuhr, theme().textColor)
            } else {
                views.setTextColor(R.id.widget_square_dhuhr, Color.WHITE)
            }

            if (prayerSchedule()!!.getPrayer(3).isEnabled()) {
                views.setTextViewText(R.id.widget_square_asr, prayerSchedule()!!.getTime(3))
                views.setTextViewText(R.id.widget_square_asr_title, prayerSchedule()!!.getTitle(3))
                views.setViewVisibility(R.id.widget_square_asr_layout, View.VISIBLE)
                if (currentPrayerIndex == 4) {
                    views.setTextColor(R.id.widget_square_asr, theme().textColor)
                } else {
                    views.setTextColor(R.id.widget_square_asr, Color.WHITE)
                }
            } else {
                views.setViewVisibility(R.id.widget_square_asr_layout, View.GONE)
            }

            // Entry 4 appears only in this widget, as the sunset row highlighted at
            // currentPrayerIndex 5; the bar widget skips it.
            if (prayerSchedule()!!.getPrayer(4).isEnabled()) {
                views.setTextViewText(R.id.widget_square_sunset, prayerSchedule()!!.getTime(4))
                views.setTextViewText(R.id.widget_square_sunset_title, prayerSchedule()!!.getTitle(4))
                views.setViewVisibility(R.id.widget_square_sunset_layout, View.VISIBLE)
                if (currentPrayerIndex == 5) {
                    views.setTextColor(R.id.widget_square_sunset, theme().textColor)
                } else {
                    views.setTextColor(R.id.widget_square_sunset, Color.WHITE)
                }
            } else {
                views.setViewVisibility(R.id.widget_square_sunset_layout, View.GONE)
            }

            // Entry 5 has no isEnabled() check, so the maghrib row is always shown.
            views.setTextViewText(R.id.widget_square_maghrib, prayerSchedule()!!.getTime(5))
            views.setTextViewText(R.id.widget_square_maghrib_title, prayerSchedule()!!.getTitle(5))
            if (currentPrayerIndex == 6) {
                views.setTextColor(R.id.widget_square_maghrib, theme().textColor)
            } else {
                views.setTextColor(R.id.widget_square_maghrib, Color.WHITE)
            }

            if (prayerSchedule()!!.getPrayer(6).isEnabled()) {
                // These ?. reads could only yield null text if the schedule were null, which the
                // !! check just above already rules out.
                views.setTextViewText(R.id.widget_square_isha, prayerSchedule()?.getTime(6))
                views.setTextViewText(R.id.widget_square_isha_title,
                    prayerSchedule()?.getTitle(6)
                )
                views.setViewVisibility(R.id.widget_square_isha_layout, View.VISIBLE)
                if (currentPrayerIndex == 7) {
                    views.setTextColor(R.id.widget_square_isha, theme().textColor)
                } else {
                    views.setTextColor(R.id.widget_square_isha, Color.WHITE)
                }
            } else {
                views.setViewVisibility(R.id.widget_square_isha_layout, View.GONE)
            }

            // Schedule entry 7 is never shown here. The last row uses entry 8 and is highlighted
            // at currentPrayerIndex 9.
            if (prayerSchedule()!!.getPrayer(8).isEnabled()) {
                views.setTextViewText(R.id.widget_square_midnight, prayerSchedule()!!.getTime(8))
                views.setTextViewText(R.id.widget_square_midnight_title, prayerSchedule()!!.getTitle(8))
                views.setViewVisibility(R.id.widget_square_midnight_layout, View.VISIBLE)
                if (currentPrayerIndex == 9) {
                    views.setTextColor(R.id.widget_square_midnight, theme().textColor)
                } else {
                    views.setTextColor(R.id.widget_square_midnight, Color.WHITE)
                }
            } else {
                views.setViewVisibility(R.id.widget_square_midnight_layout, View.GONE)
            }

            // As in the bar widget, NEW_TASK allows the start from outside an activity and
            // SINGLE_TOP avoids stacking a second MainActivity.
            val mainIntent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            val pendingMainIntent = PendingIntent.getActivity(context, 0, mainIntent, 0)

            views.setOnClickPendingIntent(R.id.widget_layout_square, pendingMainIntent)
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

}
