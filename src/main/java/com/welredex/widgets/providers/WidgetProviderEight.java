/*
 * Renders one home-screen widget instance from display state held by BaseWidgetProvider, building
 * a fresh RemoteViews on every updateWidget call and handing it to AppWidgetManager. The
 * highlighted prayer, current or next as chosen by currentNextMode, fills the large name, time and
 * icon. The location, timezone, Hijri date, Gregorian date, icon and chronometer rows are each
 * shown or collapsed by their own flag. Colours, text sizes, background and layout direction come
 * from base class fields, so the widget is restyled by changing those fields and calling
 * updateWidget again.
 */
package com.welredex.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import app.widget.base.BaseWidgetProvider;

import com.welredex.islamprayertime.R;

public final class WidgetProviderEight extends BaseWidgetProvider {
    @Override // app.widget.base.BaseWidgetProvider
    public final void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_eight);
        // Tapping anywhere on the widget root sends launchIntent.
        remoteViews.setOnClickPendingIntent(R.id.layout_widget_eight, this.launchIntent);
        remoteViews.setTextViewText(R.id.textview_widget_four_current_title, this.currentTitle);
        remoteViews.setTextViewText(R.id.textview_widget_four_current_time, this.currentTime);
        remoteViews.setTextViewText(R.id.textview_widget_four_next_title, this.nextTitle);
        remoteViews.setTextViewText(R.id.textview_widget_four_next_time, this.nextTime);
        int highlighted = this.currentNextMode;
        // Mode 0 shows the current prayer and mode 1 the next; any other value leaves the name and
        // time as the layout defines them.
        if (highlighted == 0) {
            remoteViews.setTextViewText(R.id.textview_widget_eight_prayer_name, this.currentTitle);
            remoteViews.setTextViewText(R.id.textview_widget_eight_prayer_time, this.currentTime);
            remoteViews.setImageViewResource(R.id.imageview_widget_eight_icon, this.currentPrayerIcon);
        } else if (highlighted == 1) {
            remoteViews.setTextViewText(R.id.textview_widget_eight_prayer_name, this.nextTitle);
            remoteViews.setTextViewText(R.id.textview_widget_eight_prayer_time, this.nextTime);
            remoteViews.setImageViewResource(R.id.imageview_widget_eight_icon, this.nextPrayerIcon);
        }
        remoteViews.setViewVisibility(R.id.textview_widget_eight_location, this.showLocation ? View.VISIBLE : View.GONE);
        // Text and style are pushed only when the row is visible; a hidden row keeps the layout's
        // own values.
        if (this.showLocation) {
            remoteViews.setTextViewText(R.id.textview_widget_eight_location, this.locationText);
            remoteViews.setInt(R.id.textview_widget_eight_location, "setTextColor", this.tertiaryColor);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so sizes are in dp; textSizes[0] is the small
            // size shared by the detail rows and the prayer time.
            remoteViews.setTextViewTextSize(R.id.textview_widget_eight_location, 1, this.textSizes[0]);
        }
        remoteViews.setViewVisibility(R.id.textview_widget_eight_timezone, this.showTimezone ? View.VISIBLE : View.GONE);
        if (this.showTimezone) {
            remoteViews.setTextViewText(R.id.textview_widget_eight_timezone, this.timezoneText);
            remoteViews.setInt(R.id.textview_widget_eight_timezone, "setTextColor", this.tertiaryColor);
            remoteViews.setTextViewTextSize(R.id.textview_widget_eight_timezone, 1, this.textSizes[0]);
        }
        // The shared pin icon stays visible when either the location row or the timezone row is.
        remoteViews.setViewVisibility(R.id.imageview_widget_eight_location_icon, (this.showLocation || this.showTimezone) ? View.VISIBLE : View.GONE);
        // Overrides the icon set above: mode 1 gives the next prayer icon, and every other mode,
        // including values other than 0, gives the current one.
        remoteViews.setImageViewResource(R.id.imageview_widget_eight_icon, highlighted == 1 ? this.nextPrayerIcon : this.currentPrayerIcon);
        remoteViews.setViewVisibility(R.id.imageview_widget_eight_icon, this.showIcon ? View.VISIBLE : View.GONE);
        remoteViews.setInt(R.id.imageview_widget_eight_icon, "setColorFilter", this.accentColor);
        remoteViews.setViewVisibility(R.id.textview_widget_eight_hijri_date, this.showHijriDate ? View.VISIBLE : View.GONE);
        if (this.showHijriDate) {
            remoteViews.setTextViewText(R.id.textview_widget_eight_hijri_date, this.hijriDate);
            remoteViews.setInt(R.id.textview_widget_eight_hijri_date, "setTextColor", this.tertiaryColor);
            remoteViews.setTextViewTextSize(R.id.textview_widget_eight_hijri_date, 1, this.textSizes[0]);
        }
        remoteViews.setViewVisibility(R.id.textview_widget_eight_gregorian_date, this.showGregorianDate ? View.VISIBLE : View.GONE);
        if (this.showGregorianDate) {
            remoteViews.setTextViewText(R.id.textview_widget_eight_gregorian_date, this.gregorianDate);
            remoteViews.setInt(R.id.textview_widget_eight_gregorian_date, "setTextColor", this.tertiaryColor);
            remoteViews.setTextViewTextSize(R.id.textview_widget_eight_gregorian_date, 1, this.textSizes[0]);
        }
        remoteViews.setViewVisibility(R.id.chronometer_widget_eight, this.showChronometer ? View.VISIBLE : View.GONE);
        if (this.showChronometer) {
            long base = this.chronometerBase;
            // chronometerBase is an offset from now on the elapsedRealtime clock, e.g. 600000 puts
            // the base 10 minutes ahead; a zero or negative value skips setChronometer entirely.
            if (base > 0) {
                remoteViews.setChronometer(R.id.chronometer_widget_eight, base + SystemClock.elapsedRealtime(), null, true);
            }
            remoteViews.setInt(R.id.chronometer_widget_eight, "setTextColor", this.secondaryColor);
            remoteViews.setTextViewTextSize(R.id.chronometer_widget_eight, 1, this.textSizes[3]);
        }
        remoteViews.setTextViewTextSize(R.id.textview_widget_eight_prayer_name, 1, this.textSizes[2]);
        remoteViews.setInt(R.id.textview_widget_eight_prayer_name, "setTextColor", this.primaryColor);
        remoteViews.setTextViewTextSize(R.id.textview_widget_eight_prayer_time, 1, this.textSizes[0]);
        remoteViews.setInt(R.id.textview_widget_eight_prayer_time, "setTextColor", this.tertiaryColor);
        // setInt calls these View methods by name through reflection, so each named setter must
        // take an int.
        remoteViews.setInt(R.id.layout_widget_eight, "setBackgroundResource", this.backgroundRes);
        remoteViews.setInt(R.id.layout_widget_eight, "setLayoutDirection", this.layoutDirection);
        // Replaces the widget's whole view tree with this RemoteViews, so every property has to be
        // set on each call rather than patched.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
