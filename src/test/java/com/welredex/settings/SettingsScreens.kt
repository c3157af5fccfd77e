package com.welredex.settings

import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.compass.CompassModule
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.main.AppModule
import app.network.NetworkModule
import app.permission.ExactAlarmPermissions
import app.permission.PermissionChecker
import app.prayer.PrayerTimes2
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.sound.SoundModule
import app.storage.StorageModule
import app.time.TimeModule
import com.welredex.islamprayertime.R
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app's Koin modules, an activity, and a settings graph shown in it, as the settings tab opens them. */
object SettingsScreens {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = GlobalContext.get().get()

    fun startApp() {
        stopKoin()
        startKoin {
            androidContext(app)
            modules(TimeModule, AppModule, SettingsModule, CompassModule, NetworkModule, StorageModule, PrefsModule, SoundModule,
                // the permission checks' definition belongs to the start part; not in its module yet
                module { single<ExactAlarmPermissions> { PermissionChecker(androidContext()) } })
        }
    }

    /** The activity showing a settings graph, and the graph's controller. */
    class Screen(val activity: AppCompatActivity, val nav: NavController) {
        fun <T : View> view(id: Int): T = activity.findViewById(id)

        fun click(id: Int) {
            view<View>(id).performClick()
            idle()
        }
    }

    /** Shows [graph] from [start] (the graph's own start when null). */
    fun open(graph: Int, start: Int? = null): Screen {
        // the host activity wears the app's theme, also when it is made again
        shadowOf(app.packageManager).addOrUpdateActivity(ActivityInfo().apply {
            name = AppCompatActivity::class.java.name; packageName = app.packageName; theme = R.style.AppTheme
        })
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        val navGraph = host.navController.navInflater.inflate(graph)
        if (start != null) navGraph.setStartDestination(start)
        host.navController.graph = navGraph
        idle()
        return Screen(activity, host.navController)
    }

    /** Lets posted work and the rows' click debounce run. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Today's times at the stored place and zone, as the home screen computes them. */
    fun times() = PrayerTimes2(app, (GlobalContext.get().get<LocationProvider>() as AutoLocationManager).resolveTimeZone().now)
}
