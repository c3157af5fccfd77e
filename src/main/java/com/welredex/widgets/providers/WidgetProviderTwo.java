/*
 * Builds a fresh RemoteViews for the widget_two layout on every update and fills it from the
 * display state held by the base provider. That state covers titles, times, icons, colours, text
 * sizes and show flags. A click on the root opens launchIntent. Each optional part (icon, Hijri
 * date, Gregorian date, chronometer) is first shown or hidden. Its text, colour and size are
 * written only when it is shown. The finished views go to AppWidgetManager, which replaces the
 * widget's whole view.
 */
package com.welredex.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import app.widget.base.BaseWidgetProvider;

import com.welredex.islamprayertime.R;

/**
 * Renders widget_two: one prayer (the current or the next, by the widget's setting) with its icon,
 * the countdown to the next prayer and the Hijri and Gregorian dates.
 */
public final class WidgetProviderTwo extends BaseWidgetProvider {
    @Override // app.widget.base.BaseWidgetProvider
    public final void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context) {
        // A new RemoteViews each time, so a view not set below keeps the layout's own value rather
        // than one from an earlier update.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_two);
        remoteViews.setOnClickPendingIntent(R.id.layout_widget_two, this.launchIntent);
        // 0 shows the current prayer and 1 the next; any other value keeps the layout's text.
        if (this.currentNextMode == 0) {
            remoteViews.setTextViewText(R.id.textview_widget_two_prayer_name, this.currentTitle);
            remoteViews.setTextViewText(R.id.textview_widget_two_prayer_time, this.currentTime);
            remoteViews.setImageViewResource(R.id.imageview_widget_two_icon, this.currentPrayerIcon);
        } else if (this.currentNextMode == 1) {
            remoteViews.setTextViewText(R.id.textview_widget_two_prayer_name, this.nextTitle);
            remoteViews.setTextViewText(R.id.textview_widget_two_prayer_time, this.nextTime);
            remoteViews.setImageViewResource(R.id.imageview_widget_two_icon, this.nextPrayerIcon);
        }
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so sizes are in dp. textSizes[2] sizes the prayer
        // name, [3] its time, and [0] the dates and the chronometer.
        remoteViews.setTextViewTextSize(R.id.textview_widget_two_prayer_name, 1, this.textSizes[2]);
        remoteViews.setTextViewTextSize(R.id.textview_widget_two_prayer_time, 1, this.textSizes[3]);
        remoteViews.setInt(R.id.textview_widget_two_prayer_name, "setTextColor", this.textColor);
        remoteViews.setInt(R.id.textview_widget_two_prayer_time, "setTextColor", this.textColor);
        remoteViews.setViewVisibility(R.id.imageview_widget_two_icon, this.showIcon ? View.VISIBLE : View.GONE);
        // Tinted with the accent colour, whichever icon resource was set above.
        remoteViews.setInt(R.id.imageview_widget_two_icon, "setColorFilter", this.accentColor);
        remoteViews.setViewVisibility(R.id.textview_widget_two_hijri_date, this.showHijriDate ? View.VISIBLE : View.GONE);
        if (this.showHijriDate) {
            remoteViews.setTextViewText(R.id.textview_widget_two_hijri_date, this.hijriDate);
            remoteViews.setInt(R.id.textview_widget_two_hijri_date, "setTextColor", this.textColor);
            remoteViews.setTextViewTextSize(R.id.textview_widget_two_hijri_date, 1, this.textSizes[0]);
        }
        remoteViews.setViewVisibility(R.id.textview_widget_two_gregorian_date, this.showGregorianDate ? View.VISIBLE : View.GONE);
        if (this.showGregorianDate) {
            remoteViews.setTextViewText(R.id.textview_widget_two_gregorian_date, this.gregorianDate);
            remoteViews.setInt(R.id.textview_widget_two_gregorian_date, "setTextColor", this.textColor);
            remoteViews.setTextViewTextSize(R.id.textview_widget_two_gregorian_date, 1, this.textSizes[0]);
        }
        remoteViews.setViewVisibility(R.id.chronometer_widget_two, this.showChronometer ? View.VISIBLE : View.GONE);
        if (this.showChronometer) {
            // The base lies chronometerBase ms ahead, so the countdown reaches zero at the next
            // prayer; zero or less leaves the base unset.
            if (this.chronometerBase > 0) {
                // Example: a chronometerBase of 5,400,000 puts the base 90 minutes after now. The
                // last argument starts the chronometer running.
                remoteViews.setChronometer(R.id.chronometer_widget_two, SystemClock.elapsedRealtime() + this.chronometerBase, null, true);
            }
            remoteViews.setInt(R.id.chronometer_widget_two, "setTextColor", this.tertiaryColor);
            remoteViews.setTextViewTextSize(R.id.chronometer_widget_two, 1, this.textSizes[0]);
        }
        // backgroundRes is a drawable resource id. layoutDirection flips the whole widget between
        // left-to-right and right-to-left in one call.
        remoteViews.setInt(R.id.layout_widget_two, "setBackgroundResource", this.backgroundRes);
        remoteViews.setInt(R.id.layout_widget_two, "setLayoutDirection", this.layoutDirection);
        // Sends the complete view for this one widget id only.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
