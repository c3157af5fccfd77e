/*
 * Checks the display rules of widget one. A per-widget setting switches the prayer shown between
 * next and current, the countdown runs to the next prayer, text size steps scale the text, and
 * theme and opacity steps choose the background drawable. Settings are written straight into
 * prefs, and redraw then makes the provider draw again.
 */
package com.welredex.widgets

import android.content.Intent
import android.appwidget.AppWidgetManager
import android.widget.TextView
import app.theme.ThemeMode
import app.widget.prefs.WidgetPreferences
import com.google.android.gms.internal.measurement.PrayerHelpers
import com.welredex.islamprayertime.R
import start.TestApp.app
import com.welredex.widgets.WidgetTestApp.place
import start.TestApp
import start.TestApp.prefs
import com.welredex.widgets.WidgetTestApp.text
import start.TestApp.times
import com.welredex.widgets.providers.WidgetProviderOne
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoField

@RunWith(RobolectricTestRunner::class)
class WidgetRulesTest {
    @Before
    fun start() = WidgetTestApp.start()

    @After
    fun stop() = stopKoin()

    /**
     * This delivers the update to a WidgetProviderOne instance directly, so no other provider
     * redraws. idle then runs whatever the provider posted.
     */
    private fun redraw(id: Int) {
        WidgetProviderOne().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        TestApp.idle()
    }

    @Test
    fun widgetShowsTheNextPrayerUnlessSetToTheCurrentOne() {
        val t = times()
        val id = place(WidgetProviderOne::class.java, R.layout.widget_one)
        assertEquals(t.getPrayerName(t.nextPrayer!!), text(id, R.id.textview_widget_one_prayer_name))
        // The value 0 switches the widget to the current prayer. Without the key it shows the next
        // one.
        prefs.edit().putInt("PREFS_WIDGET_CURRENT_NEXT$id", 0).commit()
        redraw(id)
        assertEquals(t.getPrayerName(t.currentPrayer!!), text(id, R.id.textview_widget_one_prayer_name))
        // the countdown runs to the next prayer (tomorrow's first one may differ by a minute)
        val now = ZonedDateTime.now(ZoneId.of("Europe/London")).get(ChronoField.MINUTE_OF_DAY)
        // This adds the minutes until the next prayer to the current London minute of day,
        // wrapping past midnight. For example, 23:50 is 1430, and 1430 + 30 = 1460, and 1460 %
        // 1440 = 20. Integer division rounds down, which the 2-minute tolerance absorbs.
        val reached = (now + PrayerHelpers.millisUntilNextPrayer(app, "Europe/London") / 60000) % 1440
        assertEquals(t.getPrayerTime(t.nextPrayer!!)!!.toDouble(), reached.toDouble(), 2.0)
    }

    @Test
    fun textSizeStepsScaleTheTextAndOpacityStepsPickTheBackground() {
        val id = place(WidgetProviderOne::class.java, R.layout.widget_one)
        // The view is looked up afresh on each call, because every redraw replaces the drawn view.
        val size = { shadowOf(WidgetTestApp.manager).getViewFor(id).findViewById<TextView>(R.id.textview_widget_one_prayer_name).textSize }
        prefs.edit().putInt("PREFS_WIDGET_TEXT_SIZE_INDEX$id", 0).commit()
        redraw(id)
        val small = size()
        prefs.edit().putInt("PREFS_WIDGET_TEXT_SIZE_INDEX$id", 3).commit()
        redraw(id)
        // Comparing the ratio (about 1.53) between steps 3 and 0 keeps the check free of the base
        // text size and the screen density.
        assertEquals(1.30f / 0.85f, size() / small, 0.01f)

        val widgetPrefs = GlobalContext.get().get<WidgetPreferences>()
        prefs.edit().putString("PREFS_WIDGET_THEME$id", ThemeMode.THEME_LIGHT.name).putInt("PREFS_WIDGET_BACKGROUND_INDEX$id", 0).commit()
        // getBackgroundResource reads the prefs on each call, so no redraw is needed before asking
        // it.
        assertEquals(R.drawable.widget_background_light_0, widgetPrefs.getBackgroundResource(id))
        // the default theme follows the app's
        prefs.edit().putString("PREFS_WIDGET_THEME$id", ThemeMode.THEME_SYSTEM.name).putInt("PREFS_WIDGET_BACKGROUND_INDEX$id", 4)
            .putString("PREF_THEME", ThemeMode.THEME_DARK.name).commit()
        // The drawable is picked by the resolved theme and the opacity index: dark and 4 here.
        assertEquals(R.drawable.widget_background_dark_4, widgetPrefs.getBackgroundResource(id))
    }
}
