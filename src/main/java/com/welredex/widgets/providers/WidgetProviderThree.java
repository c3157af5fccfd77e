/*
 * Builds the home-screen prayer-time widget for one widget id and hands the finished RemoteViews
 * to AppWidgetManager. The only method reads state it inherits from BaseWidgetProvider: colors,
 * text sizes, show flags, date strings, the chronometer offset, the current and next prayer, and
 * the prayer-times object. It works in a fixed order. It styles the root, then the header views
 * (icon, dates, clock, chronometer), then one block per prayer row. After that it recolors the
 * current and next rows and ends with a single updateAppWidget call. RemoteViews applies its
 * recorded actions in the order they were added, so the late recoloring overrides the row colors
 * set earlier.
 */
package com.welredex.widgets.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.internal.ads.PrayerTimeViews;
import com.welredex.islamprayertime.R;

import app.widget.base.BaseWidgetProvider;

import app.model.Prayer;

/**
 * Each widget layout variant gets its own provider subclass. This one binds the widget_three
 * layout and leaves how its inherited fields are filled to the base class, so their values at call
 * time decide everything drawn here.
 */
public final class WidgetProviderThree extends BaseWidgetProvider {
    /**
     * Called per widget id. It builds a fresh RemoteViews and every visibility is set explicitly
     * on each call, so a row hidden in one update is shown again as soon as its flag turns true.
     */
    @Override
    public final void updateWidget(final int appWidgetId, final AppWidgetManager appWidgetManager, final Context context) {
        // A new RemoteViews is created every time rather than edited. Anything not set below falls
        // back to what the widget_three layout XML declares.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_three);

        //general
        views.setOnClickPendingIntent(R.id.layout_widget_three, launchIntent);
        // setInt with a method name makes the host call that setter on the root view.
        // backgroundRes is passed as a drawable resource id, not a color.
        views.setInt(R.id.layout_widget_three, "setBackgroundResource", backgroundRes);
        // The layout direction is applied to the root, so the rows it contains follow that
        // direction as well.
        views.setInt(R.id.layout_widget_three, "setLayoutDirection", layoutDirection);

        // icon
        views.setImageViewResource(R.id.imageview_widget_three_icon, currentPrayerIcon);
        // The icon is tinted with accentColor, the same color used for the row bullets and the
        // current row. Changing accentColor restyles all three together.
        views.setInt(R.id.imageview_widget_three_icon, "setColorFilter", accentColor);
        // GONE rather than INVISIBLE, so a hidden icon gives its space to the rest of the layout.
        views.setViewVisibility(R.id.imageview_widget_three_icon, showIcon ? View.VISIBLE : View.GONE);

        // hijri date
        views.setViewVisibility(R.id.textview_widget_three_hijri_date, showHijriDate ? View.VISIBLE : View.GONE);
        // Text, color and size are only pushed while the view is shown. A hidden date keeps
        // whatever the layout declares, which nobody sees.
        if (showHijriDate) {
            views.setTextViewText(R.id.textview_widget_three_hijri_date, hijriDate);
            views.setInt(R.id.textview_widget_three_hijri_date, "setTextColor", textColor);
            // Both date lines use textSizes[0], so they always match in size. The unit is dip, so
            // the value is in density-independent pixels.
            views.setTextViewTextSize(R.id.textview_widget_three_hijri_date, TypedValue.COMPLEX_UNIT_DIP, textSizes[0]);
        }

        // gregorian date
        views.setViewVisibility(R.id.textview_widget_three_gregorian_date, showGregorianDate ? View.VISIBLE : View.GONE);
        if (showGregorianDate) {
            views.setTextViewText(R.id.textview_widget_three_gregorian_date, gregorianDate);
            views.setInt(R.id.textview_widget_three_gregorian_date, "setTextColor", textColor);
            // This uses the same index 0 as the Hijri line above. Changing one date's size without
            // the other means giving it a separate index.
            views.setTextViewTextSize(R.id.textview_widget_three_gregorian_date, TypedValue.COMPLEX_UNIT_DIP, textSizes[0]);
        }

        // clock
        views.setViewVisibility(R.id.textclock_widget_three, showClock ? View.VISIBLE : View.GONE);
        if (showClock) {
            // The clock takes textSizes[3] and highlightColor. The time string itself comes from
            // the clock view's own formatting, not from this code.
            views.setTextViewTextSize(R.id.textclock_widget_three, TypedValue.COMPLEX_UNIT_DIP, textSizes[3]);
            views.setInt(R.id.textclock_widget_three, "setTextColor", highlightColor);
        }

        // chronometer
        views.setViewVisibility(R.id.chronometer_widget_three, showChronometer ? View.VISIBLE : View.GONE);
        if (showChronometer) {
            // The chronometer is only started when chronometerBase is positive. With zero or a
            // negative value it keeps whatever state the layout gives it, but still gets color and
            // size. The base is set chronometerBase milliseconds after the current
            // elapsed-realtime clock, for example 90000 puts it 90 s in the future. The null
            // format means the default display, and true starts it running.
            if (chronometerBase > 0) {
                views.setChronometer(R.id.chronometer_widget_three, SystemClock.elapsedRealtime() + chronometerBase, null, true);
            }
            views.setInt(R.id.chronometer_widget_three, "setTextColor", textColor);
            // This uses size index 1, shared with every prayer row.
            views.setTextViewTextSize(R.id.chronometer_widget_three, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
        }

        // fajr
        if (getPrayerTimes().getFajrVisible()) {
            // PrayerTimeViews.setPrayerTime writes the Fajr time into the time view. Each visible
            // row below follows the same recipe: both texts at textSizes[1], bullet in
            // accentColor, title and time in textColor, container made visible.
            PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.FAJR, views, R.id.textview_widget_three_fajr_time);
            views.setTextViewTextSize(R.id.textview_widget_three_fajr_title, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setTextViewTextSize(R.id.textview_widget_three_fajr_time, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setInt(R.id.textview_widget_three_fajr_bullet, "setTextColor", accentColor);
            views.setInt(R.id.textview_widget_three_fajr_title, "setTextColor", textColor);
            views.setInt(R.id.textview_widget_three_fajr_time, "setTextColor", textColor);
            views.setViewVisibility(R.id.layout_widget_three_fajr, View.VISIBLE);
        } else {
            // The container goes GONE, so a disabled prayer collapses and the rows below move up.
            views.setViewVisibility(R.id.layout_widget_three_fajr, View.GONE);
        }

        // sunrise
        if (getPrayerTimes().getSunriseVisible()) {
            views.setViewVisibility(R.id.layout_widget_three_sunrise, View.VISIBLE);
            // Sunrise is listed alongside the prayers and uses the same row recipe, with
            // Prayer.SUNRISE as the key.
            PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.SUNRISE, views, R.id.textview_widget_three_sunrise_time);
            views.setTextViewTextSize(R.id.textview_widget_three_sunrise_title, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setTextViewTextSize(R.id.textview_widget_three_sunrise_time, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setInt(R.id.textview_widget_three_sunrise_bullet, "setTextColor", accentColor);
            views.setInt(R.id.textview_widget_three_sunrise_title, "setTextColor", textColor);
            views.setInt(R.id.textview_widget_three_sunrise_time, "setTextColor", textColor);
            views.setViewVisibility(R.id.layout_widget_three_sunrise, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.layout_widget_three_sunrise, View.GONE);
        }

        // dhuhr
        if (getPrayerTimes().getZuhrVisible()) {
            // Of the rows, only Dhuhr has its title text set from code, from dhuhrTitle. Every
            // other title comes from the layout. The Dhuhr row is gated by getZuhrVisible and
            // filled from Prayer.ZUHR.
            views.setTextViewText(R.id.textview_widget_three_dhuhr_title, dhuhrTitle);
            PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.ZUHR, views, R.id.textview_widget_three_dhuhr_time);
            views.setTextViewTextSize(R.id.textview_widget_three_dhuhr_title, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setTextViewTextSize(R.id.textview_widget_three_dhuhr_time, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setInt(R.id.textview_widget_three_dhuhr_bullet, "setTextColor", accentColor);
            views.setInt(R.id.textview_widget_three_dhuhr_title, "setTextColor", textColor);
            views.setInt(R.id.textview_widget_three_dhuhr_time, "setTextColor", textColor);
            views.setViewVisibility(R.id.layout_widget_three_dhuhr, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.layout_widget_three_dhuhr, View.GONE);
        }

        // asr
        if (getPrayerTimes().getAsrVisible()) {
            // The Asr row follows the same pattern, keyed by Prayer.ASR.
            PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.ASR, views, R.id.textview_widget_three_asr_time);
            views.setTextViewTextSize(R.id.textview_widget_three_asr_title, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setTextViewTextSize(R.id.textview_widget_three_asr_time, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setInt(R.id.textview_widget_three_asr_bullet, "setTextColor", accentColor);
            views.setInt(R.id.textview_widget_three_asr_title, "setTextColor", textColor);
            views.setInt(R.id.textview_widget_three_asr_time, "setTextColor", textColor);
            views.setViewVisibility(R.id.layout_widget_three_asr, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.layout_widget_three_asr, View.GONE);
        }

        // sunset
        if (getPrayerTimes().getSunsetVisible()) {
            views.setViewVisibility(R.id.layout_widget_three_sunset, View.VISIBLE);
            // The sunset row is filled from Prayer.SUNSET and is distinct from the Maghrib row
            // that follows.
            PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.SUNSET, views, R.id.textview_widget_three_sunset_time);
            views.setTextViewTextSize(R.id.textview_widget_three_sunset_title, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setTextViewTextSize(R.id.textview_widget_three_sunset_time, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setInt(R.id.textview_widget_three_sunset_bullet, "setTextColor", accentColor);
            views.setInt(R.id.textview_widget_three_sunset_title, "setTextColor", textColor);
            views.setInt(R.id.textview_widget_three_sunset_time, "setTextColor", textColor);
            views.setViewVisibility(R.id.layout_widget_three_sunset, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.layout_widget_three_sunset, View.GONE);
        }

        // maghrib
        if (getPrayerTimes().getMaghribVisible()) {
            // Maghrib has its own flag, so it can be shown while sunset is hidden, or the other
            // way round.
            PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.MAGHRIB, views, R.id.textview_widget_three_maghrib_time);
            views.setTextViewTextSize(R.id.textview_widget_three_maghrib_title, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setTextViewTextSize(R.id.textview_widget_three_maghrib_time, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setInt(R.id.textview_widget_three_maghrib_bullet, "setTextColor", accentColor);
            views.setInt(R.id.textview_widget_three_maghrib_title, "setTextColor", textColor);
            views.setInt(R.id.textview_widget_three_maghrib_time, "setTextColor", textColor);
            views.setViewVisibility(R.id.layout_widget_three_maghrib, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.layout_widget_three_maghrib, View.GONE);
        }

        // isha
        if (getPrayerTimes().getIshaVisible()) {
            // The Isha row follows the same pattern with Prayer.ISHA.
            PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.ISHA, views, R.id.textview_widget_three_isha_time);
            views.setTextViewTextSize(R.id.textview_widget_three_isha_title, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setTextViewTextSize(R.id.textview_widget_three_isha_time, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setInt(R.id.textview_widget_three_isha_bullet, "setTextColor", accentColor);
            views.setInt(R.id.textview_widget_three_isha_title, "setTextColor", textColor);
            views.setInt(R.id.textview_widget_three_isha_time, "setTextColor", textColor);
            views.setViewVisibility(R.id.layout_widget_three_isha, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.layout_widget_three_isha, View.GONE);
        }

        // first third
        if (getPrayerTimes().getFirstThirdVisible()) {
            views.setViewVisibility(R.id.layout_widget_three_first_third, View.VISIBLE);
            // The first-third row is gated by getFirstThirdVisible and keyed by
            // Prayer.FIRST_THIRD.
            PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.FIRST_THIRD, views, R.id.textview_widget_three_first_third_time);
            views.setTextViewTextSize(R.id.textview_widget_three_first_third_title, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setTextViewTextSize(R.id.textview_widget_three_first_third_time, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setInt(R.id.textview_widget_three_first_third_bullet, "setTextColor", accentColor);
            views.setInt(R.id.textview_widget_three_first_third_title, "setTextColor", textColor);
            views.setInt(R.id.textview_widget_three_first_third_time, "setTextColor", textColor);
            views.setViewVisibility(R.id.layout_widget_three_first_third, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.layout_widget_three_first_third, View.GONE);
        }

        // midnight
        if (getPrayerTimes().getMidnightVisible()) {
            views.setViewVisibility(R.id.layout_widget_three_midnight, View.VISIBLE);
            // The midnight row is gated by getMidnightVisible and keyed by Prayer.MIDNIGHT.
            PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.MIDNIGHT, views, R.id.textview_widget_three_midnight_time);
            views.setTextViewTextSize(R.id.textview_widget_three_midnight_title, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setTextViewTextSize(R.id.textview_widget_three_midnight_time, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setInt(R.id.textview_widget_three_midnight_bullet, "setTextColor", accentColor);
            views.setInt(R.id.textview_widget_three_midnight_title, "setTextColor", textColor);
            views.setInt(R.id.textview_widget_three_midnight_time, "setTextColor", textColor);
            views.setViewVisibility(R.id.layout_widget_three_midnight, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.layout_widget_three_midnight, View.GONE);
        }

        // qiyam
        if (getPrayerTimes().getLastThirdVisible()) {
            // The qiyam row is gated by the last-third flag, getLastThirdVisible, but is filled
            // from Prayer.QIYAM. A change to either name has to keep the two in step.
            views.setViewVisibility(R.id.layout_widget_three_qiyam, View.VISIBLE);
            PrayerTimeViews.setPrayerTime(getPrayerTimes(), Prayer.QIYAM, views, R.id.textview_widget_three_qiyam_time);
            views.setTextViewTextSize(R.id.textview_widget_three_qiyam_title, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setTextViewTextSize(R.id.textview_widget_three_qiyam_time, TypedValue.COMPLEX_UNIT_DIP, textSizes[1]);
            views.setInt(R.id.textview_widget_three_qiyam_bullet, "setTextColor", accentColor);
            views.setInt(R.id.textview_widget_three_qiyam_title, "setTextColor", textColor);
            views.setInt(R.id.textview_widget_three_qiyam_time, "setTextColor", textColor);
            views.setViewVisibility(R.id.layout_widget_three_qiyam, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.layout_widget_three_qiyam, View.GONE);
        }

        // current
        int currentTitle = 0;
        // Zero marks that no row was matched. Generated resource ids are positive, so the check
        // further down can tell a match from no match.
        int currentTime = 0;
        // With a null currentPrayer nothing is recolored, and every row keeps textColor.
        if (currentPrayer != null) {
            // The switch maps a Prayer to the title and time ids of its row. A Prayer value
            // without a case leaves both ids at 0 and so skips the recoloring.
            switch (currentPrayer) {
                case FAJR:
                    currentTitle = R.id.textview_widget_three_fajr_title;
                    currentTime = R.id.textview_widget_three_fajr_time;
                    break;
                case SUNRISE:
                    currentTitle = R.id.textview_widget_three_sunrise_title;
                    currentTime = R.id.textview_widget_three_sunrise_time;
                    break;
                case ZUHR:
                    currentTitle = R.id.textview_widget_three_dhuhr_title;
                    currentTime = R.id.textview_widget_three_dhuhr_time;
                    break;
                case ASR:
                    currentTitle = R.id.textview_widget_three_asr_title;
                    currentTime = R.id.textview_widget_three_asr_time;
                    break;
                case SUNSET:
                    currentTitle = R.id.textview_widget_three_sunset_title;
                    currentTime = R.id.textview_widget_three_sunset_time;
                    break;
                case MAGHRIB:
                    currentTitle = R.id.textview_widget_three_maghrib_title;
                    currentTime = R.id.textview_widget_three_maghrib_time;
                    break;
                case ISHA:
                    currentTitle = R.id.textview_widget_three_isha_title;
                    currentTime = R.id.textview_widget_three_isha_time;
                    break;
                case FIRST_THIRD:
                    currentTitle = R.id.textview_widget_three_first_third_title;
                    currentTime = R.id.textview_widget_three_first_third_time;
                    break;
                case MIDNIGHT:
                    currentTitle = R.id.textview_widget_three_midnight_title;
                    currentTime = R.id.textview_widget_three_midnight_time;
                    break;
                case QIYAM:
                    currentTitle = R.id.textview_widget_three_qiyam_title;
                    currentTime = R.id.textview_widget_three_qiyam_time;
                    break;
            }
            // The current row's title and time switch from textColor to accentColor. The call
            // comes after the row blocks, so it wins. For example, with currentPrayer ASR, the asr
            // title and time end up in accentColor. The color applies even when that row is GONE,
            // which has no visible effect.
            if (currentTitle > 0) {
                views.setTextColor(currentTitle, accentColor);
                views.setTextColor(currentTime, accentColor);
            }
        }

        // next
        int nextTitle = 0;
        int nextTime = 0;
        // The next prayer gets the same mapping but is painted with highlightColor, the clock's
        // color. This block runs after the current one, so if both fields name the same prayer,
        // that row ends in highlightColor.
        if (nextPrayer != null) {
            switch (nextPrayer) {
                case FAJR:
                    nextTitle = R.id.textview_widget_three_fajr_title;
                    nextTime = R.id.textview_widget_three_fajr_time;
                    break;
                case SUNRISE:
                    nextTitle = R.id.textview_widget_three_sunrise_title;
                    nextTime = R.id.textview_widget_three_sunrise_time;
                    break;
                case ZUHR:
                    nextTitle = R.id.textview_widget_three_dhuhr_title;
                    nextTime = R.id.textview_widget_three_dhuhr_time;
                    break;
                case ASR:
                    nextTitle = R.id.textview_widget_three_asr_title;
                    nextTime = R.id.textview_widget_three_asr_time;
                    break;
                case SUNSET:
                    nextTitle = R.id.textview_widget_three_sunset_title;
                    nextTime = R.id.textview_widget_three_sunset_time;
                    break;
                case MAGHRIB:
                    nextTitle = R.id.textview_widget_three_maghrib_title;
                    nextTime = R.id.textview_widget_three_maghrib_time;
                    break;
                case ISHA:
                    nextTitle = R.id.textview_widget_three_isha_title;
                    nextTime = R.id.textview_widget_three_isha_time;
                    break;
                case FIRST_THIRD:
                    nextTitle = R.id.textview_widget_three_first_third_title;
                    nextTime = R.id.textview_widget_three_first_third_time;
                    break;
                case MIDNIGHT:
                    nextTitle = R.id.textview_widget_three_midnight_title;
                    nextTime = R.id.textview_widget_three_midnight_time;
                    break;
                case QIYAM:
                    nextTitle = R.id.textview_widget_three_qiyam_title;
                    nextTime = R.id.textview_widget_three_qiyam_time;
                    break;
            }
            // The zero guard covers Prayer values that have no case above, so setTextColor is
            // never called with id 0.
            if (nextTitle > 0) {
                views.setTextColor(nextTitle, highlightColor);
                views.setTextColor(nextTime, highlightColor);
            }
        }

        // One push per call replaces the widget's whole view for appWidgetId with everything
        // recorded above. No change reaches the screen until this line runs.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
