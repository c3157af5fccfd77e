/*
 * Launches the app under Robolectric as a user would and reports what it shows, asserting nothing.
 * System properties may first store the onboarding flag and a place. Then MainActivity is built,
 * the looper runs, at most one started activity is followed, and that window's visible texts are
 * printed and its decor view drawn into a PNG. Native graphics mode makes the drawing produce real
 * pixels.
 */
package start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.location.AutoLocationManager
import app.location.LocationProvider
import com.welredex.islamprayertime.activity.MainActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.Locale

/**
 * The README's start command: the host's part of starting the app. It launches the launcher
 * activity of a fresh install under Robolectric, lets the main looper run, follows the activity the
 * app starts next, prints the texts the screen shows and writes a PNG of it to target/start.png.
 * -Dstart.onboarded=true stores the onboarding as done first; -Dstart.place=lat,lon,zone stores a
 * place first (through the app's own location store).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @After
    fun stop() = stopKoin()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Committed synchronously before MainActivity is built, so its first start already reads
        // onboarding as done.
        if (System.getProperty("start.onboarded") == "true") {
            PreferenceManager.getDefaultSharedPreferences(app.createDeviceProtectedStorageContext()).edit()
                .putBoolean("prefs_onboarding_complete", true).commit()
        }
        // A blank property is skipped; otherwise the first three comma-separated parts are used,
        // e.g. "21.4225,39.8262,Asia/Riyadh" gives latitude 21.4225, longitude 39.8262 and zone
        // Asia/Riyadh, and fewer than three parts throw.
        System.getProperty("start.place")?.takeIf { it.isNotBlank() }?.split(",")?.let { (lat, lon, zone) ->
            val address = Address(Locale.getDefault()).apply { latitude = lat.toDouble(); longitude = lon.toDouble() }
            AutoLocationManager.applyDetectedLocation(GlobalContext.get().get<LocationProvider>() as AutoLocationManager, address to zone)
        }
        var activity: android.app.Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Follow the activity the app starts next, as the system would
        shadowOf(activity).nextStartedActivity?.let { next: Intent ->
            println("started: ${next.component?.className}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<android.app.Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            idle()
        }
        val root = activity.window.decorView
        println("screen: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        // Width and height are raised to at least 1 because createBitmap throws on a zero size, as
        // for a root that was never laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist
        // or outputStream throws.
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: ${png.absolutePath}")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** The texts of the visible views, in layout order. */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
