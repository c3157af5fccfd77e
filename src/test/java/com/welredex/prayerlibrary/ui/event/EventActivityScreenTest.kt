package com.welredex.prayerlibrary.ui.event

import android.content.Context
import android.content.Intent
import android.view.View
import app.main.AppModule
import app.model.AlarmDay
import app.model.AlarmType
import app.model.Prayer
import app.model.ScheduledAlarm
import app.network.NetworkModule
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.sound.SoundModule
import app.storage.StorageModule
import app.time.TimeModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventActivityScreenTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        stopKoin()
        startKoin {
            androidContext(context)
            modules(PrefsModule, SettingsModule, StorageModule, NetworkModule, TimeModule, SoundModule, AppModule)
        }
    }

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
        assertEquals("NOTIFICATION_ACTION_DISMISS", shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last().action)
        assertTrue(activity.isFinishing)
    }
}
