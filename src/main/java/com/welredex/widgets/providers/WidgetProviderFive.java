/*
 * Renders a widget instance showing the current and next prayer beside a circular progress ring,
 * using display state held by BaseWidgetProvider. CircleProgressView draws the ring into a bitmap
 * from the accent colour, the second colour of backgroundGradient and the prayer times' progress,
 * and the bitmap is set on an ImageView. The chronometer, Gregorian date, prayer icon and text
 * clock are each shown or collapsed by their own flag. The finished RemoteViews replaces the
 * widget's views through AppWidgetManager.
 */
package com.welredex.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import app.graphics.CircleProgressView;
import app.widget.base.BaseWidgetProvider;

import com.welredex.islamprayertime.R;

public final class WidgetProviderFive extends BaseWidgetProvider {
    @Override // app.widget.base.BaseWidgetProvider
    public final void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_five);
        remoteViews.setOnClickPendingIntent(R.id.layout_widget_five, this.launchIntent);
        // RemoteViews can carry only a limited set of framework views, so the custom ring is
        // rendered here and sent as a bitmap rather than as a view.
        CircleProgressView circleProgressView = new CircleProgressView(context, this.accentColor, this.backgroundGradient.getSecond(), getPrayerTimes().getProgress());
        remoteViews.setImageViewBitmap(R.id.imageview_widget_five_circle, circleProgressView.getBitmap());
        remoteViews.setTextViewText(R.id.textview_widget_five_current_title, this.currentTitle);
        remoteViews.setTextViewText(R.id.textview_widget_five_current_time, this.currentTime);
        remoteViews.setTextViewText(R.id.textview_widget_five_next_title, this.nextTitle);
        remoteViews.setTextViewText(R.id.textview_widget_five_next_time, this.nextTime);
        // All four title and time texts share textSizes[1], in dp because unit 1 is
        // COMPLEX_UNIT_DIP.
        remoteViews.setTextViewTextSize(R.id.textview_widget_five_current_title, 1, this.textSizes[1]);
        remoteViews.setTextViewTextSize(R.id.textview_widget_five_current_time, 1, this.textSizes[1]);
        remoteViews.setTextViewTextSize(R.id.textview_widget_five_next_title, 1, this.textSizes[1]);
        remoteViews.setTextViewTextSize(R.id.textview_widget_five_next_time, 1, this.textSizes[1]);
        // Next-prayer texts use primaryColor and current-prayer texts use secondaryColor, with
        // both bullets in accentColor.
        remoteViews.setInt(R.id.textview_widget_five_next_title, "setTextColor", this.primaryColor);
        remoteViews.setInt(R.id.textview_widget_five_current_bullet, "setTextColor", this.accentColor);
        remoteViews.setInt(R.id.textview_widget_five_next_time, "setTextColor", this.primaryColor);
        remoteViews.setInt(R.id.textview_widget_five_current_title, "setTextColor", this.secondaryColor);
        remoteViews.setInt(R.id.textview_widget_five_next_bullet, "setTextColor", this.accentColor);
        remoteViews.setInt(R.id.textview_widget_five_current_time, "setTextColor", this.secondaryColor);
        remoteViews.setInt(R.id.layout_widget_five, "setLayoutDirection", this.layoutDirection);
        // The base is an offset added to elapsedRealtime; zero or less skips setChronometer, but
        // the colour, size and visibility below are still applied.
        if (this.chronometerBase > 0) {
            remoteViews.setChronometer(R.id.chronometer_widget_five, this.chronometerBase + SystemClock.elapsedRealtime(), null, true);
        }
        remoteViews.setInt(R.id.chronometer_widget_five, "setTextColor", this.tertiaryColor);
        remoteViews.setTextViewTextSize(R.id.chronometer_widget_five, 1, this.textSizes[1]);
        remoteViews.setViewVisibility(R.id.chronometer_widget_five, this.showChronometer ? View.VISIBLE : View.GONE);
        // Each optional row sets its visibility in both branches, so the result does not depend on
        // the layout's default visibility.
        if (this.showGregorianDate) {
            remoteViews.setTextViewText(R.id.textview_widget_five_date, this.gregorianDate);
            remoteViews.setTextColor(R.id.textview_widget_five_date, this.tertiaryColor);
            remoteViews.setTextViewTextSize(R.id.textview_widget_five_date, 1, this.textSizes[0]);
            remoteViews.setViewVisibility(R.id.textview_widget_five_date, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.textview_widget_five_date, View.GONE);
        }
        if (this.showIcon) {
            // Only the current prayer's icon is used here; this widget has no currentNextMode
            // check.
            remoteViews.setImageViewResource(R.id.imageview_widget_five_icon, this.currentPrayerIcon);
            remoteViews.setInt(R.id.imageview_widget_five_icon, "setColorFilter", this.accentColor);
            remoteViews.setViewVisibility(R.id.imageview_widget_five_icon, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.imageview_widget_five_icon, View.GONE);
        }
        if (this.showClock) {
            remoteViews.setViewVisibility(R.id.textclock_widget_five, View.VISIBLE);
            remoteViews.setTextViewTextSize(R.id.textclock_widget_five, 1, this.textSizes[2]);
            // A text clock keeps its own time, so only its size and colour are set.
            remoteViews.setTextColor(R.id.textclock_widget_five, this.secondaryColor);
        } else {
            remoteViews.setViewVisibility(R.id.textclock_widget_five, View.GONE);
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
