/*
 * Checks that DoNotDisturbUtil turns a start delay and a duration into AlarmManager alarms and
 * that its receiver side switches the notification interruption filter. Each test first grants
 * notification policy access in the Robolectric shadow. Android lets only an app holding that
 * access change the filter. Scheduled alarms are read back from the shadow AlarmManager and
 * identified by the action of each alarm's saved intent. stopKoin ends the global Koin context
 * after every test.
 */
package com.welredex.utilities.utils

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.TestApp

@RunWith(RobolectricTestRunner::class)
class DoNotDisturbUtilTest {
    private val context: Context = TestApp.app
    /**
     * One handle serves both for granting access and for reading the filter that the util sets.
     */
    private val notifications = context.getSystemService(NotificationManager::class.java)

    @Before
    fun start() = shadowOf(notifications).setNotificationPolicyAccessGranted(true)

    @After
    fun stop() = stopKoin()

    @Test
    fun delayedModeSetsStartAndEndAlarmsThatSwitchTheFilter() {
        // The time is taken before scheduling, so each offset measured from it is at least the
        // requested delay. The 0.1-minute tolerance covers the time the call itself takes.
        val before = System.currentTimeMillis()
        DoNotDisturbUtil().scheduleDoNotDisturb(context, 5, 15)

        // This maps each action to its trigger offset in minutes. A 5-minute delay and a 15-minute
        // duration give a start at 5 and an end at 5 + 15 = 20. associate keeps only the last
        // alarm for a repeated action.
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .associate { shadowOf(it.operation).savedIntent.action to (it.triggerAtTime - before) / 60_000.0 }
        assertEquals(5.0, alarms["ACTION_START_DO_NOT_DISTURB_MODE"]!!, 0.1)
        assertEquals(20.0, alarms["ACTION_END_DO_NOT_DISTURB_MODE"]!!, 0.1)

        // onReceive is called directly with bare action intents instead of waiting for the alarms
        // to fire, so only the action decides which way the filter switches.
        DoNotDisturbUtil().onReceive(context, Intent("ACTION_START_DO_NOT_DISTURB_MODE"))
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notifications.currentInterruptionFilter)
        DoNotDisturbUtil().onReceive(context, Intent("ACTION_END_DO_NOT_DISTURB_MODE"))
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.currentInterruptionFilter)
    }

    @Test
    fun noDelayStartsAtOnceAndTellsTheAlarmService() {
        // With zero delay there is no start alarm. The filter changes at once, only the end alarm
        // is set, and ACTION_DND_STARTED is broadcast.
        DoNotDisturbUtil().scheduleDoNotDisturb(context, 0, 15)
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notifications.currentInterruptionFilter)
        assertEquals(1, shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
        assertEquals("ACTION_DND_STARTED", shadowOf(TestApp.app).broadcastIntents.last().action)
    }

    @Test
    fun startingAtOnceDropsAnEarlierStartAlarm() {
        // The first call leaves a start alarm pending. The second call, with no delay, must cancel
        // it. Its end alarm must also replace the first one's, leaving a single entry.
        DoNotDisturbUtil().scheduleDoNotDisturb(context, 5, 15)
        DoNotDisturbUtil().scheduleDoNotDisturb(context, 0, 15)
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(listOf("ACTION_END_DO_NOT_DISTURB_MODE"), alarms.map { shadowOf(it.operation).savedIntent.action })
    }
}
