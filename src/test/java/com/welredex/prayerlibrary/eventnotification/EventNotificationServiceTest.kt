/*
 * Starts the alarm service with a new-event intent carrying an Asr alarm. It checks the foreground
 * notification's actions, the Adhan playback, and how the snooze and dismiss broadcasts end the
 * service. Actions reach the service as broadcasts limited to the app's package and are delivered
 * by idling the main looper.
 */
package com.welredex.prayerlibrary.eventnotification

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import app.audio.AdhanPlayer
import app.audio.PlaybackState
import app.model.Adhan
import app.model.AlarmDay
import app.model.AlarmType
import app.model.Prayer
import app.model.ScheduledAlarm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import start.TestApp
import start.TestApp.prefs

@RunWith(RobolectricTestRunner::class)
class EventNotificationServiceTest {
    private val context: Context = TestApp.app
    /**
     * This is a getter, so each read goes through Koin and returns the player of the app started
     * for this test.
     */
    private val player get() = TestApp.get<AdhanPlayer>()

    @Before
    fun start() {
        // Every media source reports a length of 180,000 ms, three minutes, with no preparation
        // delay, so playback can start at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
        // No prayer alarm is due, so a snooze is the only alarm left to set.
        for (prayer in Prayer.values()) prefs.edit().putBoolean("${prayer}DEFAULT_ENABLED", false).commit()
    }

    @After
    fun stop() = stopKoin()

    private fun fire(type: AlarmType = AlarmType.DEFAULT): ServiceController<EventNotificationService> {
        // The alarm is due now, in epoch seconds.
        val alarm = ScheduledAlarm(System.currentTimeMillis() / 1000, Prayer.ASR, AlarmDay.DEFAULT, type, "Asr", "15:40")
        val intent = Intent(context, EventNotificationService::class.java)
            .setAction("NOTIFICATION_ACTION_NEW_EVENT").putExtra("EXTRA_SCHEDULED_ALARM", alarm)
        // create followed by startCommand with flags 0 and startId 1 runs onStartCommand once with
        // this intent.
        return Robolectric.buildService(EventNotificationService::class.java, intent).create().startCommand(0, 1)
    }

    private fun send(action: String) {
        // setPackage limits the broadcast to this app, and idling the main looper delivers it
        // before the test reads any state.
        context.sendBroadcast(Intent(action).setPackage(context.packageName))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun firingPostsTheAlarmWithItsButtonsAndPlaysTheAdhan() {
        val service = fire().get()
        val notification = shadowOf(service).lastForegroundNotification
        // play/pause, dismiss and snooze (on by default); do-not-disturb is off by default
        assertEquals(3, notification.actions.size)
        assertEquals("NOTIFICATION_ACTION_PAUSE", shadowOf(notification.actions[0].actionIntent).savedIntent.action)
        assertEquals(Adhan.ADHAN_SUNNI_NASSER.resId, player.currentResId)
        assertTrue(player.mediaPlayer!!.isPlaying)
        assertEquals(PlaybackState.STATE_PLAYING, player.playbackState.value)
        // the adhan plays to its end
        shadowOf(player.mediaPlayer).invokeCompletionListener()
        assertEquals(PlaybackState.STATE_PAUSED, player.playbackState.value)
    }

    @Test
    fun aSecondStartKeepsOneShakeListener() {
        val sensors = context.getSystemService(SensorManager::class.java)
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // A second onStartCommand, with startId 2, on the same service must leave exactly one
        // accelerometer listener.
        fire().startCommand(0, 2)
        assertEquals(1, shadowOf(sensors).listeners.size)
    }

    @Test
    fun snoozeStoresTheAlarmAndSetsItAgainAfterTheSnoozeMinutes() {
        val controller = fire()
        val before = System.currentTimeMillis() / 1000
        send("NOTIFICATION_ACTION_SNOOZE")

        val snoozed = prefs.getLong("SNOOZE_ALARM_EPOCH_SECONDS", 0)
        // Snooze is 15 minutes, or 900 s. For example, before = 1,000 requires a stored epoch of
        // 1,900 to 1,902. The 2 s slack covers time passing between the reading of before and the
        // snooze.
        assertTrue(snoozed - (before + 15 * 60) in 0..2)
        assertEquals("ASR", prefs.getString("SNOOZE_ALARM_PRAYER", null))
        // The alarm clock's trigger time is in milliseconds, hence the factor of 1000.
        assertEquals(snoozed * 1000, context.getSystemService(AlarmManager::class.java).nextAlarmClock.triggerTime)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun dismissStopsTheServiceAndTheSound() {
        val controller = fire()
        send("NOTIFICATION_ACTION_DISMISS")
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        // The player is checked after destroy, the step in which the service can release it.
        controller.destroy()
        assertNull(player.mediaPlayer)
        // The last broadcast the app sent announces the dismissal.
        assertEquals("NOTIFICATION_ACTION_DISMISSED", shadowOf(TestApp.app).broadcastIntents.last().action)
    }
}
