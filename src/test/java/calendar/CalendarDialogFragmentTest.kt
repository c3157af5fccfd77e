/*
 * Opens the calendar dialog and steps its shown day with the plus and minus buttons. It checks the
 * day title and that the Hijri and Gregorian texts change. The Hijri text is compared against the
 * provider's own conversion of the view model's current time.
 */
package calendar

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welredex.islamprayertime.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import start.TestApp

@RunWith(RobolectricTestRunner::class)
class CalendarDialogFragmentTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun plusAndMinusMoveTheShownDayWithItsHijriDate() {
        val activity = TestApp.activity()
        val dialog = CalendarDialogFragment()
        // showNow commits at once, so requireView works on the next line.
        dialog.showNow(activity.supportFragmentManager, "TAG_CALENDAR_DIALOG_FRAGMENT")
        val view = dialog.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        val hijriToday = text(R.id.textview_calendar_dialog_hijri_date)
        val gregorianToday = text(R.id.textview_calendar_dialog_gregorian_date)
        assertEquals("Today", text(R.id.textview_calendar_dialog_day_title))
        assertEquals(hijriToday, TestApp.get<app.hijri.HijriCalendarProvider>()
            .toHijriDate(dialog.viewModel().currentTime, 0).displayName)
        assertEquals(6, view.findViewById<RecyclerView>(R.id.recycler_view_calendar_dialog).adapter!!.itemCount)

        view.findViewById<android.view.View>(R.id.button_calendar_dialog_plus).performClick()
        TestApp.idle()
        assertEquals("Tomorrow", text(R.id.textview_calendar_dialog_day_title))
        assertNotEquals(hijriToday, text(R.id.textview_calendar_dialog_hijri_date))
        assertNotEquals(gregorianToday, text(R.id.textview_calendar_dialog_gregorian_date))

        // Two minus clicks from tomorrow land on yesterday: +1 − 2 = −1.
        view.findViewById<android.view.View>(R.id.button_calendar_dialog_minus).performClick()
        view.findViewById<android.view.View>(R.id.button_calendar_dialog_minus).performClick()
        TestApp.idle()
        assertEquals("Yesterday", text(R.id.textview_calendar_dialog_day_title))
    }

    /**
     * The helper reads from the fragment's own ViewModelStore, so it returns the instance scoped
     * to this dialog rather than a new one.
     */
    private fun CalendarDialogFragment.viewModel() =
        androidx.lifecycle.ViewModelProvider(this)[CalendarViewModel::class.java]
}
