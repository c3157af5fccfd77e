/*
 * Robolectric tests of the alarm screen. launch builds EventActivity from an intent that carries a
 * ScheduledAlarm under the extra key the activity reads, and each test checks what the screen then
 * shows or does. The first test drags the slide switch and reads the last broadcast the app sent.
 * The second checks that the banner controller stays null until the stored billing start time is
 * more than twenty days old. Koin is stopped after each test so the next test's application can
 * start its own container.
 */
package com.welredex.prayerlibrary.ui.event

import android.content.Context
import android.content.Intent
import android.view.View
import app.model.AlarmDay
import app.model.AlarmType
import app.model.Prayer
import app.model.ScheduledAlarm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.TestApp
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventActivityScreenTest {
    private val context: Context = TestApp.app

    @After
    fun stop() = stopKoin()

    private fun launch(): EventActivity {
        val alarm = ScheduledAlarm(0, Prayer.MAGHRIB, AlarmDay.DEFAULT, AlarmType.DEFAULT, "Maghrib", "18:31")
        return Robolectric.buildActivity(EventActivity::class.java,
            Intent(context, EventActivity::class.java).putExtra("EXTRA_SCHEDULED_ALARM", alarm)).setup().get()
    }

    @Test
    fun showsTheAlarmAndSlidingDismissesIt() {
        val activity = launch()
        assertEquals("Maghrib", activity.textViewTitle.text.toString())
        assertEquals("18:31", activity.textViewTime.text.toString())
        assertEquals(View.VISIBLE, activity.buttonSnooze.visibility)

        // The value is set first and the release callback is called by hand, as a finished drag
        // would call it, so the activity sees the switch at 95 when it handles the release.
        activity.customDragSwitch.value = 95f
        activity.customDragSwitch.dragListener.onStopTrackingTouch(activity.customDragSwitch)
        // Dismissing reaches the rest of the app as a broadcast, so the last intent sent must
        // carry the dismiss action, and the activity must then be finishing.
        assertEquals("NOTIFICATION_ACTION_DISMISS", shadowOf(TestApp.app).broadcastIntents.last().action)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theBannerWaitsTwentyDaysFromTheFirstStart() {
        assertNull(launch().adController)

        // Backdating the stored start by 21 days, one more than the twenty-day wait, puts the
        // second launch past the threshold. commit writes synchronously, so the activity reads the
        // new value.
        TestApp.prefs.edit().putLong("BILLING_START_TIME", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(21)).commit()
        val late = launch()
        // The ad SDK starts on a thread of its own and hands the banner back to the main thread.
        repeat(10) {
            // Ten rounds of draining the main looper, with 20 ms pauses, give the other thread
            // about 200 ms to post the banner back.
            TestApp.idle()
            Thread.sleep(20)
        }
        assertNotNull(late.adController)
    }
}
