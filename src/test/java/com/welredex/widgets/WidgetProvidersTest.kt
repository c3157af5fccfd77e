/*
 * Places each of the eight widget providers for the stored London place and compares sample texts
 * from their drawn views with values computed by times(). It also checks that deleting a widget
 * clears only its own settings and broadcasts the deletion. WidgetTestApp.start stores the place,
 * place binds a widget and delivers its first update, and text reads the view the shadow
 * AppWidgetManager holds for that id.
 */
package com.welredex.widgets

import android.appwidget.AppWidgetManager
import android.content.Intent
import app.model.Prayer
import app.widget.prefs.WidgetPreferences
import com.welredex.islamprayertime.R
import com.welredex.widgets.WidgetTestApp.place
import start.TestApp
import start.TestApp.app
import start.TestApp.prefs
import com.welredex.widgets.WidgetTestApp.text
import start.TestApp.times
import com.welredex.widgets.providers.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WidgetProvidersTest {
    @Before
    fun start() = WidgetTestApp.start()

    @After
    fun stop() = stopKoin()

    @Test
    fun eachPlacedWidgetDrawsTodaysTimesForTheStoredPlace() {
        val t = times()
        // The !! makes the test fail at once if times() has no current or next prayer.
        val current = t.currentPrayer!!
        val next = t.nextPrayer!!
        // This matches the city and country that WidgetTestApp.start stores, joined by " - ".
        val place = "London - United Kingdom"
        // Each entry holds a provider, the layout it is bound with, and a few view ids mapped to
        // the text each must show. The views are a sample, not every view of the layout.
        val expected = listOf(
            Triple(WidgetProviderOne::class.java, R.layout.widget_one, mapOf(
                R.id.textview_widget_one_prayer_name to t.getPrayerName(next), R.id.textview_widget_one_prayer_time to t.getFormattedPrayerTime(next))),
            Triple(WidgetProviderTwo::class.java, R.layout.widget_two, mapOf(
                R.id.textview_widget_two_prayer_name to t.getPrayerName(next), R.id.textview_widget_two_prayer_time to t.getFormattedPrayerTime(next))),
            Triple(WidgetProviderThree::class.java, R.layout.widget_three, mapOf(
                R.id.textview_widget_three_fajr_time to t.getFormattedPrayerTime(Prayer.FAJR), R.id.textview_widget_three_dhuhr_title to t.getPrayerName(Prayer.ZUHR),
                R.id.textview_widget_three_isha_time to t.getFormattedPrayerTime(Prayer.ISHA))),
            Triple(WidgetProviderFour::class.java, R.layout.widget_four, mapOf(
                R.id.textview_widget_four_current_title to t.getPrayerName(current), R.id.textview_widget_four_next_time to t.getFormattedPrayerTime(next),
                R.id.textview_widget_four_location to place)),
            Triple(WidgetProviderFive::class.java, R.layout.widget_five, mapOf(
                R.id.textview_widget_five_current_time to t.getFormattedPrayerTime(current), R.id.textview_widget_five_next_title to t.getPrayerName(next))),
            Triple(WidgetProviderSix::class.java, R.layout.widget_six, mapOf(
                R.id.textview_widget_six_asr_time to t.getFormattedPrayerTime(Prayer.ASR), R.id.textview_widget_six_maghrib_time to t.getFormattedPrayerTime(Prayer.MAGHRIB))),
            Triple(WidgetProviderSeven::class.java, R.layout.widget_seven, mapOf(
                R.id.textview_widget_seven_sunrise_time to t.getFormattedPrayerTime(Prayer.SUNRISE), R.id.textview_widget_seven_dhuhr_title to t.getPrayerName(Prayer.ZUHR))),
            Triple(WidgetProviderEight::class.java, R.layout.widget_eight, mapOf(
                R.id.textview_widget_eight_prayer_name to t.getPrayerName(next), R.id.textview_widget_eight_location to place)),
        )
        for ((provider, layout, texts) in expected) {
            // Every pass places a new widget with a fresh id, so widgets placed earlier stay bound
            // and are not redrawn.
            val id = place(provider, layout)
            texts.forEach { (view, value) -> assertEquals(provider.simpleName, value, text(id, view)) }
            // Eight's second line holds the zone's name beside the place
            if (provider == WidgetProviderEight::class.java) assertTrue(text(id, R.id.textview_widget_eight_timezone).contains("Time"))
            // Four's countdown is off until its settings turn it on
            if (provider == WidgetProviderFour::class.java) assertFalse(WidgetTestApp.visible(id, R.id.chronometer_widget_four))
        }
    }

    @Test
    fun removingAWidgetClearsItsSettingsAndTellsTheApp() {
        // Two widgets of one provider let the test prove that deleting one leaves the other's
        // settings alone.
        val id = place(WidgetProviderOne::class.java, R.layout.widget_one)
        val other = place(WidgetProviderOne::class.java, R.layout.widget_one)
        // Per-widget keys are a prefix followed directly by the widget id, with no separator.
        listOf(id, other).forEach { prefs.edit().putInt("PREFS_WIDGET_TEXT_SIZE_INDEX$it", 3).putBoolean("PREFS_WIDGET_ICON$it", true).commit() }
        // The deletion goes out as a broadcast, so the provider's manifest receiver handles it as
        // on a device. idle then runs the work it posts.
        app.sendBroadcast(Intent(app, WidgetProviderOne::class.java)
            .setAction(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        TestApp.idle()
        // The endsWith(other) guard matters when one id is a suffix of the other. For example, id
        // 1 and other 11 both match a key ending in "1".
        assertTrue(prefs.all.keys.none { it.startsWith("PREFS_WIDGET_") && it.endsWith("$id") && !it.endsWith("$other") })
        assertEquals(3, GlobalContext.get().get<WidgetPreferences>().getTextSizeIndex(other))
        // single fails unless exactly one deletion broadcast was sent. The extra defaults to 0,
        // which no placed id can equal because ids start at 100.
        val told = shadowOf(app).broadcastIntents.single { it.action == "widgets_ACTION_WIDGET_DELETED" }
        assertEquals(id, told.getIntExtra("widgets_EXTRA_APP_WIDGET_ID", 0))
    }
}
