/*
 * Drives WidgetSettingsActivity for a placed widget four. It opens the activity with the widget id
 * extra and checks that the embedded preview shows the current prayer. It then hides the Hijri
 * date, picks the short date format and takes a colour from ColorPickerDialog. The preview must
 * reflect each choice at once. On back, the activity must finish with RESULT_OK and the placed
 * widget must be redrawn with the same choices.
 */
package com.welredex.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.preferences.AppPreferences
import appearance.ColorPickerDialog
import com.welredex.islamprayertime.R
import start.TestApp.app
import start.TestApp.idle
import com.welredex.widgets.WidgetTestApp.place
import com.welredex.widgets.WidgetTestApp.text
import start.TestApp.times
import com.welredex.widgets.WidgetTestApp.visible
import com.welredex.widgets.activity.WidgetSettingsActivity
import com.welredex.widgets.providers.WidgetProviderFour
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

@RunWith(RobolectricTestRunner::class)
class WidgetSettingsActivityTest {
    @Before
    fun start() = WidgetTestApp.start()

    @After
    fun stop() = stopKoin()

    @Test
    fun choicesShowInThePreviewAndTheWidgetRedrawsOnBack() {
        val id = place(WidgetProviderFour::class.java, R.layout.widget_four)
        // Without this, the redraw on back would also reach the other seven providers.
        WidgetTestApp.onlyProviders(WidgetProviderFour::class.java)
        // setup() takes the activity through create, start and resume, so the preview is already
        // drawn for the first assertion.
        val activity = Robolectric.buildActivity(WidgetSettingsActivity::class.java,
            Intent(app, WidgetSettingsActivity::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        // The search is limited to the preview container, so it finds the preview's views rather
        // than views elsewhere in the activity.
        val preview = { view: Int -> activity.findViewById<View>(R.id.container_widget_preview).findViewById<TextView>(view) }
        assertEquals(times().let { it.getPrayerName(it.currentPrayer!!) }, preview(R.id.textview_widget_four_current_title).text.toString())

        // hide the Hijri date, take the short date and the sixth colour
        activity.findViewById<View>(R.id.cardview_widget_settings_hijri).performClick()
        activity.findViewById<View>(R.id.radiobutton_widget_settings_date_format_short).performClick()
        activity.findViewById<View>(R.id.cardview_widget_settings_color).performClick()
        // idle lets the dialog's fragment transaction commit before the dialog is looked up.
        // single fails if there is no dialog or more than one.
        idle()
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<ColorPickerDialog>().single()
        // Swatches are found by an integer tag equal to their index, so tag 5 is the sixth colour,
        // read back below as getColors(5).
        picker.dialog!!.findViewById<View>(android.R.id.content).findViewWithTag<View>(5).performClick()
        idle()
        assertEquals(View.GONE, preview(R.id.textview_widget_four_hijri_date).visibility)
        // Picking the short format must also uncheck the full one.
        assertFalse(activity.findViewById<android.widget.RadioButton>(R.id.radiobutton_widget_settings_date_format_full).isChecked)

        // Back goes through the dispatcher, so the activity's own back handling saves and redraws
        // before it finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertFalse(visible(id, R.id.textview_widget_four_hijri_date))
        // Four's countdown, on by default, shows on the placed widget as in the preview
        assertTrue(visible(id, R.id.chronometer_widget_four))
        // The date is formatted in London's zone, the stored place's, to match what the widget
        // draws.
        assertEquals(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(ZonedDateTime.now(ZoneId.of("Europe/London"))),
            text(id, R.id.textview_widget_four_gregorian_date))
        // Element 3 of the colours for choice 5 is what the bullet text colour must equal.
        val accent = GlobalContext.get().get<AppPreferences>().getColors(5)[3]
        assertEquals(accent, shadowOf(WidgetTestApp.manager).getViewFor(id).findViewById<TextView>(R.id.textview_widget_four_current_bullet).currentTextColor)
    }
}
