package app.lockscreen

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.main.AppModule
import app.network.NetworkModule
import app.prayer.PrayerTimes2
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.storage.StorageModule
import app.time.TimeModule
import com.welredex.islamprayertime.R
import com.welredex.prayerlibrary.lockscreennotification.LockscreenNotificationReceiver
import com.welredex.prayerlibrary.lockscreennotification.LockscreenNotificationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.ZoneId
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class LockscreenNotifierTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    @Before
    fun start() {
        stopKoin()
        startKoin {
            androidContext(context)
            modules(PrefsModule, SettingsModule, StorageModule, NetworkModule, TimeModule, AppModule)
        }
        GlobalContext.get().get<android.content.SharedPreferences>().edit().putBoolean("LOCATION_STORAGE_INITIALIZED", true)
            .putFloat("LOCATION_STORAGE_LAT", 51.51f).putFloat("LOCATION_STORAGE_LON", -0.13f)
            .putString("LOCATION_ZONE_ID", "Europe/London").commit()
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun toggleStartsTheServiceShowingCurrentAndNextPrayerAndStopsIt() {
        val notifier = GlobalContext.get().get<LockscreenNotifier>()
        notifier.setNotificationEnabled(true)
        val startIntent = app.broadcastIntents.last()
        assertEquals("ACTION_START_LOCKSCREEN_NOTIFICATION", startIntent.action)
        LockscreenNotificationReceiver().onReceive(context, startIntent)
        val started = app.nextStartedService
        assertEquals(LockscreenNotificationService::class.java.name, started.component!!.className)

        val service = Robolectric.buildService(LockscreenNotificationService::class.java, started).create().startCommand(0, 1).get()
        val shown = shadowOf(service).lastForegroundNotification.contentView.apply(context, FrameLayout(context))
        val times = PrayerTimes2(context, ZonedDateTime.now(ZoneId.of("Europe/London")))
        assertEquals(times.getPrayerName(times.currentPrayer!!), shown.findViewById<TextView>(R.id.textview_notification_lockscreen_current_title).text)
        assertEquals(times.getPrayerName(times.nextPrayer!!), shown.findViewById<TextView>(R.id.textview_notification_lockscreen_next_title).text)

        shadowOf(context.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            this.service = ComponentName(context, LockscreenNotificationService::class.java)
        }))
        notifier.setNotificationEnabled(false)
        val stopIntent = app.broadcastIntents.last()
        assertEquals("ACTION_STOP_LOCKSCREEN_NOTIFICATION", stopIntent.action)
        LockscreenNotificationReceiver().onReceive(context, stopIntent)
        assertEquals(LockscreenNotificationService::class.java.name, app.nextStoppedService.component!!.className)
    }
}
