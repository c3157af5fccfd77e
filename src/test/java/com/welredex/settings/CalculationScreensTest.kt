/*
 * Drives the calculation settings screens through SettingsScreens.open and checks both the stored
 * preference and the prayer times that TestApp.times() computes afterwards. Each test reads a time
 * before opening the screen, acts on a view and then compares, so the times object must reflect
 * the new preference without a restart.
 */
package com.welredex.settings

import androidx.recyclerview.widget.RecyclerView
import app.model.Prayer
import com.welredex.islamprayertime.R
import com.welredex.settings.SettingsScreens.open
import com.welredex.settings.settingsview.SettingsViewWithCounter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp.prefs
import start.TestApp.times

@RunWith(RobolectricTestRunner::class)
class CalculationScreensTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun choosingAMethodInTheListStoresItAndMovesFajr() {
        val before = times().getPrayerTime(Prayer.FAJR)!!
        val screen = open(R.id.nav_graph_calculation_settings, R.id.nav_fragment_calculation_method)
        val list = screen.view<RecyclerView>(R.id.recycler_view_calculation_method)
        // row 3 is the Egyptian method: fajr at 19.5° instead of the MWL's 18°
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        SettingsScreens.idle()
        assertEquals("EGYPT", prefs.getString("calc_method", null))
        // A larger Fajr depression angle means an earlier dawn, so the minute count must drop.
        assertTrue(times().getPrayerTime(Prayer.FAJR)!! < before)
    }

    @Test
    fun aFajrOffsetIsStoredAndShownAtOnce() {
        // The expected label is computed before any click: the current Fajr minute count plus 5,
        // formatted the way the screen formats it.
        val before = times().formatTime(times().getPrayerTime(Prayer.FAJR)!! + 5)
        val screen = open(R.id.nav_graph_calculation_settings, R.id.nav_fragment_calculation_offsets)
        // Five plus clicks must leave the stored offset at 5. click idles after each press, so the
        // debounce lets the next press through.
        repeat(5) { screen.click(R.id.button_settings_view_with_counter_plus) }
        val fajr = screen.view<SettingsViewWithCounter>(R.id.settings_view_calculation_offset_fajr)
        assertEquals(5, prefs.getInt("custom_offset_fajr", 0))
        assertEquals(before, fajr.labelView.text.toString())
        assertEquals(before, times().formatTime(times().getPrayerTime(Prayer.FAJR)))
    }
}
