package com.welredex.settings

import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import app.compass.CompassModule
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.main.AppModule
import app.network.NetworkModule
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
import androidx.navigation.fragment.NavHostFragment
import com.welredex.islamprayertime.activity.MainActivity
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
            modules(TimeModule, AppModule, SettingsModule, CompassModule, NetworkModule, StorageModule, PrefsModule, SoundModule)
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

    /** Starts the app's main screen and opens [graph] from it, at [start] when given. */
    fun open(graph: Int, start: Int? = null): Screen {
        prefs.edit().putBoolean("prefs_onboarding_complete", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_main) as NavHostFragment).navController
        val graphId = when (graph) {
            R.xml.nav_graph_calculation_settings -> R.id.nav_graph_calculation_settings
            R.xml.nav_graph_display_settings -> R.id.nav_graph_display_settings
            else -> R.id.nav_graph_hijri_settings
        }
        nav.navigate(graphId)
        idle()
        if (start != null) nav.navigate(start)
        idle()
        return Screen(activity, nav)
    }

    /** Lets posted work and the rows' click debounce run. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Today's times at the stored place and zone, as the home screen computes them. */
    fun times() = PrayerTimes2(app, (GlobalContext.get().get<LocationProvider>() as AutoLocationManager).resolveTimeZone().now)
}
