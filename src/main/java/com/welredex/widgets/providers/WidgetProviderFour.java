/*
 * Builds the display for one instance of a prayer-time home-screen widget and hands it to the
 * AppWidgetManager. updateWidget fills the widget_four layout with the current and next prayer
 * names and times, plus a progress bar drawn as a bitmap. It shows or hides the location, Hijri
 * date, Gregorian date and countdown rows according to flags from BaseWidgetProvider. Colours,
 * text sizes, background and layout direction are read from inherited fields as they stand at call
 * time. Nothing reaches the screen until the final updateAppWidget call.
 */
package com.welredex.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.welredex.islamprayertime.R;

import app.graphics.RoundedBarView;
import app.widget.base.BaseWidgetProvider;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetProviderFour extends BaseWidgetProvider {
   @Override
   public final void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context) {
      // A null manager throws here, before any view work is done.
      Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_four);
      // A tap anywhere on the root layout fires launchIntent.
      views.setOnClickPendingIntent(R.id.layout_widget_four, launchIntent);
      // RemoteViews cannot carry a custom view, so the bar is rendered off screen with the two
      // gradient colours and the current progress. Only the resulting bitmap is sent to the host.
      RoundedBarView bar = new RoundedBarView(context,
            backgroundGradient.getFirst(),
            backgroundGradient.getSecond(),
            getPrayerTimes().getProgress());
      views.setImageViewBitmap(R.id.imageview_widget_four_progress_bar, bar.getBitmap());
      views.setTextViewText(R.id.textview_widget_four_current_title, currentTitle);
      views.setTextViewText(R.id.textview_widget_four_current_time, currentTime);
      views.setTextViewText(R.id.textview_widget_four_next_title, nextTitle);
      views.setTextViewText(R.id.textview_widget_four_next_time, nextTime);
      views.setImageViewResource(R.id.imageview_widget_four_icon, currentPrayerIcon);
      // GONE also gives up the icon's space in the layout.
      views.setViewVisibility(R.id.imageview_widget_four_icon, this.showIcon ? View.VISIBLE : View.GONE);
      views.setInt(R.id.imageview_widget_four_icon, "setColorFilter", accentColor);
      // The location text and its pin icon share one flag, so they always appear or vanish
      // together.
      views.setViewVisibility(R.id.textview_widget_four_location, showLocation ? View.VISIBLE : View.GONE);
      views.setViewVisibility(R.id.imageview_widget_four_location_icon, showLocation ? View.VISIBLE : View.GONE);
      if (showLocation) {
         views.setTextViewText(R.id.textview_widget_four_location, locationText);
         views.setInt(R.id.textview_widget_four_location, "setTextColor", primaryColor);
         // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so textSizes holds dp values. Index 0 serves
         // most text, and only the chronometer uses index 3.
         views.setTextViewTextSize(R.id.textview_widget_four_location, 1, textSizes[0]);
      }

      views.setViewVisibility(R.id.textview_widget_four_hijri_date, showHijriDate ? View.VISIBLE : View.GONE);
      if (showHijriDate) {
         views.setTextViewText(R.id.textview_widget_four_hijri_date, hijriDate);
         views.setInt(R.id.textview_widget_four_hijri_date, "setTextColor", primaryColor);
         views.setTextViewTextSize(R.id.textview_widget_four_hijri_date, 1, textSizes[0]);
      }

      views.setViewVisibility(R.id.textview_widget_four_gregorian_date, showGregorianDate ? View.VISIBLE : View.GONE);
      if (showGregorianDate) {
         views.setTextViewText(R.id.textview_widget_four_gregorian_date, gregorianDate);
         views.setInt(R.id.textview_widget_four_gregorian_date, "setTextColor", primaryColor);
         views.setTextViewTextSize(R.id.textview_widget_four_gregorian_date, 1, textSizes[0]);
      }

      views.setViewVisibility(R.id.chronometer_widget_four, showChronometer ? View.VISIBLE : View.GONE);
      if (showChronometer) {
         // The base is chronometerBase milliseconds ahead of elapsedRealtime, the clock the chronometer
         // counts against. For example, a chronometerBase of 90000 puts the base 90 s from now. A value
         // of zero or less leaves the chronometer unset, so it shows its layout default.
         if (chronometerBase > 0L) {
            // A null format keeps the chronometer's default display. Passing true starts it, so
            // the host keeps it ticking without further widget updates.
            views.setChronometer(R.id.chronometer_widget_four,
                  SystemClock.elapsedRealtime() + chronometerBase, null, true);
         }

         views.setInt(R.id.chronometer_widget_four, "setTextColor", secondaryColor);
         views.setTextViewTextSize(R.id.chronometer_widget_four, 1, textSizes[3]);
      }

      // These sizes and colours are applied whatever the visibility flags say, so the fixed rows
      // look the same on every update.
      views.setTextViewTextSize(R.id.textview_widget_four_current_title, 1, textSizes[0]);
      views.setTextViewTextSize(R.id.textview_widget_four_current_time, 1, textSizes[0]);
      views.setTextViewTextSize(R.id.textview_widget_four_next_title, 1, textSizes[0]);
      views.setTextViewTextSize(R.id.textview_widget_four_next_time, 1, textSizes[0]);
      views.setInt(R.id.imageview_widget_four_clock_icon, "setColorFilter", primaryColor);
      views.setInt(R.id.textview_widget_four_current_title, "setTextColor", primaryColor);
      views.setInt(R.id.textview_widget_four_current_bullet, "setTextColor", accentColor);
      views.setInt(R.id.textview_widget_four_current_time, "setTextColor", secondaryColor);
      views.setInt(R.id.textview_widget_four_next_title, "setTextColor", primaryColor);
      views.setInt(R.id.textview_widget_four_next_bullet, "setTextColor", accentColor);
      views.setInt(R.id.textview_widget_four_next_time, "setTextColor", secondaryColor);
      views.setInt(R.id.layout_widget_four, "setBackgroundResource", backgroundRes);
      // layoutDirection lets the whole layout flip for right-to-left locales.
      views.setInt(R.id.layout_widget_four, "setLayoutDirection", layoutDirection);
      views.setTextViewTextSize(R.id.textclock_widget_four, 1, textSizes[0]);
      views.setInt(R.id.textclock_widget_four, "setTextColor", primaryColor);
      // This replaces the widget's previous views with this freshly built set, so any setting
      // skipped above falls back to the layout XML.
      appWidgetManager.updateAppWidget(appWidgetId, views);
   }
}
