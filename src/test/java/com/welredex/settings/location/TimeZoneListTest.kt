/*
 * Tests choosing a time zone by hand. With automatic zones off, the location screen's zone row
 * leads to a region list filtered by a search query, a region leads to its zone list, and a zone
 * row stores that zone and returns to the location settings. The lists are filled on other
 * threads, so the helpers poll: await waits for a view to appear and until waits for a condition.
 * clickRow lays a RecyclerView out by hand so that the wanted row has a view holder.
 */
package com.welredex.settings.location

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.state.TimeZoneAdapter
import app.state.TimeZoneItem
import com.welredex.islamprayertime.R
import com.welredex.settings.SettingsScreens
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp
import start.TestApp.location

@RunWith(RobolectricTestRunner::class)
class TimeZoneListTest {
    @After
    fun stop() = stopKoin()

    private fun <T : View> SettingsScreens.Screen.await(id: Int): T {
        // Allows up to 100 rounds of idling for the view to attach, after which view(id) returns
        // whatever the plain lookup gives.
        repeat(100) { activity.findViewById<T>(id)?.let { return it }; TestApp.idle() }
        return view(id)
    }

    /** Lists are filtered and diffed on other threads: waits up to 5 s for [done]. */
    private fun until(done: () -> Boolean) {
        // 500 rounds of 10 ms sleeps make the 5 s. A condition still false after that does not
        // fail here; the steps that follow do.
        repeat(500) { if (done()) return; TestApp.idle(); Thread.sleep(10) }
    }

    private fun RecyclerView.clickRow(position: Int) {
        scrollToPosition(position)
        // A manual measure and a layout into a 1000 by 5000 box bind the rows after the scroll, so
        // the row at position has a view holder to click.
        measure(0, 0); layout(0, 0, 1000, 5000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        TestApp.idle()
    }

    @Test
    fun aZonePickedByHandIsStoredEvenWithTwoSlashes() {
        // Automatic zones are turned off first, so the zone picked by hand is the one that
        // resolveTimeZone returns.
        location.setAutoTimeZoneEnabled(false)
        val screen = SettingsScreens.open(R.id.nav_graph_location_settings)
        screen.await<View>(R.id.settings_view_location_timezone_list).performClick()
        screen.await<SearchView>(R.id.searchview_region_list).setQuery("Argentin", false)
        val regions = screen.await<RecyclerView>(R.id.recyclerview_region_list)
        // The query must leave exactly one region, which clickRow(0) then opens.
        until { regions.adapter!!.itemCount == 1 }
        regions.clickRow(0)
        val zones = screen.await<RecyclerView>(R.id.recyclerview_time_zone_list)
        fun ids() = (zones.adapter as TimeZoneAdapter).currentList.map { (it as TimeZoneItem).id }
        // The zone's row is found by its index in the current list rather than assumed, and its id
        // has two slashes, the case named in the test.
        until { "America/Argentina/Buenos_Aires" in ids() }
        val ids = ids()
        zones.clickRow(ids.indexOf("America/Argentina/Buenos_Aires"))
        // Picking the zone returns to the location settings screen, and both the resolved zone and
        // the observed zone state must carry it.
        assertEquals(R.id.nav_fragment_location_settings, screen.nav.currentDestination!!.id)
        assertEquals("America/Argentina/Buenos_Aires", location.resolveTimeZone().zoneId)
        assertEquals("America/Argentina/Buenos_Aires", location.timeZoneState.value!!.zoneId)
    }
}
