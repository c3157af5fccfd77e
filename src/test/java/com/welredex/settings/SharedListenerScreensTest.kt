/*
 * Tests settings rows that act through listener objects shared by several screens, one preference
 * per test: the Asr juristic method chosen from a popup, the custom method's Isha angle set with a
 * dragged slider, the theme, the lockscreen notification, the 24-hour clock and the Hijri
 * adjustment. Each test works through SettingsScreens and checks the stored preference and what it
 * changes: a prayer time, a formatted time, the default night mode or a Hijri day. The night mode
 * is process-wide in AppCompatDelegate, so teardown resets it to follow the system as well as
 * stopping Koin.
 */
package com.welredex.settings

import android.view.MotionEvent
import android.widget.TableLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.children
import app.hijri.HijriCalendarProvider
import app.model.Prayer
import com.welredex.islamprayertime.R
import com.welredex.settings.SettingsScreens.idle
import com.welredex.settings.SettingsScreens.open
import com.welredex.settings.settingsview.SettingsViewWithSlider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.TestApp
import start.TestApp.prefs
import start.TestApp.times
import java.time.ZonedDateTime

/** The screens that answer through the shared listener classes (TaskRunnable, SettingsActionListener, MultiCaseLambda). */
@RunWith(RobolectricTestRunner::class)
class SharedListenerScreensTest {
    @After
    fun stop() {
        stopKoin()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun choosingHanafiInTheAsrPopupStoresItAndMovesAsr() {
        val before = times().getPrayerTime(Prayer.ASR)!!
        val screen = open(R.id.nav_graph_calculation_settings)
        screen.click(R.id.settings_view_juristic_method)
        // The juristic row opens a PopupWindow, not a new screen. Robolectric keeps the last one
        // shown, and its content is a table whose rows are the choices.
        val table = shadowOf(TestApp.app).latestPopupWindow.contentView as TableLayout
        // Row index 1 holds Hanafi, as the stored value and the label checked below confirm.
        table.children.elementAt(1).performClick()
        idle()
        assertEquals("HANAFI", prefs.getString("juristic_method", null))
        // Hanafi Asr starts when a shadow reaches twice an object's length instead of once, so it
        // comes later. More than 30 minutes later is the bound this test uses.
        assertTrue(times().getPrayerTime(Prayer.ASR)!! > before + 30)
        assertEquals(screen.activity.getString(R.string.hanafi), screen.view<com.welredex.settings.settingsview.SettingsView>(R.id.settings_view_juristic_method).labelView.text.toString())
    }

    @Test
    fun theGearLeadsToTheCustomMethodWhoseIshaAngleMovesIsha() {
        // Storing CUSTOM first means the baseline Isha time is already computed from the custom
        // angles, so the later rise comes from the angle change alone.
        prefs.edit().putString("calc_method", "CUSTOM").commit()
        val before = times().getPrayerTime(Prayer.ISHA)!!
        val screen = open(R.id.nav_graph_calculation_settings, R.id.nav_fragment_calculation_method)
        screen.click(R.id.imageview_list_item_calculation_method_settings)
        assertEquals(R.id.nav_fragment_calculation_method_custom, screen.nav.currentDestination!!.id)
        // a drag to the slider's right end (20°); the angle is stored on release
        val slider = screen.view<SettingsViewWithSlider>(R.id.settings_view_custom_isha_angle).slider
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)) {
            // All three events land one pixel inside the right edge at half height, so the value
            // goes to the slider's maximum.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, slider.width - 1f, slider.height / 2f, 0))
        }
        idle()
        assertEquals(20f, prefs.getFloat("custom_isha_angle", 0f))
        // A larger Isha angle puts Isha later in the evening.
        assertTrue(times().getPrayerTime(Prayer.ISHA)!! > before)
    }

    @Test
    fun theLightThemeIsStoredAndApplied() {
        // The light radio button both stores the theme name and applies it at once through
        // AppCompatDelegate.
        open(R.id.nav_graph_display_settings).click(R.id.radiobutton_display_settings_light)
        assertEquals("THEME_LIGHT", prefs.getString("PREF_THEME", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun theLockscreenSwitchTurnsTheNotificationOnWhenNotificationsAreAllowed() {
        open(R.id.nav_graph_display_settings).click(R.id.settings_view_display_lockscreen)
        assertTrue(prefs.getBoolean("prefs_show_lockscreen_notification", false))
    }

    @Test
    fun the24HourSwitchChangesHowTimesAreWritten() {
        // The flag starts false so that the click turns it on rather than off.
        prefs.edit().putBoolean("PREF_USE_24_HOUR_FORMAT", false).commit()
        open(R.id.nav_graph_display_settings).click(R.id.settings_view_display_24_hour)
        assertTrue(prefs.getBoolean("PREF_USE_24_HOUR_FORMAT", false))
        // 13 * 60 + 5 is 785 minutes after midnight, which the 24-hour format writes as 13:05
        // rather than with an AM/PM suffix.
        assertEquals("13:05", times().formatTime(13 * 60 + 5))
    }

    @Test
    fun aHijriAdjustmentOfOneMovesTheHijriDate() {
        val hijri = TestApp.get<HijriCalendarProvider>()
        // now is taken once and reused, so all three Hijri lookups are for the same instant and
        // only the adjustment can change the day.
        val now = ZonedDateTime.now()
        val before = hijri.toHijriDate(now, null).hijriDayOfMonth
        val screen = open(R.id.nav_graph_hijri_settings)
        screen.click(R.id.button_settings_view_with_counter_plus)
        assertEquals(1, prefs.getInt("hijri_adj", 0))
        // The provider is read after the click, so it must pick up the stored adjustment, and the
        // screen's label must match its display name exactly.
        assertNotEquals(before, hijri.toHijriDate(now, null).hijriDayOfMonth)
        assertEquals(hijri.toHijriDate(now, null).displayName, screen.view<android.widget.TextView>(R.id.textview_hijri_settings_hijri_date).text.toString())
    }
}
