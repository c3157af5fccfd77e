/*
 * Keeps home-screen widgets showing prayer times: on creation it loads settings, the prayer time
 * source and the AppWidgetManager, registers minute-tick and screen on/off receivers, and redraws
 * once. updateAllWidgets turns the raw minute-of-day array into display items via buildPrayerList,
 * finds the next entry after the current minute and the one before it, computes how much of that
 * interval has passed and what remains, then pushes RemoteViews to every circle, square, sundial
 * and bar widget. The receivers are built in the constructor and shared by the register and
 * unregister methods. The prayers list is read by fixed position, 0 through 7, with 4 and 5
 * treated as sunset and maghrib.
 */
package com.welredex.islamprayertime.widget;

import a.a.a.p;
import a.a.a.s;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.welredex.islamprayertime.R;
import com.welredex.islamprayertime.activity.MainActivity;
import com.welredex.islamprayertime.data.PrayerTimeSource;
import com.welredex.islamprayertime.data.PrayerTimesProvider;
import com.welredex.islamprayertime.data.Settings;
import com.welredex.islamprayertime.data.SettingsProvider;
import com.welredex.islamprayertime.model.Prayer;
import com.welredex.islamprayertime.model.PrayerTimeItem;
import com.welredex.islamprayertime.util.DateFormatter;
import com.welredex.islamprayertime.util.HijriDateFormatter;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class WidgetService extends Service {
    private Settings settings;
    private PrayerTimeSource prayerTimeSource;
    /**
     * Returned unchanged from every onBind call.
     */
    private final Binder binder;
    /**
     * Refreshed from settings at the start of each update; buildPrayerList reads it, so it must be
     * set first.
     */
    private ArrayList prayerItems;
    private AppWidgetManager appWidgetManager;
    private BroadcastReceiver timeTickReceiver;
    private BroadcastReceiver screenReceiver;
    /**
     * Taken from the current configuration on each update and used for both dates and for the
     * digits in the remaining-time text.
     */
    Locale locale;

    /**
     * Binder and receivers are created once per service instance, so the very objects registered
     * in onCreate are the ones unregisterReceiver later receives.
     */
    public WidgetService() {
        super();
        binder = new WidgetBinder(this);
        timeTickReceiver = new TimeTickReceiver(this);
        screenReceiver = new ScreenReceiver(this);
    }

    /**
     * Builds one display item per settings prayer except position 0, so the result is one shorter
     * and item k pairs with prayerItems[k+1] and prayerTimes[k+1]. prayerTimes is indexed by the
     * same positions as prayerItems. A null time, or a p thrown while formatting, gives "--:--"
     * with minutes -1 to mark an entry that has no time.
     */
    private ArrayList buildPrayerList(Integer[] prayerTimes) {
        // Replaced by the result of d(...) for each timed entry, so every later d call and the g()
        // value passed to getName start from what the previous entry produced.
        s currentTimeInstant = new s();
        ArrayList prayers = new ArrayList();
        for (int i = 0; i < prayerItems.size(); i++)
            if (i != 0) {
                PrayerTimeItem prayer = new PrayerTimeItem();
                if (prayerTimes[i] != null) {
                    int nextPrayerTimems;
                    // Minutes become milliseconds, e.g. 330 gives 19,800,000; a value of a full
                    // day (1440 minutes, 86,400,000 ms) or more is reset to 0.
                    nextPrayerTimems = prayerTimes[i] * 60 * 1000;
                    if (nextPrayerTimems >= 86400000) {
                        nextPrayerTimems = 0;
                    }
                    try {
                        currentTimeInstant = currentTimeInstant.d(nextPrayerTimems);
                        prayer.time = currentTimeInstant.a(DateFormatter.getTimeFormat(this));
                        // The raw minute-of-day is kept so updateAllWidgets can compare entries
                        // with the current minute.
                        prayer.minutes = prayerTimes[i];
                    } catch (p timeException) {
                        prayer.time = "--:--";
                        prayer.minutes = -1;
                    }
                } else {
                    prayer.time = "--:--";
                    prayer.minutes = -1;
                }
                // Name and enabled flag are copied even when the time is missing, so every entry
                // still gets a label.
                prayer.name = ((Prayer) prayerItems.get(i)).getName(this, currentTimeInstant.g());
                prayer.enabled = ((Prayer) prayerItems.get(i)).enabled;
                prayers.add(prayer);
            }

        return prayers;
    }

    /**
     * TIME_TICK is broadcast each minute and reaches only receivers registered at runtime, which
     * is why it is registered here in code. Any failure is swallowed, leaving the service without
     * ticks.
     */
    public void registerTimeTickReceiver() {
        if (this.timeTickReceiver != null)
            try {
                registerReceiver(this.timeTickReceiver, new IntentFilter("android.intent.action.TIME_TICK"));
            } catch (Exception ignored) {
            }
    }

    /**
     * Unregistering a receiver that is not registered throws; swallowing it makes a repeated call
     * harmless.
     */
    public void unregisterTimeTickReceiver() {
        if (this.timeTickReceiver != null)
            try {
                unregisterReceiver(this.timeTickReceiver);
            } catch (Exception ignored) {
            }
    }

    /**
     * One receiver is registered under two filters; a single unregisterReceiver call removes both
     * registrations.
     */
    public void registerScreenReceiver() {
        if (this.screenReceiver != null)
            try {
                registerReceiver(this.screenReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
                registerReceiver(this.screenReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
            } catch (Exception ignored) {
            }
    }

    public void unregisterScreenReceiver() {
        if (this.screenReceiver != null)
            try {
                unregisterReceiver(this.screenReceiver);
            } catch (Exception ignored) {
            }
    }

    /**
     * Needs settings, prayerTimeSource and appWidgetManager, so it can only run after onCreate has
     * set them. Each call rebuilds every widget from scratch; only prayerItems and locale are kept
     * in fields.
     */
    public void updateAllWidgets() {
        s currentTimeInstant = new s();

        // Converted from milliseconds to whole minutes and compared below with the minute-of-day
        // values in the prayer items.
        int currentTimeInt = (int) TimeUnit.MILLISECONDS.toMinutes(currentTimeInstant.j());

        Integer[] prayerTimes = prayerTimeSource.getPrayerTimes();

        prayerItems = settings.getPrayers();
        locale = getResources().getConfiguration().locale;

        String date = DateFormatter.formatDate(currentTimeInstant, locale);

        ArrayList prayers = buildPrayerList(prayerTimes);

        // Starts at one day in minutes; after the subtraction it holds minutes from the sunset
        // entry to midnight, e.g. sunset at 1100 leaves 340, which is passed to c().
        int i = 24 * 60;

        s instantHijri = currentTimeInstant;

        // The Hijri date is taken relative to the sunset entry (index 4)
        if (prayers.size() > 0) {
            // Once any entries exist, at least five are needed here.
            i -= ((Integer) ((PrayerTimeItem) prayers.get(4)).minutes);
            instantHijri = currentTimeInstant.c(i);
        }

        String hijriDate = HijriDateFormatter.format(instantHijri, locale, settings.getHijriAdjustment());

        // Index 4 is sunset and index 5 maghrib; sunset is skipped when both coincide
        int nextIndex = -1;
        int nextInt= 0;
        // Picks the smallest minutes strictly after the current minute, and with <= a later index
        // wins ties. With the current minute 800 and entries 300, 400, 720, 900, 1100, 1100, 1200,
        // 1300, index 4 is skipped as it equals index 5 and index 3 (900) is chosen.
        for (int index = 0; index < prayers.size(); index++) {
            if (index != 4 || ((PrayerTimeItem) prayers.get(4)).minutes != ((PrayerTimeItem) prayers.get(5)).minutes) {
                PrayerTimeItem prayerItem = (PrayerTimeItem) prayers.get(index);

                if (prayerItem.minutes > currentTimeInt && (nextIndex < 0 || prayerItem.minutes <= nextInt)) {
                    nextInt = prayerItem.minutes;
                    nextIndex = index;
                }
            }
        }

        // Nothing left today: take the earliest entry
        if (nextIndex < 0) {
            // Same skip rule, but takes the smallest value overall, i.e. tomorrow's first entry:
            // at minute 1350 with the entries above it picks index 0 (300).
            for (int index = 0; index < prayers.size(); index++) {
                if (index != 4 || ((PrayerTimeItem) prayers.get(4)).minutes != ((PrayerTimeItem) prayers.get(5)).minutes) {
                    PrayerTimeItem prayerItem = (PrayerTimeItem) prayers.get(index);

                    if (nextIndex < 0 || (prayerItem.minutes <= nextInt)) {
                        nextInt = prayerItem.minutes;
                        nextIndex = index;
                    }
                }
            }
        }

        PrayerTimeItem prayerItem = (PrayerTimeItem) prayers.get(nextIndex);
        int j;

        // The interval's start: from index 0 it wraps to the last entry, from maghrib it steps
        // over sunset when both share a time, otherwise it is the entry just before.
        if (nextIndex == 0) {
            j = prayers.size() - 1;
        } else if (nextIndex == 5 && ((PrayerTimeItem) prayers.get(4)).minutes == ((PrayerTimeItem) prayers.get(5)).minutes) {
            j = nextIndex - 2;
        } else {
            j = nextIndex - 1;
        }

        PrayerTimeItem prayerItemTmp2 = (PrayerTimeItem) prayers.get(j);
        int percentElapsed;
        int remainingMinutes;

        // Same-day interval: start 720, next 900, now 800 gives span 180, elapsed 80, 44 percent,
        // 100 minutes left.
        if (prayerItem.minutes >= prayerItemTmp2.minutes) {
            i = prayerItem.minutes - prayerItemTmp2.minutes;
            j = currentTimeInt - prayerItemTmp2.minutes;
            percentElapsed = (int) (((float) j / (float) i) * 100F);
            remainingMinutes = i - j;
        } else {
            // The interval wraps past midnight
            i = (1440 - prayerItemTmp2.minutes) + prayerItem.minutes;
            if (currentTimeInt <= prayerItem.minutes) {
                j = ((1440 - prayerItemTmp2.minutes) + currentTimeInt);
            } else {
                j = currentTimeInt - prayerItemTmp2.minutes;
            }

            percentElapsed = (int) (((float) j / (float) i) * 100F);
            remainingMinutes = i - j;
        }

        // Passed to CircleDrawer for the ring.
        int percentLeft = 100 - percentElapsed;

        // 100 remaining minutes gives an hour line for 1, a newline, then a minutes line for 40;
        // singular or plural resources follow the count, zero parts are left out, 60 gives only
        // the hour line plus newline, and 0 leaves the text empty.
        int h = remainingMinutes / 60;
        int m = remainingMinutes % 60;

        StringBuffer stringbuffer = new StringBuffer();

        if (h > 0) {
            stringbuffer.append(String.format(getResources().getString(h > 1 ? R.string.hours : R.string.hour), String.format(locale, "%d", (int) h)));
            stringbuffer.append("\n");
        }

        if (m > 0) {
            stringbuffer.append(String.format(getResources().getString(m > 1 ? R.string.minutes : R.string.minute), String.format(locale, "%d", (int) m)));
        }

        // Each circle widget gets fresh RemoteViews: a ring bitmap from CircleDrawer, the
        // interval's start entry on one side, the next entry on the other, and the remaining time;
        // a tap opens MainActivity.
        ComponentName componentCircle = new ComponentName(this.getApplicationContext(), WidgetProviderCircle.class);

        int[] appWidgetIdsCircle = this.appWidgetManager.getAppWidgetIds(componentCircle);

        for (int widgetId : appWidgetIdsCircle) {
            RemoteViews remoteViewsCircle = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget_circle);

            CircleDrawer circleDrawerTask = new CircleDrawer(this, percentLeft, 170);

            remoteViewsCircle.setImageViewBitmap(R.id.widget_circle_background, circleDrawerTask.getBitmap());

            remoteViewsCircle.setTextViewText(R.id.widget_circle_start_name, prayerItemTmp2.name);
            remoteViewsCircle.setTextViewText(R.id.widget_circle_start_time, prayerItemTmp2.time);

            remoteViewsCircle.setTextViewText(R.id.widget_circle_end_name, prayerItem.name);
            remoteViewsCircle.setTextViewText(R.id.widget_circle_end_time, prayerItem.time);

            remoteViewsCircle.setTextViewText(R.id.widget_circle_remaining_time, stringbuffer.toString());

            Intent intent = new Intent(this, MainActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            remoteViewsCircle.setOnClickPendingIntent(R.id.widget_layout_circle, pendingIntent);

            this.appWidgetManager.updateAppWidget(widgetId, remoteViewsCircle);
        }

        // Square widgets show both dates and every entry's time and name; the row whose name
        // equals the interval's start entry gets the first colour, so matching is by name, not by
        // index.
        ComponentName componentSquare = new ComponentName(this.getApplicationContext(), WidgetProviderSquare.class);

        int[] appWidgetIdsSquare = this.appWidgetManager.getAppWidgetIds(componentSquare);

        for (int widgetId : appWidgetIdsSquare) {

            RemoteViews remoteViewsSquare = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget_square);

            remoteViewsSquare.setTextViewText(R.id.widget_square_hijri_date, hijriDate);
            remoteViewsSquare.setTextViewText(R.id.widget_square_calendar_date, date);
            remoteViewsSquare.setTextViewText(R.id.widget_square_fajr, ((PrayerTimeItem) prayers.get(0)).time);
            remoteViewsSquare.setTextViewText(R.id.widget_square_fajr_title, ((PrayerTimeItem) prayers.get(0)).name);

            if (((PrayerTimeItem) prayers.get(0)).name.equals(prayerItemTmp2.name)) {
                remoteViewsSquare.setTextColor(R.id.widget_square_fajr, 0xffffff00);
            } else {
                remoteViewsSquare.setTextColor(R.id.widget_square_fajr, 0xffffffff);
            }

            // The sunrise row (index 1) is shown only when that entry is enabled.
            if (((PrayerTimeItem) prayers.get(1)).enabled) {
                remoteViewsSquare.setTextViewText(R.id.widget_square_sunrise_title, ((PrayerTimeItem) prayers.get(1)).name);
                remoteViewsSquare.setTextViewText(R.id.widget_square_sunrise, ((PrayerTimeItem) prayers.get(1)).time);
                remoteViewsSquare.setViewVisibility(R.id.widget_square_sunrise_layout, View.VISIBLE);
            } else {
                remoteViewsSquare.setViewVisibility(R.id.widget_square_sunrise_layout, View.GONE);
            }

            if (((PrayerTimeItem) prayers.get(1)).name.equals(prayerItemTmp2.name)) {
                remoteViewsSquare.setTextColor(R.id.widget_square_sunrise, 0xffffff00);
            } else {
                remoteViewsSquare.setTextColor(R.id.widget_square_sunrise, 0xffffffff);
            }

            remoteViewsSquare.setTextViewText(R.id.widget_square_dhuhr_title, ((PrayerTimeItem) prayers.get(2)).name);
            remoteViewsSquare.setTextViewText(R.id.widget_square_dhuhr, ((PrayerTimeItem) prayers.get(2)).time);

            if (((PrayerTimeItem) prayers.get(2)).name.equals(prayerItemTmp2.name)) {
                remoteViewsSquare.setTextColor(R.id.widget_square_dhuhr, 0xffffff00);
            } else {
                remoteViewsSquare.setTextColor(R.id.widget_square_dhuhr, 0xffffffff);
            }

            remoteViewsSquare.setTextViewText(R.id.widget_square_asr, ((PrayerTimeItem) prayers.get(3)).time);
            remoteViewsSquare.setTextViewText(R.id.widget_square_asr_title, ((PrayerTimeItem) prayers.get(3)).name);

            if (((PrayerTimeItem) prayers.get(3)).name.equals(prayerItemTmp2.name)) {
                remoteViewsSquare.setTextColor(R.id.widget_square_asr, 0xffffff00);
            } else {
                remoteViewsSquare.setTextColor(R.id.widget_square_asr, 0xffffffff);
            }

            // The sunset row is hidden when it shares maghrib's time or is disabled, the same case
            // the searches above skip.
            if (((PrayerTimeItem) prayers.get(4)).minutes != ((PrayerTimeItem) prayers.get(5)).minutes && ((PrayerTimeItem) prayers.get(4)).enabled) {
                remoteViewsSquare.setViewVisibility(R.id.widget_square_sunset_layout, View.VISIBLE);
                remoteViewsSquare.setTextViewText(R.id.widget_square_sunset, ((PrayerTimeItem) prayers.get(4)).time);
                remoteViewsSquare.setTextViewText(R.id.widget_square_sunset_title, ((PrayerTimeItem) prayers.get(4)).name);
            } else {
                remoteViewsSquare.setViewVisibility(R.id.widget_square_sunset_layout, View.GONE);
            }

            // The colour is set whether or not the row is visible.
            if (((PrayerTimeItem) prayers.get(4)).name.equals(prayerItemTmp2.name)) {
                remoteViewsSquare.setTextColor(R.id.widget_square_sunset, 0xffffff00);
            } else {
                remoteViewsSquare.setTextColor(R.id.widget_square_sunset, 0xffffffff);
            }

            remoteViewsSquare.setTextViewText(R.id.widget_square_maghrib, ((PrayerTimeItem) prayers.get(5)).time);
            remoteViewsSquare.setTextViewText(R.id.widget_square_maghrib_title, ((PrayerTimeItem) prayers.get(5)).name);

            if (((PrayerTimeItem) prayers.get(5)).name.equals(prayerItemTmp2.name)) {
                remoteViewsSquare.setTextColor(R.id.widget_square_maghrib, 0xffffff00);
            } else {
                remoteViewsSquare.setTextColor(R.id.widget_square_maghrib, 0xffffffff);
            }

            remoteViewsSquare.setTextViewText(R.id.widget_square_isha, ((PrayerTimeItem) prayers.get(6)).time);
            remoteViewsSquare.setTextViewText(R.id.widget_square_isha_title, ((PrayerTimeItem) prayers.get(6)).name);

            if (((PrayerTimeItem) prayers.get(6)).name.equals(prayerItemTmp2.name)) {
                remoteViewsSquare.setTextColor(R.id.widget_square_isha, 0xffffff00);
            } else {
                remoteViewsSquare.setTextColor(R.id.widget_square_isha, 0xffffffff);
            }

            // The midnight row (index 7) follows its enabled flag like sunrise.
            if (((PrayerTimeItem) prayers.get(7)).enabled) {
                remoteViewsSquare.setTextViewText(R.id.widget_square_midnight, ((PrayerTimeItem) prayers.get(7)).time);
                remoteViewsSquare.setTextViewText(R.id.widget_square_midnight_title, ((PrayerTimeItem) prayers.get(7)).name);
                remoteViewsSquare.setViewVisibility(R.id.widget_square_midnight_layout, View.VISIBLE);
            } else {
                remoteViewsSquare.setViewVisibility(R.id.widget_square_midnight_layout, View.GONE);
            }

            if (((PrayerTimeItem) prayers.get(7)).name.equals(prayerItemTmp2.name)) {
                remoteViewsSquare.setTextColor(R.id.widget_square_midnight, 0xffffff00);
            } else {
                remoteViewsSquare.setTextColor(R.id.widget_square_midnight, 0xffffffff);
            }

            Intent intent = new Intent(this, MainActivity.class);

            // Square and bar tap intents carry these launch flags; the circle and sundial ones do
            // not.
            intent.setFlags(536870912 | 268435456);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            remoteViewsSquare.setOnClickPendingIntent(R.id.widget_layout_square, pendingIntent);

            this.appWidgetManager.updateAppWidget(widgetId, remoteViewsSquare);
        }


        // SunDialDrawer gets the raw prayerTimes array, not the built list, so its positions are
        // one ahead of prayers; a new drawer is made for each widget and supplies the image, title
        // and next-entry text.
        ComponentName componentSunDial = new ComponentName(this.getApplicationContext(), WidgetProviderSunDial.class);

        int[] appWidgetSunDialIds = this.appWidgetManager.getAppWidgetIds(componentSunDial);

        for (int widgetId : appWidgetSunDialIds) {

            RemoteViews remoteViewsSunDial = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget_sundial);

            SunDialDrawer task = new SunDialDrawer(this);
            task.setTimes(prayerTimes);
            String title = task.getTitleString();
            String next = task.getNextString();
            remoteViewsSunDial.setImageViewBitmap(R.id.widget_sundial_image, task.getBitmap());
            remoteViewsSunDial.setTextViewText(R.id.widget_sundial_title, title);
            remoteViewsSunDial.setTextViewText(R.id.widget_sundial_next, next);

            Intent intent = new Intent(this, MainActivity.class);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            remoteViewsSunDial.setOnClickPendingIntent(R.id.widget_layout_sundial, pendingIntent);
            this.appWidgetManager.updateAppWidget(widgetId, remoteViewsSunDial);
        }

        // Bar widgets repeat the square layout's fields, visibility rules and highlight colours
        // with the bar view ids.
        ComponentName componentBar = new ComponentName(this.getApplicationContext(), WidgetProviderBar.class);

        int[] appWidgetIdsBar = this.appWidgetManager.getAppWidgetIds(componentBar);

        for (int widgetId : appWidgetIdsBar) {

            RemoteViews remoteViewsBar = new RemoteViews(this.getApplicationContext().getPackageName(), R.layout.widget_bar);

            remoteViewsBar.setTextViewText(R.id.widget_bar_hijri_date, hijriDate);
            remoteViewsBar.setTextViewText(R.id.widget_bar_calendar_date, date);
            remoteViewsBar.setTextViewText(R.id.widget_bar_fajr, ((PrayerTimeItem) prayers.get(0)).time);
            remoteViewsBar.setTextViewText(R.id.widget_bar_fajr_title, ((PrayerTimeItem) prayers.get(0)).name);

            if (((PrayerTimeItem) prayers.get(0)).name.equals(prayerItemTmp2.name)) {
                remoteViewsBar.setTextColor(R.id.widget_bar_fajr, 0xffffff00);
            } else {
                remoteViewsBar.setTextColor(R.id.widget_bar_fajr, 0xffffffff);
            }

            if (((PrayerTimeItem) prayers.get(1)).enabled) {
                remoteViewsBar.setTextViewText(R.id.widget_bar_sunrise_title, ((PrayerTimeItem) prayers.get(1)).name);
                remoteViewsBar.setTextViewText(R.id.widget_bar_sunrise, ((PrayerTimeItem) prayers.get(1)).time);
                remoteViewsBar.setViewVisibility(R.id.widget_bar_sunrise_layout, View.VISIBLE);
            } else {
                remoteViewsBar.setViewVisibility(R.id.widget_bar_sunrise_layout, View.GONE);
            }

            if (((PrayerTimeItem) prayers.get(1)).name.equals(prayerItemTmp2.name)) {
                remoteViewsBar.setTextColor(R.id.widget_bar_sunrise, 0xffffff00);
            } else {
                remoteViewsBar.setTextColor(R.id.widget_bar_sunrise, 0xffffffff);
            }

            remoteViewsBar.setTextViewText(R.id.widget_bar_dhuhr_title, ((PrayerTimeItem) prayers.get(2)).name);
            remoteViewsBar.setTextViewText(R.id.widget_bar_dhuhr, ((PrayerTimeItem) prayers.get(2)).time);

            if (((PrayerTimeItem) prayers.get(2)).name.equals(prayerItemTmp2.name)) {
                remoteViewsBar.setTextColor(R.id.widget_bar_dhuhr, 0xffffff00);
            } else {
                remoteViewsBar.setTextColor(R.id.widget_bar_dhuhr, 0xffffffff);
            }

            remoteViewsBar.setTextViewText(R.id.widget_bar_asr, ((PrayerTimeItem) prayers.get(3)).time);
            remoteViewsBar.setTextViewText(R.id.widget_bar_asr_title, ((PrayerTimeItem) prayers.get(3)).name);

            if (((PrayerTimeItem) prayers.get(3)).name.equals(prayerItemTmp2.name)) {
                remoteViewsBar.setTextColor(R.id.widget_bar_asr, 0xffffff00);
            } else {
                remoteViewsBar.setTextColor(R.id.widget_bar_asr, 0xffffffff);
            }

            if (((PrayerTimeItem) prayers.get(4)).minutes != ((PrayerTimeItem) prayers.get(5)).minutes && ((PrayerTimeItem) prayers.get(4)).enabled) {
                remoteViewsBar.setViewVisibility(R.id.widget_bar_sunset_layout, View.VISIBLE);
                remoteViewsBar.setTextViewText(R.id.widget_bar_sunset, ((PrayerTimeItem) prayers.get(4)).time);
                remoteViewsBar.setTextViewText(R.id.widget_bar_sunset_title, ((PrayerTimeItem) prayers.get(4)).name);
            } else {
                remoteViewsBar.setViewVisibility(R.id.widget_bar_sunset_layout, View.GONE);
            }

            if (((PrayerTimeItem) prayers.get(4)).name.equals(prayerItemTmp2.name)) {
                remoteViewsBar.setTextColor(R.id.widget_bar_sunset, 0xffffff00);
            } else {
                remoteViewsBar.setTextColor(R.id.widget_bar_sunset, 0xffffffff);
            }

            remoteViewsBar.setTextViewText(R.id.widget_bar_maghrib, ((PrayerTimeItem) prayers.get(5)).time);
            remoteViewsBar.setTextViewText(R.id.widget_bar_maghrib_title, ((PrayerTimeItem) prayers.get(5)).name);

            if (((PrayerTimeItem) prayers.get(5)).name.equals(prayerItemTmp2.name)) {
                remoteViewsBar.setTextColor(R.id.widget_bar_maghrib, 0xffffff00);
            } else {
                remoteViewsBar.setTextColor(R.id.widget_bar_maghrib, 0xffffffff);
            }

            remoteViewsBar.setTextViewText(R.id.widget_bar_isha, ((PrayerTimeItem) prayers.get(6)).time);
            remoteViewsBar.setTextViewText(R.id.widget_bar_isha_title, ((PrayerTimeItem) prayers.get(6)).name);

            if (((PrayerTimeItem) prayers.get(6)).name.equals(prayerItemTmp2.name)) {
                remoteViewsBar.setTextColor(R.id.widget_bar_isha, 0xffffff00);
            } else {
                remoteViewsBar.setTextColor(R.id.widget_bar_isha, 0xffffffff);
            }

            if (((PrayerTimeItem) prayers.get(7)).enabled) {
                remoteViewsBar.setTextViewText(R.id.widget_bar_midnight, ((PrayerTimeItem) prayers.get(7)).time);
                remoteViewsBar.setTextViewText(R.id.widget_bar_midnight_title, ((PrayerTimeItem) prayers.get(7)).name);
                remoteViewsBar.setViewVisibility(R.id.widget_bar_midnight_layout, View.VISIBLE);
            } else {
                remoteViewsBar.setViewVisibility(R.id.widget_bar_midnight_layout, View.GONE);
            }

            if (((PrayerTimeItem) prayers.get(7)).name.equals(prayerItemTmp2.name)) {
                remoteViewsBar.setTextColor(R.id.widget_bar_midnight, 0xffffff00);
            } else {
                remoteViewsBar.setTextColor(R.id.widget_bar_midnight, 0xffffffff);
            }

            Intent intent = new Intent(this, MainActivity.class);

            intent.setFlags(536870912 | 268435456);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            remoteViewsBar.setOnClickPendingIntent(R.id.widget_layout_bar, pendingIntent);

            this.appWidgetManager.updateAppWidget(widgetId, remoteViewsBar);

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The three fields are set before updateAllWidgets, which reads all of them; receivers are
     * registered before the first redraw.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        settings = SettingsProvider.getSettings(this);
        prayerTimeSource = PrayerTimesProvider.getInstance(this);
        appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        registerScreenReceiver();
        registerTimeTickReceiver();

        updateAllWidgets();
    }

    /**
     * Both receivers are removed before the service is torn down; the swallowed exceptions cover
     * ones that never registered.
     */
    @Override
    public void onDestroy() {
        unregisterScreenReceiver();
        unregisterTimeTickReceiver();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

}
