package calendar

import android.content.SharedPreferences
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.main.AppModule
import app.network.NetworkModule
import app.prefs.PrefsModule
import app.settings.SettingsModule
import app.storage.StorageModule
import app.time.TimeModule
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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

@RunWith(RobolectricTestRunner::class)
class CalendarDialogFragmentTest {
    @Before
    fun start() {
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(TimeModule, AppModule, SettingsModule, NetworkModule, StorageModule, PrefsModule)
        }
        GlobalContext.get().get<SharedPreferences>().edit().putBoolean("LOCATION_STORAGE_INITIALIZED", true)
            .putFloat("LOCATION_STORAGE_LAT", 51.51f).putFloat("LOCATION_STORAGE_LON", -0.13f)
            .putString("LOCATION_ZONE_ID", "Europe/London").commit()
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun plusAndMinusMoveTheShownDayWithItsHijriDate() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        val dialog = CalendarDialogFragment()
        dialog.showNow(activity.supportFragmentManager, "TAG_CALENDAR_DIALOG_FRAGMENT")
        val view = dialog.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        val hijriToday = text(R.id.textview_calendar_dialog_hijri_date)
        val gregorianToday = text(R.id.textview_calendar_dialog_gregorian_date)
        assertEquals("Today", text(R.id.textview_calendar_dialog_day_title))
        assertEquals(hijriToday, GlobalContext.get().get<app.hijri.HijriCalendarProvider>()
            .toHijriDate(dialog.viewModel().currentTime, 0).displayName)
        assertEquals(6, view.findViewById<RecyclerView>(R.id.recycler_view_calendar_dialog).adapter!!.itemCount)

        view.findViewById<android.view.View>(R.id.button_calendar_dialog_plus).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Tomorrow", text(R.id.textview_calendar_dialog_day_title))
        assertNotEquals(hijriToday, text(R.id.textview_calendar_dialog_hijri_date))
        assertNotEquals(gregorianToday, text(R.id.textview_calendar_dialog_gregorian_date))

        view.findViewById<android.view.View>(R.id.button_calendar_dialog_minus).performClick()
        view.findViewById<android.view.View>(R.id.button_calendar_dialog_minus).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Yesterday", text(R.id.textview_calendar_dialog_day_title))
    }

    private fun CalendarDialogFragment.viewModel() =
        androidx.lifecycle.ViewModelProvider(this)[CalendarViewModel::class.java]
}
