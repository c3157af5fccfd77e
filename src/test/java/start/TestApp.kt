/*
 * Helpers shared by the Robolectric tests. TestApp looks up what the application registered with
 * Koin and drives it as the app does: it stores a place, marks onboarding done and builds screens.
 * Device and InlineIo are JUnit rules that change process-wide defaults only between before and
 * after.
 */
package start

import android.content.SharedPreferences
import android.location.Address
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.location.AutoLocationManager
import app.location.LocationProvider
import app.prayer.PrayerTimes2
import com.welredex.islamprayertime.R
import com.welredex.islamprayertime.activity.MainActivity
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.rules.ExternalResource
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.TimeZone

/** The app as MainApp starts it for each test: its Koin objects, its one preferences file, its stored place. */
object TestApp {
    /**
     * These getters look up again on each use, so the singleton object reaches the current test's
     * application and Koin objects, never an earlier test's.
     */
    val app get() = RuntimeEnvironment.getApplication()
    val prefs: SharedPreferences get() = get()
    /**
     * Throws ClassCastException unless Koin binds LocationProvider to an AutoLocationManager.
     */
    val location get() = get<LocationProvider>() as AutoLocationManager

    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    /** Stores a place and its zone as the app stores a detected one. */
    fun place(lat: Double, lon: Double, zone: String, city: String? = null, country: String? = null) {
        // The locale is fixed to Locale.UK, and city and country stay null unless given.
        val address = Address(Locale.UK).apply { latitude = lat; longitude = lon; locality = city; countryName = country }
        AutoLocationManager.applyDetectedLocation(location, address to zone)
    }

    /** Today's times at the stored place and zone, as the home screen computes them. */
    fun times() = PrayerTimes2(app, location.resolveTimeZone().now)

    /**
     * Runs only the tasks already due, without moving the looper clock as idleFor does.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The main screen of a user who has finished onboarding. */
    fun main(): MainActivity {
        // Committed before the activity is built so its start reads onboarding as done; call place
        // first if the screen should show that place.
        prefs.edit().putBoolean("prefs_onboarding_complete", true).commit()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** A plain activity in the app's theme, to hold one fragment or dialog. */
    fun activity(): AppCompatActivity =
        Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
}

/** Sets the device's locale and zone (when given) for a test and puts the former ones back after it. */
class Device(private val locale: Locale? = null, private val zone: String? = null) : ExternalResource() {
    /**
     * Read when the rule is constructed, before before() changes anything.
     */
    private val formerLocale = Locale.getDefault()
    private val formerZone = TimeZone.getDefault()

    override fun before() {
        locale?.let(Locale::setDefault)
        // An unknown zone id yields GMT from TimeZone.getTimeZone.
        zone?.let { TimeZone.setDefault(TimeZone.getTimeZone(it)) }
    }

    override fun after() {
        Locale.setDefault(formerLocale)
        TimeZone.setDefault(formerZone)
    }
}

/** Runs RxJava's io work on the calling thread for a test, so its results are there when the call returns. */
class InlineIo : ExternalResource() {
    override fun before() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    /**
     * reset() clears every RxJavaPlugins handler, not only the io one.
     */
    override fun after() = RxJavaPlugins.reset()
}
