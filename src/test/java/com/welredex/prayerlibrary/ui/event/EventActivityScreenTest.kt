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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.TestApp

@RunWith(RobolectricTestRunner::class)
class EventActivityScreenTest {
    private val context: Context = TestApp.app

    @After
    fun stop() = stopKoin()

    @Test
    fun showsTheAlarmAndSlidingDismissesIt() {
        val alarm = ScheduledAlarm(0, Prayer.MAGHRIB, AlarmDay.DEFAULT, AlarmType.DEFAULT, "Maghrib", "18:31")
        val activity = Robolectric.buildActivity(EventActivity::class.java,
            Intent(context, EventActivity::class.java).putExtra("EXTRA_SCHEDULED_ALARM", alarm)).setup().get()
        assertEquals("Maghrib", activity.textViewTitle.text.toString())
        assertEquals("18:31", activity.textViewTime.text.toString())
        assertEquals(View.VISIBLE, activity.buttonSnooze.visibility)

        activity.customDragSwitch.value = 95f
        activity.customDragSwitch.dragListener.onStopTrackingTouch(activity.customDragSwitch)
        assertEquals("NOTIFICATION_ACTION_DISMISS", shadowOf(TestApp.app).broadcastIntents.last().action)
        assertTrue(activity.isFinishing)
    }
}
