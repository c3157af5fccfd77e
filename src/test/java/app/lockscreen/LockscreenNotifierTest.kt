/*
 * Follows the lockscreen notification through its broadcasts: enabling and disabling each send an
 * action, which the test hands to LockscreenNotificationReceiver itself. The started service is
 * built and run once, and its foreground notification's view is inflated. Its titles are then
 * compared with the prayer names from TestApp.times().
 */
package app.lockscreen

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.welredex.islamprayertime.R
import com.welredex.prayerlibrary.lockscreennotification.LockscreenNotificationReceiver
import com.welredex.prayerlibrary.lockscreennotification.LockscreenNotificationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.TestApp

@RunWith(RobolectricTestRunner::class)
class LockscreenNotifierTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * context and app refer to the same application; app is its shadow, which records sent
     * broadcasts and started or stopped services.
     */
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    @After
    fun stop() = stopKoin()

    @Test
    fun toggleStartsTheServiceShowingCurrentAndNextPrayerAndStopsIt() {
        val notifier = TestApp.get<LockscreenNotifier>()
        notifier.setNotificationEnabled(true)
        val startIntent = app.broadcastIntents.last()
        assertEquals("ACTION_START_LOCKSCREEN_NOTIFICATION", startIntent.action)
        LockscreenNotificationReceiver().onReceive(context, startIntent)
        val started = app.nextStartedService
        assertEquals(LockscreenNotificationService::class.java.name, started.component!!.className)

        // startCommand(0, 1) runs onStartCommand with no flags and start id 1, which posts the
        // foreground notification read below.
        val service = Robolectric.buildService(LockscreenNotificationService::class.java, started).create().startCommand(0, 1).get()
        // RemoteViews.apply inflates the content view into a real view tree under a FrameLayout
        // parent, so its TextViews can be read.
        val shown = shadowOf(service).lastForegroundNotification.contentView.apply(context, FrameLayout(context))
        val times = TestApp.times()
        assertEquals(times.getPrayerName(times.currentPrayer!!), shown.findViewById<TextView>(R.id.textview_notification_lockscreen_current_title).text)
        assertEquals(times.getPrayerName(times.nextPrayer!!), shown.findViewById<TextView>(R.id.textview_notification_lockscreen_next_title).text)

        // Lists the service as running in the ActivityManager shadow before disabling, so any
        // running-service check on the stop path finds it.
        shadowOf(context.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            this.service = ComponentName(context, LockscreenNotificationService::class.java)
        }))
        notifier.setNotificationEnabled(false)
        val stopIntent = app.broadcastIntents.last()
        assertEquals("ACTION_STOP_LOCKSCREEN_NOTIFICATION", stopIntent.action)
        LockscreenNotificationReceiver().onReceive(context, stopIntent)
        // The receiver's stop action appears as a stop request for the same service class.
        assertEquals(LockscreenNotificationService::class.java.name, app.nextStoppedService.component!!.className)
    }
}
