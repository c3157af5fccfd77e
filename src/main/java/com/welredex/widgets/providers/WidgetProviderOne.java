/*
 * Builds the single-prayer widget from the widget_one layout, showing either the current or the
 * next prayer's name, time and icon depending on currentNextMode. It then applies text size,
 * colors, background, layout direction and icon visibility from fields inherited from
 * BaseWidgetProvider, and pushes the result to the AppWidgetManager for appWidgetId.
 */
package com.welredex.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.welredex.islamprayertime.R;

import app.widget.base.BaseWidgetProvider;

import kotlin.jvm.internal.Intrinsics;

public final class WidgetProviderOne extends BaseWidgetProvider {
   @Override
   public final void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context) {
      Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
      // A fresh RemoteViews is built on every call, so every setting below must be applied again
      // each time rather than relying on an earlier update.
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_one);
      views.setOnClickPendingIntent(R.id.layout_widget_one, launchIntent);
      // Mode 0 shows the current prayer and mode 1 the next. Any other value sets no name, time or
      // icon, so those views keep whatever the widget_one layout holds.
      switch(currentNextMode) {
      case 0:
         views.setTextViewText(R.id.textview_widget_one_prayer_name, currentTitle);
         views.setTextViewText(R.id.textview_widget_one_prayer_time, currentTime);
         views.setImageViewResource(R.id.imageview_widget_one_icon, currentPrayerIcon);
         break;
      case 1:
         views.setTextViewText(R.id.textview_widget_one_prayer_name, nextTitle);
         views.setTextViewText(R.id.textview_widget_one_prayer_time, nextTime);
         views.setImageViewResource(R.id.imageview_widget_one_icon, nextPrayerIcon);
      }

      // Unit 1 is dp. This widget sizes its text from textSizes[1], not textSizes[0].
      views.setTextViewTextSize(R.id.textview_widget_one_prayer_name, 1, textSizes[1]);
      views.setTextViewTextSize(R.id.textview_widget_one_prayer_time, 1, textSizes[1]);
      views.setInt(R.id.layout_widget_one, "setBackgroundResource", backgroundRes);
      views.setInt(R.id.imageview_widget_one_icon, "setColorFilter", accentColor);
      views.setInt(R.id.textview_widget_one_prayer_name, "setTextColor", textColor);
      views.setInt(R.id.layout_widget_one, "setLayoutDirection", layoutDirection);
      views.setInt(R.id.textview_widget_one_prayer_time, "setTextColor", textColor);
      // 0 is View.VISIBLE and 8 is View.GONE, so a hidden icon frees its space.
      int iconVisibility = this.showIcon ? 0 : 8;
      views.setViewVisibility(R.id.imageview_widget_one_icon, iconVisibility);
      // Nothing reaches the screen until this call hands the finished views to the host for this
      // appWidgetId.
      appWidgetManager.updateAppWidget(appWidgetId, views);
   }
}
