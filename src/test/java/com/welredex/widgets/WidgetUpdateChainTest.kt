/*
 * Follows the widget update chain. A broadcast to WidgetUpdateReceiver redraws widget four, sets
 * an alarm back to the receiver at the next prayer, and enqueues unique periodic work that redraws
 * again. The Device rule puts the device in New York while the stored place is London, so dates
 * and alarm times are checked in London's zone.
 */
package com.welredex.widgets

import android.app.AlarmManager
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.welredex.islamprayertime.R
import start.Device
import start.TestApp.app
import start.TestApp.idle
import com.welredex.widgets.WidgetTestApp.place
import start.TestApp.prefs
import com.welredex.widgets.WidgetTestApp.text
import start.TestApp.times
import com.welredex.widgets.providers.WidgetProviderFour
import com.welredex.widgets.utilities.WidgetUpdateReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.ChronoField

@RunWith(RobolectricTestRunner::class)
class WidgetUpdateChainTest {
    // The device sits in another zone than the stored place, so the alarm must be computed in the place's zone
    @get:Rule
    val device = Device(zone = "America/New_York")
    /**
     * Expected dates and the alarm's minute of day are both computed in this zone.
     */
    private val london = ZoneId.of("Europe/London")

    @Before
    fun start() = WidgetTestApp.start()

    @After
    fun stop() = stopKoin()

    /**
     * This formats today's London date in the locale's style, as the widget does for the chosen
     * format.
     */
    private fun date(style: FormatStyle) = DateTimeFormatter.ofLocalizedDate(style).format(ZonedDateTime.now(london))

    @Test
    fun updateReceiverRedrawsSchedulesTheNextPrayerAndStartsThePeriodicRefresh() {
        val id = place(WidgetProviderFour::class.java, R.layout.widget_four)
        WidgetTestApp.onlyProviders(WidgetProviderFour::class.java)
        // Format 3 must come out as the short style, and format 2 later as the medium style.
        prefs.edit().putInt("PREFS_WIDGET_DATE_FORMAT$id", 3).commit()

        app.sendBroadcast(Intent(app, WidgetUpdateReceiver::class.java).setAction("widgets_ACTION_UPDATE_WIDGETS"))
        idle()
        assertEquals(date(FormatStyle.SHORT), text(id, R.id.textview_widget_four_gregorian_date))

        // This takes the earliest scheduled alarm. The !! fails the test if the receiver set none.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        assertEquals(WidgetUpdateReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // The trigger is converted to London wall time so its minute of day can be compared with
        // the prayer's minute of day.
        val at = Instant.ofEpochMilli(alarm.triggerAtTime).atZone(london)
        val next = times().let { it.getPrayerTime(it.nextPrayer!!)!! }
        assertTrue(at.isAfter(ZonedDateTime.now(london)))
        // tomorrow's first prayer may fall a minute or two from today's
        assertTrue("alarm at $at, next prayer at minute $next", Math.abs(at.get(ChronoField.MINUTE_OF_DAY) - next) <= 2)

        // the 15-minute worker redraws widget four
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("WIDGET_UPDATE_WORK_NAME").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // The format is changed before the period is forced, so a medium date can only come from
        // the worker's redraw.
        prefs.edit().putInt("PREFS_WIDGET_DATE_FORMAT$id", 2).commit()
        // This marks the period as elapsed, and the synchronous executor runs the work at once.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setPeriodDelayMet(work.id)
        idle()
        assertEquals(date(FormatStyle.MEDIUM), text(id, R.id.textview_widget_four_gregorian_date))
    }
}
