/*
 * Builds the RemoteViews for one instance of the sixth widget layout and hands it to the
 * AppWidgetManager. updateWidget reads its flags, colours, text sizes, dates, prayer times and the
 * current and next prayer from fields and methods of BaseWidgetProvider, so those must be filled
 * before it runs. Optional header views are shown or hidden by flags. The six prayer rows are then
 * filled and coloured alike, and finally the current and next rows are recoloured. RemoteViews
 * applies its actions in the order they were added, so the later colour calls override the earlier
 * ones.
 */
package com.welredex.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.internal.ads.PrayerTimeViews;

import com.welredex.islamprayertime.R;

import app.widget.base.BaseWidgetProvider;

import kotlin.jvm.internal.Intrinsics;

import app.model.Prayer;

/**
 * Holds no state of its own, and each call builds a fresh RemoteViews, so nothing set in an
 * earlier update carries over to the next one.
 */
public final class WidgetProviderSix extends BaseWidgetProvider {
    @Override
    public void updateWidget(int appWidgetId, AppWidgetManager appWidgetManager, Context context) {
        // Throws at once if the manager is null. The layout root then gets the launch intent, the
        // background and the layout direction through named setter calls that the host replays on
        // its own copy of the view.
        Intrinsics.checkNotNullParameter(appWidgetManager, "appWidgetManager");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_six);
        remoteViews.setOnClickPendingIntent(R.id.layout_widget_six, this.launchIntent);
        remoteViews.setInt(R.id.layout_widget_six, "setBackgroundResource", this.backgroundRes);
        remoteViews.setInt(R.id.layout_widget_six, "setLayoutDirection", this.layoutDirection);
        // A hidden icon is never given an image or a tint.
        remoteViews.setViewVisibility(R.id.imageview_widget_six_icon, this.showIcon ? View.VISIBLE : View.GONE);
        if (this.showIcon) {
            remoteViews.setImageViewResource(R.id.imageview_widget_six_icon, this.currentPrayerIcon);
            remoteViews.setInt(R.id.imageview_widget_six_icon, "setColorFilter", this.accentColor);
        }
        remoteViews.setViewVisibility(R.id.textview_widget_six_hijri_date, this.showHijriDate ? View.VISIBLE : View.GONE);
        if (this.showHijriDate) {
            remoteViews.setTextViewText(R.id.textview_widget_six_hijri_date, this.hijriDate);
            remoteViews.setInt(R.id.textview_widget_six_hijri_date, "setTextColor", this.textColor);
            // Size unit 1 is density-independent pixels. textSizes[0] is shared by both date
            // lines, [1] by the chronometer and every prayer row, and [3] by the clock.
            remoteViews.setTextViewTextSize(R.id.textview_widget_six_hijri_date, 1, this.textSizes[0]);
        }
        remoteViews.setViewVisibility(R.id.textview_widget_six_gregorian_date, this.showGregorianDate ? View.VISIBLE : View.GONE);
        if (this.showGregorianDate) {
            remoteViews.setTextViewText(R.id.textview_widget_six_gregorian_date, this.gregorianDate);
            remoteViews.setInt(R.id.textview_widget_six_gregorian_date, "setTextColor", this.textColor);
            remoteViews.setTextViewTextSize(R.id.textview_widget_six_gregorian_date, 1, this.textSizes[0]);
        }
        remoteViews.setViewVisibility(R.id.textclock_widget_six, this.showClock ? View.VISIBLE : View.GONE);
        if (this.showClock) {
            remoteViews.setTextViewTextSize(R.id.textclock_widget_six, 1, this.textSizes[3]);
            remoteViews.setInt(R.id.textclock_widget_six, "setTextColor", this.textColor);
        }
        remoteViews.setViewVisibility(R.id.chronometer_widget_six, this.showChronometer ? View.VISIBLE : View.GONE);
        if (this.showChronometer) {
            // The base is set offset milliseconds ahead of now, so the running chronometer's
            // elapsed value starts at minus the offset and climbs toward zero. For example, an
            // offset of 90000 starts it at minus one minute thirty.
            long offset = this.chronometerBase;
            // With an offset of zero or less, no chronometer action is added, so the view keeps
            // the state its layout gives it while still taking the colour and size below.
            if (offset > 0) {
                remoteViews.setChronometer(R.id.chronometer_widget_six, SystemClock.elapsedRealtime() + offset, null, true);
            }
            remoteViews.setInt(R.id.chronometer_widget_six, "setTextColor", this.highlightColor);
            remoteViews.setTextViewTextSize(R.id.chronometer_widget_six, 1, this.textSizes[1]);
        }
        // Each of the six rows follows the same steps. PrayerTimeViews fills the time from
        // getPrayerTimes(), the title and time get textSizes[1] and secondaryColor, and the bullet
        // gets accentColor. A new row needs all of these calls plus an entry in both lookups
        // further down.
        PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.FAJR, remoteViews, R.id.textview_widget_six_fajr_time);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_fajr_title, 1, this.textSizes[1]);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_fajr_time, 1, this.textSizes[1]);
        remoteViews.setInt(R.id.textview_widget_six_fajr_bullet, "setTextColor", this.accentColor);
        remoteViews.setInt(R.id.textview_widget_six_fajr_title, "setTextColor", this.secondaryColor);
        remoteViews.setInt(R.id.textview_widget_six_fajr_time, "setTextColor", this.secondaryColor);
        PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.SUNRISE, remoteViews, R.id.textview_widget_six_sunrise_time);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_sunrise_title, 1, this.textSizes[1]);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_sunrise_time, 1, this.textSizes[1]);
        remoteViews.setInt(R.id.textview_widget_six_sunrise_bullet, "setTextColor", this.accentColor);
        remoteViews.setInt(R.id.textview_widget_six_sunrise_title, "setTextColor", this.secondaryColor);
        remoteViews.setInt(R.id.textview_widget_six_sunrise_time, "setTextColor", this.secondaryColor);
        // Only the Dhuhr row's title is set in code, from dhuhrTitle; the other titles keep their
        // layout text. This row is looked up by the Prayer constant ZUHR.
        remoteViews.setTextViewText(R.id.textview_widget_six_dhuhr_title, this.dhuhrTitle);
        PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.ZUHR, remoteViews, R.id.textview_widget_six_dhuhr_time);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_dhuhr_title, 1, this.textSizes[1]);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_dhuhr_time, 1, this.textSizes[1]);
        remoteViews.setInt(R.id.textview_widget_six_dhuhr_bullet, "setTextColor", this.accentColor);
        remoteViews.setInt(R.id.textview_widget_six_dhuhr_title, "setTextColor", this.secondaryColor);
        remoteViews.setInt(R.id.textview_widget_six_dhuhr_time, "setTextColor", this.secondaryColor);
        PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.ASR, remoteViews, R.id.textview_widget_six_asr_time);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_asr_title, 1, this.textSizes[1]);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_asr_time, 1, this.textSizes[1]);
        remoteViews.setInt(R.id.textview_widget_six_asr_bullet, "setTextColor", this.accentColor);
        remoteViews.setInt(R.id.textview_widget_six_asr_title, "setTextColor", this.secondaryColor);
        remoteViews.setInt(R.id.textview_widget_six_asr_time, "setTextColor", this.secondaryColor);
        PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.MAGHRIB, remoteViews, R.id.textview_widget_six_maghrib_time);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_maghrib_title, 1, this.textSizes[1]);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_maghrib_time, 1, this.textSizes[1]);
        remoteViews.setInt(R.id.textview_widget_six_maghrib_bullet, "setTextColor", this.accentColor);
        remoteViews.setInt(R.id.textview_widget_six_maghrib_title, "setTextColor", this.secondaryColor);
        remoteViews.setInt(R.id.textview_widget_six_maghrib_time, "setTextColor", this.secondaryColor);
        PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.ISHA, remoteViews, R.id.textview_widget_six_isha_time);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_isha_title, 1, this.textSizes[1]);
        remoteViews.setTextViewTextSize(R.id.textview_widget_six_isha_time, 1, this.textSizes[1]);
        remoteViews.setInt(R.id.textview_widget_six_isha_bullet, "setTextColor", this.accentColor);
        remoteViews.setInt(R.id.textview_widget_six_isha_title, "setTextColor", this.secondaryColor);
        remoteViews.setInt(R.id.textview_widget_six_isha_time, "setTextColor", this.secondaryColor);
        // Runs after every row has been given secondaryColor, so the current prayer's title and time
        // end up in highlightColor.
        Prayer current = this.currentPrayer;
        // A null current prayer leaves every row in secondaryColor.
        if (current != null) {
            int titleId;
            int timeId;
            switch (current) {
                case FAJR:
                    titleId = R.id.textview_widget_six_fajr_title;
                    timeId = R.id.textview_widget_six_fajr_time;
                    break;
                case SUNRISE:
                    titleId = R.id.textview_widget_six_sunrise_title;
                    timeId = R.id.textview_widget_six_sunrise_time;
                    break;
                case ZUHR:
                    titleId = R.id.textview_widget_six_dhuhr_title;
                    timeId = R.id.textview_widget_six_dhuhr_time;
                    break;
                case ASR:
                    titleId = R.id.textview_widget_six_asr_title;
                    timeId = R.id.textview_widget_six_asr_time;
                    break;
                case MAGHRIB:
                    titleId = R.id.textview_widget_six_maghrib_title;
                    timeId = R.id.textview_widget_six_maghrib_time;
                    break;
                case ISHA:
                    titleId = R.id.textview_widget_six_isha_title;
                    timeId = R.id.textview_widget_six_isha_time;
                    break;
                // Any other Prayer constant maps to no row. The zero ids are caught by the check
                // below, since generated view ids are positive.
                default:
                    titleId = 0;
                    timeId = 0;
                    break;
            }
            if (titleId > 0) {
                remoteViews.setTextColor(titleId, this.highlightColor);
                remoteViews.setTextColor(timeId, this.highlightColor);
            }
        }
        // Runs after the current-prayer highlight, so a row that is both current and next ends in
        // textColor. For example, with current and next both ASR, the Asr title and time get
        // highlightColor and then textColor, and textColor is what shows.
        Prayer next = this.nextPrayer;
        if (next != null) {
            // Both ids start at zero, so a constant outside the six branches leaves them unset and
            // the recolouring is skipped.
            int nextTitleId = 0;
            int nextTimeId = 0;
            if (next == Prayer.FAJR) {
                nextTitleId = R.id.textview_widget_six_fajr_title;
                nextTimeId = R.id.textview_widget_six_fajr_time;
            } else if (next == Prayer.SUNRISE) {
                nextTitleId = R.id.textview_widget_six_sunrise_title;
                nextTimeId = R.id.textview_widget_six_sunrise_time;
            } else if (next == Prayer.ZUHR) {
                nextTitleId = R.id.textview_widget_six_dhuhr_title;
                nextTimeId = R.id.textview_widget_six_dhuhr_time;
            } else if (next == Prayer.ASR) {
                nextTitleId = R.id.textview_widget_six_asr_title;
                nextTimeId = R.id.textview_widget_six_asr_time;
            } else if (next == Prayer.MAGHRIB) {
                nextTitleId = R.id.textview_widget_six_maghrib_title;
                nextTimeId = R.id.textview_widget_six_maghrib_time;
            } else if (next == Prayer.ISHA) {
                nextTitleId = R.id.textview_widget_six_isha_title;
                nextTimeId = R.id.textview_widget_six_isha_time;
            }
            if (nextTitleId > 0) {
                remoteViews.setTextColor(nextTitleId, this.textColor);
                remoteViews.setTextColor(nextTimeId, this.textColor);
            }
        }
        // Sends the whole set of actions to the host, replacing this instance's previous views. It
        // must stay last, because actions added after it would not reach the widget until the next
        // update.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }
}
