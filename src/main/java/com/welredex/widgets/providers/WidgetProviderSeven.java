/*
 * Builds a six-row prayer table from widget_seven, with rows for fajr, sunrise, dhuhr, asr,
 * maghrib and isha. Each row first gets its time from the shared prayer times and a plain style:
 * textSizes[1], secondaryColor text, a cleared background and an accent-tinted icon. After all
 * rows are reset, the row matching currentPrayer is recolored with highlightColor and given
 * highlightBackground, so at most one row stands out. The reset has to come before the highlight
 * because both write the same view properties, and within a RemoteViews the later action wins. The
 * finished views are then pushed to the AppWidgetManager.
 */
package com.welredex.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.google.android.gms.internal.ads.PrayerTimeViews;
import com.welredex.islamprayertime.R;

import app.widget.base.BaseWidgetProvider;

import kotlin.jvm.internal.Intrinsics;

import app.model.Prayer;

public final class WidgetProviderSeven extends BaseWidgetProvider {
   @Override
   public final void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context) {
      Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
      // The table is rebuilt from a new RemoteViews on each update. Because every row is reset
      // explicitly, the style of each row does not depend on which row was highlighted last time.
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_seven);
      views.setOnClickPendingIntent(R.id.layout_widget_seven, launchIntent);
      views.setInt(R.id.layout_widget_seven, "setBackgroundResource", backgroundRes);
      views.setInt(R.id.layout_widget_seven, "setLayoutDirection", layoutDirection);
      // Each row follows the same steps. PrayerTimeViews.setPrayerTime is passed the prayer times,
      // the Prayer for that row and the row's time view id. Then come sizes, colors, the
      // background reset and the icon tint. getPrayerTimes() is called once per row.
      PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.FAJR, views, R.id.textview_widget_seven_fajr_time);
      // Unit 1 is dp. Every title and time in this table uses textSizes[1], the same slot as the
      // single-prayer widget.
      views.setTextViewTextSize(R.id.textview_widget_seven_fajr_title, 1, textSizes[1]);
      views.setTextViewTextSize(R.id.textview_widget_seven_fajr_time, 1, textSizes[1]);
      views.setInt(R.id.textview_widget_seven_fajr_title, "setTextColor", secondaryColor);
      views.setInt(R.id.textview_widget_seven_fajr_time, "setTextColor", secondaryColor);
      // Resource 0 clears the row background. Only the current row gets highlightBackground below.
      views.setInt(R.id.layout_widget_seven_fajr, "setBackgroundResource", 0);
      views.setInt(R.id.imageview_widget_seven_fajr_icon, "setColorFilter", accentColor);
      PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.SUNRISE, views, R.id.textview_widget_seven_sunrise_time);
      views.setTextViewTextSize(R.id.textview_widget_seven_sunrise_title, 1, textSizes[1]);
      views.setTextViewTextSize(R.id.textview_widget_seven_sunrise_time, 1, textSizes[1]);
      views.setInt(R.id.textview_widget_seven_sunrise_title, "setTextColor", secondaryColor);
      views.setInt(R.id.textview_widget_seven_sunrise_time, "setTextColor", secondaryColor);
      views.setInt(R.id.layout_widget_seven_sunrise, "setBackgroundResource", 0);
      views.setInt(R.id.imageview_widget_seven_sunrise_icon, "setColorFilter", accentColor);
      // Only the dhuhr row takes its title from a field; the other titles keep their layout text.
      // Prayer.ZUHR feeds this row.
      views.setTextViewText(R.id.textview_widget_seven_dhuhr_title, dhuhrTitle);
      // The dhuhr title text was just set from dhuhrTitle, so the size and color calls that follow
      // style that text.
      PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.ZUHR, views, R.id.textview_widget_seven_dhuhr_time);
      views.setTextViewTextSize(R.id.textview_widget_seven_dhuhr_title, 1, textSizes[1]);
      views.setTextViewTextSize(R.id.textview_widget_seven_dhuhr_time, 1, textSizes[1]);
      views.setInt(R.id.textview_widget_seven_dhuhr_title, "setTextColor", secondaryColor);
      views.setInt(R.id.textview_widget_seven_dhuhr_time, "setTextColor", secondaryColor);
      views.setInt(R.id.layout_widget_seven_dhuhr, "setBackgroundResource", 0);
      views.setInt(R.id.imageview_widget_seven_dhuhr_icon, "setColorFilter", accentColor);
      PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.ASR, views, R.id.textview_widget_seven_asr_time);
      views.setTextViewTextSize(R.id.textview_widget_seven_asr_title, 1, textSizes[1]);
      views.setTextViewTextSize(R.id.textview_widget_seven_asr_time, 1, textSizes[1]);
      views.setInt(R.id.textview_widget_seven_asr_title, "setTextColor", secondaryColor);
      views.setInt(R.id.textview_widget_seven_asr_time, "setTextColor", secondaryColor);
      views.setInt(R.id.layout_widget_seven_asr, "setBackgroundResource", 0);
      views.setInt(R.id.imageview_widget_seven_asr_icon, "setColorFilter", accentColor);
      PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.MAGHRIB, views, R.id.textview_widget_seven_maghrib_time);
      views.setTextViewTextSize(R.id.textview_widget_seven_maghrib_title, 1, textSizes[1]);
      views.setTextViewTextSize(R.id.textview_widget_seven_maghrib_time, 1, textSizes[1]);
      views.setInt(R.id.textview_widget_seven_maghrib_title, "setTextColor", secondaryColor);
      views.setInt(R.id.textview_widget_seven_maghrib_time, "setTextColor", secondaryColor);
      views.setInt(R.id.layout_widget_seven_maghrib, "setBackgroundResource", 0);
      views.setInt(R.id.imageview_widget_seven_maghrib_icon, "setColorFilter", accentColor);
      PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.ISHA, views, R.id.textview_widget_seven_isha_time);
      views.setTextViewTextSize(R.id.textview_widget_seven_isha_title, 1, textSizes[1]);
      views.setTextViewTextSize(R.id.textview_widget_seven_isha_time, 1, textSizes[1]);
      views.setInt(R.id.textview_widget_seven_isha_title, "setTextColor", secondaryColor);
      views.setInt(R.id.textview_widget_seven_isha_time, "setTextColor", secondaryColor);
      // Starts on the isha row. It is only read when a case below sets titleViewId, and every such
      // case also sets this.
      int backgroundId = R.id.layout_widget_seven_isha;
      // The isha row is reset like the others, even though backgroundId already points at it. The
      // highlight below overrides this only when isha is the current prayer.
      views.setInt(R.id.layout_widget_seven_isha, "setBackgroundResource", 0);
      views.setInt(R.id.imageview_widget_seven_isha_icon, "setColorFilter", accentColor);
      // Zero means no row was picked. Generated view ids are positive, so the check below can rely
      // on titleViewId alone.
      int timeViewId = 0;
      int titleViewId = 0;
      int iconViewId = 0;
      // Pick the views of the current prayer's row so it can be highlighted.
      if (currentPrayer != null) {
         // For example, with currentPrayer ASR, the asr case sets all four ids. The block below
         // then turns the asr title and time highlightColor, replaces its cleared background with
         // highlightBackground and tints its icon highlightColor, overriding the plain style set
         // earlier for that row only.
         switch(currentPrayer) {
         // A prayer with no row here leaves every id at 0, so nothing is highlighted; a null
         // currentPrayer never reaches the switch.
         default:
            break;
         case FAJR:
            iconViewId = R.id.imageview_widget_seven_fajr_icon;
            titleViewId = R.id.textview_widget_seven_fajr_title;
            timeViewId = R.id.textview_widget_seven_fajr_time;
            backgroundId = R.id.layout_widget_seven_fajr;
            break;
         case SUNRISE:
            iconViewId = R.id.imageview_widget_seven_sunrise_icon;
            titleViewId = R.id.textview_widget_seven_sunrise_title;
            timeViewId = R.id.textview_widget_seven_sunrise_time;
            backgroundId = R.id.layout_widget_seven_sunrise;
            break;
         case ZUHR:
            iconViewId = R.id.imageview_widget_seven_dhuhr_icon;
            titleViewId = R.id.textview_widget_seven_dhuhr_title;
            timeViewId = R.id.textview_widget_seven_dhuhr_time;
            backgroundId = R.id.layout_widget_seven_dhuhr;
            break;
         case ASR:
            iconViewId = R.id.imageview_widget_seven_asr_icon;
            titleViewId = R.id.textview_widget_seven_asr_title;
            timeViewId = R.id.textview_widget_seven_asr_time;
            backgroundId = R.id.layout_widget_seven_asr;
            break;
         case MAGHRIB:
            iconViewId = R.id.imageview_widget_seven_maghrib_icon;
            titleViewId = R.id.textview_widget_seven_maghrib_title;
            timeViewId = R.id.textview_widget_seven_maghrib_time;
            backgroundId = R.id.layout_widget_seven_maghrib;
            break;
         case ISHA:
            iconViewId = R.id.imageview_widget_seven_isha_icon;
            titleViewId = R.id.textview_widget_seven_isha_title;
            timeViewId = R.id.textview_widget_seven_isha_time;
            backgroundId = R.id.layout_widget_seven_isha;
         }
      }

      // Each case sets all four ids together, so testing the title id also covers the time, icon
      // and background.
      if (titleViewId > 0) {
         // These setTextColor calls write the same property as the earlier setInt "setTextColor"
         // calls. Because they come later, the highlight color replaces secondaryColor.
         views.setTextColor(titleViewId, highlightColor);
         views.setTextColor(timeViewId, highlightColor);
         // This replaces the 0 set during the reset. The other five rows keep no background
         // resource.
         views.setInt(backgroundId, "setBackgroundResource", highlightBackground);
         views.setInt(iconViewId, "setColorFilter", highlightColor);
      }

      // Sends the full table, with at most one highlighted row, to the host for appWidgetId.
      appWidgetManager.updateAppWidget(appWidgetId, views);
   }
}
